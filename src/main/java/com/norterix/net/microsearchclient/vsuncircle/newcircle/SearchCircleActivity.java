/*
 * Searches groups by the typed text, lists the matches in a paged XListView, and opens
 * SpeechActivity for a tapped group. The search button resets to page 0 with tag "0", while
 * load-more increments page and sets tag "1". Both paths call searchCircleData, which posts the
 * query to queryVsunGroupList and sends the reply to serchhandler. The handler replaces or appends
 * to the shared list depending on tag, and keeps load-more on only while pages remain. It also
 * sends the user to LoginActivity on state -10002.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.speech.SpeechActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索圈子界面
 *
 */
public class SearchCircleActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, TextWatcher {
	@ViewInject(R.id.et_message)
	private EditText et_message;
	@ViewInject(R.id.back_no_iv)
	private ImageView back_no_iv;
	@ViewInject(R.id.delete)
	private TextView delete;
	@ViewInject(R.id.btn_search)
	private Button btn_search;
	@ViewInject(R.id.hot_circle_list)
	private XListView hot_circle_list;
	private SearchCircleAdapter hotCircleAdapter;
	private String msg;
	/**
	 * "0" makes the next successful reply replace the list, and "1" makes it append. tag is set
	 * together with page before every request.
	 */
	String tag = "0";
	/**
	 * Zero-based page index sent with each query.
	 */
	int page = 0;
	int count_per_page = 10;
	int total_page;
	/**
	 * This list is shared with the adapter and read by the item click handler, so it is only
	 * changed in place.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchcircle_activity);
		ViewUtils.inject(this);
		init();
		setAdapter();
	}

	private void init() {
		// Both pull gestures start disabled. The handler turns load-more on only after a result
		// reports further pages.
		hot_circle_list.setPullLoadEnable(false);
		hot_circle_list.setPullRefreshEnable(false);
		hot_circle_list.setXListViewListener(this);
		et_message.addTextChangedListener(this);
		hot_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// the list header takes position 0
				HashMap<String, Object> hasmap = list.get(position -1);
				Intent intent = new Intent(SearchCircleActivity.this,
						SpeechActivity.class);
				// Four fields are copied as strings under new key names into the data extra. A
				// missing field in the row map throws NullPointerException.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("groupName", hasmap.get("group_name").toString());
				map.put("group_id", hasmap.get("vsun_group_id").toString());
				map.put("room_name", hasmap.get("group_jid").toString());
				map.put("groupAvatarUrl",
						hasmap.get("head_portrait_thumb").toString());
				intent.putExtra("data", map);
				startActivity(intent);
			}
		});
	}

	private void setAdapter() {
		hotCircleAdapter = new SearchCircleAdapter(this, list);
		hot_circle_list.setAdapter(hotCircleAdapter);
	}

	private void searchCircleData() {
		String[] keys = { "client_key", "device_id", "token", "user_id", "msg",
				"page", "count_per_page" };
		String[] velues = { "YOUR_CLIENT_KEY",
				BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, msg, page + "", count_per_page + "" };
		NetManagement.getNetManagement(this).getJson(serchhandler, keys,
				velues, Interfaces.queryVsunGroupList, null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// msg holds the trimmed text after each edit, and a load-more request sends that value.
		// The search button overwrites msg with the untrimmed text before its own request.
		msg = et_message.getText().toString().trim();
		if (!"".equals(s.toString().trim())) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Load-more fetches the next page in append mode, keeping the rows already shown.
		page++;
		tag = "1";
		searchCircleData();

	}

	@OnClick({ R.id.back_no_iv, R.id.delete, R.id.btn_search, R.id.download })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_no_iv:
			finish();
			break;
		case R.id.delete:
			et_message.setText("");
			break;
		case R.id.btn_search:
			msg = et_message.getText().toString();
			// A new search restarts at page 0 in replace mode.
			page = 0;
			tag = "0";
			searchCircleData();
			break;
		}
	}

	Handler serchhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2002:
				// Both loading indicators are stopped on every 2002 reply, whatever state it
				// carries.
				hot_circle_list.stopLoadMore();
				hot_circle_list.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,
							"total_page"));
					// With total_page 3, pages 0 and 1 leave load-more on and page 2 turns it off,
					// since the last index is total_page - 1.
					if ((total_page - 1) > page) {
						hot_circle_list.setPullLoadEnable(true);
					} else {
						hot_circle_list.setPullLoadEnable(false);
					}
					// Any exception from the cast or from reading the list is printed, and the
					// rest of the reply is dropped.
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						// Only a replace-mode reply clears the old rows; an empty page still shows
						// the no-data toast before appending nothing.
						if (tag.equals("0")) {
							list.clear();
						}
						if (dataList.size() == 0) {
							FDToastUtil.show(SearchCircleActivity.this,
									"暂无数据");
						}
						list.addAll(dataList);
						hotCircleAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (stateStr.equals("-10001")) {
				} else if (stateStr.equals("-10002")) {
					// State -10002 shows the relogin message and opens LoginActivity. -10001 is
					// accepted with no action, and -10004 shows the no-data toast.
					FDToastUtil.show(SearchCircleActivity.this, R.string.relogin);
					startActivity(new Intent(SearchCircleActivity.this,
							LoginActivity.class));
				} else if (stateStr.equals("-10004")) {
					FDToastUtil.show(SearchCircleActivity.this, "暂无数据");
				}
				break;
			}
		};
	};
}
