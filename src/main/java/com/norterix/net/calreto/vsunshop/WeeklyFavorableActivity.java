/*
 * Shows a paged product list in an XListView and opens a product's detail screen when a row is
 * tapped. getWeekData sends the request through NetManagement to weekhandler, which fills the list
 * and switches load-more on or off. The paging fields and the list are static, so every instance
 * of this activity shares them. initdata resets them at each onCreate, and onRefresh and
 * onLoadMore change page and tag before each new request.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WeeklyFavorableActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private WeeklyFavorableAdapter favorableAdapter;
	@ViewInject(R.id.xlv_favorable)
	private XListView xlv_favorable;

	/**
	 * tag, page, total_page and count_per_page are static: a second instance of the activity
	 * resets the values the first instance is still using.
	 */
	static String tag = "0";
	static int page = 0;
	static int total_page;
	static int count_per_page = 10;

	/**
	 * The backing list is a single static instance that is passed to the adapter, so clearing it
	 * here empties whatever is on screen.
	 */
	private static final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity registers itself in the application's shared activity list as soon as it is
		// created.
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_favorable);
		ViewUtils.inject(this);
		init();
		setAdapter();
	}

	private void setAdapter() {
		favorableAdapter = new WeeklyFavorableAdapter(this, list);
		xlv_favorable.setAdapter(favorableAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set again on every resume, not once in onCreate.
		BaseApplication.mInstance.setPublicTitle(this, "每周优惠");
	}

	/**
	 * This resets the shared static paging state so a new instance starts at page 0 with an empty
	 * list.
	 */
	private void initdata() {
		tag = "0";
		page = 0;
		total_page = 0;
		count_per_page = 10;
		list.clear();
	}

	@SuppressWarnings("deprecation")
	private void init() {

		// The reset must come before getWeekData, otherwise the request could go out with a page
		// index left over from an earlier instance.
		initdata();
		xlv_favorable.setPullLoadEnable(false);
		xlv_favorable.setPullRefreshEnable(false);
		xlv_favorable.setXListViewListener(this);
		xlv_favorable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read at position - 1, so tapping position 1 opens the first entry in
				// list.
				HashMap<String, Object> hasmap = list.get(position - 1);
				Intent intent = new Intent(WeeklyFavorableActivity.this,
						ProjectDetailsActivity.class);
				// The product_id value is passed on as a string through toString, whatever type
				// the parsed map holds.
				intent.putExtra("product_id", hasmap.get("product_id")
						.toString());
				startActivity(intent);
			}
		});
		getWeekData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	@SuppressLint("HandlerLeak")
	Handler weekhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				// Both indicators are stopped because the reply does not record which gesture
				// started the request.
				xlv_favorable.stopLoadMore();
				xlv_favorable.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;

				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// With total_page 4, page 2 gives 3 > 2 and keeps load-more on, while page 3
					// gives 3 > 3 and turns it off.
					if (total_page - 1 > page) {
						xlv_favorable.setPullLoadEnable(true);
					} else {
						xlv_favorable.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> hashlist = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						// A "0" tag replaces the rows; a "1" tag, set by onLoadMore, appends the
						// new rows after the existing ones.
						if (tag.equals("0")) {
							list.clear();
						}
						if (hashlist.size() == 0) {
							FDToastUtil.show(WeeklyFavorableActivity.this, "暂无数据");
						}
						list.addAll(hashlist);
						favorableAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
					// nothing to do for this state
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(WeeklyFavorableActivity.this, R.string.relogin);
					Intent intent = new Intent(WeeklyFavorableActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (stateStr.equals("-10003")) {
					// This steps page back after load-more: 3 becomes 2, and 0 stays 0.
					page = (page == 0 ? page : --page);
					FDToastUtil.show(WeeklyFavorableActivity.this, "暂无数据");
				}
				break;
			case 2003:
				// The same rollback is applied in this branch, which reads no payload from
				// msg.obj.
				page = (page == 0 ? page : --page);
				FDToastUtil.show(WeeklyFavorableActivity.this, "加载失败");
				xlv_favorable.stopLoadMore();
				xlv_favorable.stopRefresh();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		xlv_favorable.setRefreshTime(DateUtil.getRefreshTime());
		// Refresh restarts from the first page and marks the reply as a replacement for the
		// current rows.
		page = 0;
		tag = "0";

		getWeekData();

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so a failed reply has to step it back.
		page++;
		tag = "1";

		getWeekData();

	}

	public void getWeekData() {
		// keys and values are matched by index; page and count_per_page are sent as strings.
		String keys[] = new String[] { "client_key", "source", "spike_type",
				"page", "count_per_page" };
		String values[] = new String[] { "YOUR_CLIENT_KEY", "1", "", page + "",
				count_per_page + "" };
		NetManagement.getNetManagement(WeeklyFavorableActivity.this).getJson(
				weekhandler, keys, values, Interfaces.mall_product_list, "");
	}

}
