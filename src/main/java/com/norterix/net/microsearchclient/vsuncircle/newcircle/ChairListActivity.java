/*
 * Shows one group's lecture list in an XListView, fetched page by page through NetManagement and
 * delivered to chairhandler. page counts from 0, and tag records whether a response replaces the
 * list ("0", from onStart and onRefresh) or is appended to it ("1", from onLoadMore). The handler
 * turns load-more on only while pages remain and sends the user to login when the session is
 * rejected. The rel_chair row opens ApplicantChairActivity for the same group and is hidden for
 * role "4".
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChairListActivity extends Activity implements
		OnClickListener, IXListViewListener{

	@ViewInject(R.id.more_logo)
	private TextView more_logo;
	@ViewInject(R.id.chairlist_details)
	private XListView chairlist_details;
	@ViewInject(R.id.rel_chair)
	private RelativeLayout rel_chair;
	@ViewInject(R.id.line)TextView line;
	private ChairListAdapter chairListAdapter;
	int total_page;
	String vsun_group_id = "";
	String tag = "0";
	int page = 0;
	int count_per_page = 10;
	/**
	 * Backs chairListAdapter; the handler clears it on a fresh load and appends to it otherwise,
	 * so the adapter must keep this same instance.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String role = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chairlist_activity);
		ViewUtils.inject(this);
		init();
		setAdapter();
	}

	private void setAdapter() {
		try {
			chairListAdapter = new ChairListAdapter(this, list);
			chairlist_details.setAdapter(chairListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		// Load-more starts off and is switched on by the handler once total_page shows that more
		// pages remain.
		chairlist_details.setPullLoadEnable(false);
		chairlist_details.setPullRefreshEnable(false);
		chairlist_details.setXListViewListener(this);
		vsun_group_id = getIntent().getStringExtra("vsun_group_id");
		role = getIntent().getStringExtra("role");
		// Role "4" hides the entry for applying for a lecture, along with its divider line.
		if("4".equals(role)){
			rel_chair.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requests data on every onStart, reloading the list from the first page.
		page = 0;
		tag = "0";
		getChairListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, "讲座");
	}

	@Override
	public void onRefresh() {
		chairlist_details.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		getChairListData();
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request and is rolled back if the request fails.
		page++;
		tag = "1";
		getChairListData();
	}

	private void getChairListData(){
		try {
			String[] keys = {"client_key", "device_id", "token", "user_id", "vsun_group_id", "page", "count_per_page"};
			String[] velues = {"YOUR_CLIENT_KEY", BaseApplication.device_id, 
					BaseApplication.tokens, BaseApplication.member_id, vsun_group_id, page+"", count_per_page+""};
			NetManagement.getNetManagement(this).getJson(chairhandler, keys, velues, Interfaces.APPLY_LECTURES_LIST, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler chairhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				chairlist_details.stopLoadMore();
				chairlist_details.stopRefresh();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				// State "10001" is handled as success. "-10001" is ignored, "-10002" sends the
				// user to LoginActivity and closes this screen, and "-10004" shows a no-data
				// toast.
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// page is zero-based, so more pages remain while page < total_page - 1.
					// Example: with total_page 3, load-more is on at pages 0 and 1 and off at page
					// 2.
					if (total_page - 1 > page) {
						chairlist_details.setPullLoadEnable(true);
					} else {
						chairlist_details.setPullLoadEnable(false);
					}
					try {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> list2 = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						// A fresh load replaces the list and a load-more appends to it; an empty
						// page still shows the no-data toast even while earlier pages are on
						// screen.
						if (tag.equals("0")) {// 刷新
							list.clear();
						}
						if (list2.size() == 0) {
							FDToastUtil.show(ChairListActivity.this, "暂无数据");
						}
						list.addAll(list2);
						chairListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!stateStr.equals("-10001")) {
					// 需要重新登录
					if (stateStr.equals("-10002")) {
						FDToastUtil.show(ChairListActivity.this,
								R.string.relogin);
						startActivity(new Intent(ChairListActivity.this,
								LoginActivity.class));
						finish();
						// 暂无数据
					} else if (stateStr.equals("-10004")) {
						FDToastUtil.show(ChairListActivity.this, "暂无数据");
					}
				}
				break;
			case 2003:
				// Only a load-more is rolled back, so the next pull asks for the same page again;
				// the refresh indicator is not stopped on this message.
				chairlist_details.stopLoadMore();
				if (tag.equals("1")) page--;
				break;
			}
		}
	};
	@OnClick({ R.id.more_logo , R.id.rel_chair})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_chair:
			// Passes on the group id read in init, which ApplicantChairActivity reads in its own
			// init.
			Intent intent = new Intent(ChairListActivity.this, ApplicantChairActivity.class);
			intent.putExtra("vsun_group_id", vsun_group_id);
			startActivity(intent);
			break;
		}
	}
}
