/*
 * Lists the user's collected items in a paged, pull-to-refresh list and opens the detail screen
 * for a tapped row. getCollectData reloads the credentials through getData and posts the page.
 * collectHandler then rebuilds or extends data from the "cic_list" field according to tag.
 * onCreate sends the first request only after initView, since the handler writes into data and the
 * list view. A "-10002" reply sends the user to login and closes the screen, and "-10004" shows a
 * no-data toast.
 */
package com.norterix.net.microsearchclient.hospital.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.CollectAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Collect extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ArrayList<HashMap<String, Object>> data;
	private CollectAdapter adapter;
	private XListView collect_lv;
	private String client_key;
	private String device_id;
	private String token;
	private String member_id;
	private int total_page;
	private int page = 0;
	private final int count_per_page = 20;
	/**
	 * A value of "0" makes the next success replace the rows; "1" makes it append them.
	 */
	private String tag = "0";
	@SuppressLint("HandlerLeak")
	private final Handler collectHandler = new Handler()

	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				collect_lv.stopLoadMore();
				collect_lv.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				Log.d("yu", "收藏" + hashMap.toString());

				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
					// With total_page 4, load-more is enabled at pages 0 to 2 and turned off at
					// page 3, the last zero-based page.
					if (total_page - 1 > page) {
						collect_lv.setPullLoadEnable(true);
					} else {
						collect_lv.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap.get("cic_list");
						if (tag.equals("0")) {
							data.clear();
							adapter.notifyDataSetChanged();
						}
						// If reading the list throws, the exception is printed and the break is
						// reached; on a refresh, data may already have been cleared by then.
						data.addAll(dataList);
						adapter.notifyDataSetChanged();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (stateStr.equals("-10001")) {
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(Collect.this, R.string.relogin);
					startActivity(new Intent(Collect.this, LoginActivity.class));
					finish();
				} else if (stateStr.equals("-10004")) {
					FDToastUtil.show(Collect.this, R.string.no_data);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_collect);
		initView();
		getCollectData();
	}

	public void initView() {
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new CollectAdapter(this, data);
		collect_lv = (XListView) findViewById(R.id.collect_lv);
		collect_lv.setXListViewListener(this);
		collect_lv.setPullLoadEnable(false);
		collect_lv.setPullRefreshEnable(true);
		collect_lv.setAdapter(adapter);
		collect_lv.setVerticalScrollBarEnabled(false);
		collect_lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication m = (BaseApplication) getApplication();
		m.setPublicTitle(this, R.string.my＿collect);
	}

	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");

	}

	private void getCollectData() {
		String[] keys = { "client_key", "device_id", "token", "user_id", "page", "count_per_page" };
		getData();
		// The page size is sent as the literal 20, the same value as count_per_page.
		String[] velues = { client_key, device_id, token, member_id, page + "", 20 + "" };
		NetManagement.getNetManagement(this).getJson(collectHandler, keys, velues, Interfaces.MY_CI_COLLECT_LIST, "");

	}

	@Override
	public void onRefresh() {
		collect_lv.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		getCollectData();

	}

	@Override
	public void onLoadMore() {
		// page advances before the request is sent; the reply then decides whether load-more stays
		// enabled.
		page += 1;
		tag = "1";
		getCollectData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, ProjectDetailsActivity.class);
		try {
			// The row's "ci_id" is passed as product_id; if the lookup throws, the exception is
			// printed and the detail screen still starts without that extra.
			intent.putExtra("product_id", DataUtils.getString(data.get(position - 1), "ci_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

}
