/*
 * Shows the user's own questions with their reply counts, paging 20 at a time from the
 * check_reply_list endpoint, and opens the reply detail for a tapped question; an image button
 * opens the quick-question screen. The zero-based page and the tag string are shared state.
 * onRefresh and onResume set page 0 and tag "0", so the next reply replaces the rows; onLoadMore
 * increments page and sets tag "1", so rows are appended. loadData builds the request from
 * getData, and dataHandler applies the reply, toggles load-more from total_page and steps page
 * back after some failures.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.LogUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.findanswer.DetailReplyListActivity;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class UserAskListActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private static final String TAG = UserAskListActivity.class.getName();
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private XListView remind_lv;
	private Intent intent;
	private UserAskListAdapter ansAdapter;
	// 发送的网络请求参数
	private int page = 0;
	private String client_key;
	private String device_id;
	private String member_id;
	private String token;
	private String count_per_page;
	private int limit_begin;
	/**
	 * Page count reported by the server; it stays 1 until the first reply arrives.
	 */
	private int total_page = 1;

	private ImageView img_consult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_user_ask_list);
		intent = this.getIntent();
		ansAdapter = new UserAskListAdapter(this, list);
		remind_lv = (XListView) findViewById(R.id.ans_lv11);
		img_consult = (ImageView) findViewById(R.id.img_consult);
		remind_lv.setPullLoadEnable(false);
		remind_lv.setPullRefreshEnable(true);
		remind_lv.setXListViewListener(this);
		remind_lv.setAdapter(ansAdapter);
		remind_lv.setVerticalScrollBarEnabled(false);
		remind_lv.setCacheColorHint(0);
		remind_lv.setOnItemClickListener(this);
		img_consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserAskListActivity.this,
						QuickQuestionActivity.class));
			}
		});
		loadData("");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen resets the page and tag and reloads the first page, so the
		// response replaces the list instead of appending to it.
		page = 0;
		tag = "0";
		loadData("");
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, R.string.my_question);
	}

	/**
	 * loadingMsg is passed on to NetManagement; every caller here passes an empty string.
	 */
	public void loadData(String loadingMsg) {
		String[] keys = { "client_key", "device_id", "token", "member_id",
				"page", "count_per_page", "limit_begin" };
		// getData must run before values is built, because it recomputes limit_begin from the
		// current page.
		getData();
		String[] values = { client_key, device_id, token, member_id, page + "",
				count_per_page, limit_begin + "" };
		NetManagement.getNetManagement(this).getJson(dataHandler, keys, values,
				Interfaces.check_reply_list, loadingMsg);
	}

	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		member_id = FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
		token = FDSharedPreferencesUtil.get(this, "CalreTo",
				"tokens");
		count_per_page = "20";
		// The offset is page times 20, e.g. page 2 gives limit_begin 40.
		limit_begin = page * Integer.parseInt(count_per_page);
	}

	private final Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2002:
				remind_lv.stopLoadMore();
				remind_lv.stopRefresh();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(result, "state").toString()
						.trim();
				/** 用以接收状态值，判断返回结果 **/
				if (state.contains("10001") && !state.contains("-10001")) {
					// The contains test accepts 10001 but rules out -10001, which also contains
					// those digits.
					try {
						// total_page must arrive as an Integer; any other type throws
						// ClassCastException, which the catch only logs, leaving the rows
						// unchanged.
						total_page = (Integer) result.get("total_page");
						// Because page is zero-based, with total_page 3 load-more is on for pages
						// 0 and 1 and off on page 2.
						if (total_page - 1 > page) {
							remind_lv.setPullLoadEnable(true);
						} else {
							remind_lv.setPullLoadEnable(false);
						}
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
								.get("check_reply_list");

						// An empty page only shows a toast and keeps the current rows, even on a
						// refresh.
						if (data_list == null || data_list.isEmpty()) {
							LogUtils.d(TAG, "no replies found");
							FDToastUtil.show(UserAskListActivity.this,
									R.string.no_data);
						} else {
							// Tag 0 marks a refresh or resume, so the old rows are dropped before
							// the new ones are added.
							if (tag.equals("0")) {
								list.clear();
								ansAdapter.notifyDataSetChanged();
							}
							list.addAll(data_list);
							ansAdapter.notifyDataSetChanged();
							Date date = new Date();
							SimpleDateFormat fm = new SimpleDateFormat(
									"MM-dd HH:mm:ss");
							String update = fm.format(date);
							FDSharedPreferencesUtil.save(
									UserAskListActivity.this,
									"CalreTo",
									"remind_update",
									update);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (state.equals("-10001")) {
					Log.d("ww", "参数不完整");
				} else if (state.equals("-10002")) {
					Toast.makeText(UserAskListActivity.this, R.string.relogin,
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(UserAskListActivity.this,
							LoginActivity.class));
				} else if (state.equals("-10003")) {
					Log.d("ww", "系统错误，请稍后重试！");
					// Only a failed load-more steps the page back, undoing onLoadMore's increment.
					if (tag.equals("1")) page--;
				}
				break;
			case 2003:
				// This branch stops only the load-more indicator and leaves refresh running.
				remind_lv.stopLoadMore();
				if (tag.equals("1")) page--;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * "0" means replace the rows on the next reply and "1" means append; it is set together with
	 * page before each loadData.
	 */
	String tag = "0";

	@Override
	public void onRefresh() {
		String client_update = FDSharedPreferencesUtil.get(
				UserAskListActivity.this, "CalreTo",
				"remind_update");

		// The header shows the time saved by the last successful reply.
		remind_lv.setRefreshTime(client_update);
		page = 0;
		tag = "0";
		loadData("");
	}

	@Override
	public void onLoadMore() {
		page++;
		tag = "1";
		loadData("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
		// The tap position is one above the list index, e.g. position 1 reads list.get(0).
		int position = position1 - 1;
		intent = new Intent(this, DetailReplyListActivity.class);
		HashMap<String, Object> item = list.get(position);
		intent.putExtra("quest_id",
				DataUtils.getString(item, "question_id"));
		intent.putExtra("message",
				DataUtils.getString(item, "question_content"));
		intent.putExtra("key_id", DataUtils.getString(item, "key_id"));
		// question_time is converted with toString directly rather than through DataUtils, so a
		// null value throws here.
		intent.putExtra("question_time", item.get("question_time").toString());
		intent.putExtra("user_name", "我的");
		intent.putExtra("type", "2");
		// The same row map is changed in place: null values become empty strings before it goes
		// into the intent, and that change stays in list.
		HashMap<String, Object> map = list.get(position);
		for (String key : map.keySet()) {
			if (map.get(key) == null) {
				map.put(key, "");
			}
		}
		intent.putExtra("map", map);
		startActivity(intent);
	}

}
