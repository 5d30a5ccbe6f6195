/*
 * Shows strangers matching the sex and cityid extras and pages through them with an XListView.
 * Each request goes through getAddFriendsData, which reads the session values via getData and
 * posts the reply to addFriendsHandler. onRefresh and onLoadMore set page and tag first, and the
 * handler uses tag to decide whether to replace or append rows in data, the list the adapter
 * shows. Tapping a row opens RequestValidateActivity with that user's id, name and is_friend flag.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AddFriendsAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.RequestValidateActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddFriendsListActivity extends Activity
		implements
			XListView.IXListViewListener,
			AdapterView.OnItemClickListener {
	String token;
	String device_id;
	String client_key;
	XListView xlv;

	AddFriendsAdapter adapter;
	/**
	 * Zero-based page index sent with each request; onRefresh resets it and onLoadMore advances
	 * it.
	 */
	int page = 0;
	int count_per_page = 10;
	ArrayList<HashMap<String, Object>> data;
	Handler addFriendsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2002 :// 增加好友列表
					xlv.stopLoadMore();
					xlv.stopRefresh();
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					String stateStr = DataUtils.getString(res, "state");
					if (stateStr.equals("10001")) {
						total_page = Integer.parseInt(DataUtils.getString(res,
								"total_page"));
						// Loading more stays enabled only while pages remain: with total_page 3,
						// page 1 gives 2 > 1 and enables it, and page 2 gives 2 > 2, which is
						// false and disables it.
						if (total_page - 1 > page) {
							xlv.setPullLoadEnable(true);
						} else {
							xlv.setPullLoadEnable(false);
						}
						try {

							ArrayList<HashMap<String, Object>> lista = (ArrayList<HashMap<String, Object>>) res
									.get("friend_list");
							// tag "0" (first load or refresh) drops the old rows before adding the
							// new page; tag "1" (load more) appends.
							if (tag.equals("0")) {
								data.clear();
								adapter.notifyDataSetChanged();
							}
							if (lista.size() == 0) {
								FDToastUtil.show(AddFriendsListActivity.this,
										"暂无数据");
							}
							// The adapter holds this same list and shows the rows added here.
							data.addAll(lista);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (stateStr.equals("-10001")) {// 不处理
					} else if (stateStr.equals("-10002")) {
						// State -10002 shows the relogin text, sends the user to LoginActivity and
						// closes this screen.
						FDToastUtil.show(AddFriendsListActivity.this,
								R.string.relogin);
						startActivity(new Intent(AddFriendsListActivity.this,
								LoginActivity.class));
						finish();
					} else if (stateStr.equals("-10004")) {
						FDToastUtil.show(AddFriendsListActivity.this, "暂无数据");
					}
					break;
				default :
					break;
			}
		};
	};
	int total_page;
	String message = "";
	String region_id = "";
	String member_id;
	String sex = "";
	/**
	 * onLoadMore sets this to "1" and onRefresh sets it back to "0"; it starts at "0" so the first
	 * load replaces rather than appends.
	 */
	String tag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册到运行的activity容器中
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.add_friends_list);
		initView();
		getAddFriendsData();

	}

	public void initView() {

		sex = this.getIntent().getStringExtra("sex");
		// Missing extras become empty strings, which the request sends as no sex or region filter.
		if (sex == null) {
			sex = "";
		}
		region_id = this.getIntent().getStringExtra("cityid");
		if (region_id == null) {
			region_id = "";
		}
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new AddFriendsAdapter(AddFriendsListActivity.this, data);

		xlv = (XListView) this.findViewById(R.id.xlv);
		xlv.setXListViewListener(this);
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		xlv.setDividerHeight(0);
		xlv.setAdapter(adapter);
		xlv.setVerticalScrollBarEnabled(false);

		xlv.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) this
				.getApplication();
		application.setPublicTitle(this, "添加好友");
	}

	/**
	 * Reads the client key, device id, saved token and member id afresh before every request.
	 */
	public void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,
				"CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
	}

	private void getAddFriendsData() {
		// key and value are matched by index, so both arrays must keep the same length and order.
		String[] key = new String[]{"client_key", "device_id", "token",
				"user_id", "message", "region_id", "sex", "page",
				"count_per_page",// 每页记录数目
		};
		getData();
		String[] value = new String[]{client_key, device_id, token, member_id,
				message, region_id, sex, page + "", count_per_page + ""};
		NetManagement.getNetManagement(this).getJson(addFriendsHandler, key,
				value, Interfaces.USERSEEKFRIEND, null);

	}

	@Override
	public void onRefresh() {
		xlv.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		getAddFriendsData();
	}

	@Override
	public void onLoadMore() {
		page++;
		tag = "1";
		getAddFriendsData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted down by one before indexing data, so list position 1 reads data
		// index 0.
		int adapterPosition = position - 1;
		Intent intent;
		intent = new Intent(this, RequestValidateActivity.class);
		// If a field is missing, the exception is logged and RequestValidateActivity still opens
		// with only the extras put before the failure.
		try {
			intent.putExtra("has_add",
					data.get(adapterPosition).get("is_friend").toString()
							.trim());
			intent.putExtra("to_user_id",
					data.get(adapterPosition).get("user_id").toString().trim());
			intent.putExtra("user_name",
					data.get(adapterPosition).get("user_name").toString()
							.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

}
