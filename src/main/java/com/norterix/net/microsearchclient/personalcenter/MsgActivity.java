/*
 * Shows the logged-in member's doctor messages in a list. onCreate registers the activity and a
 * receiver for "br_action_update", builds the list with a hidden footer, and requests the first
 * batch from the server through NetManagement. Replies reach msgHandler, where the response state
 * decides whether rows are appended, the user is sent to login, or a server-error toast is shown.
 * Tapping the footer row loads further pages from local ChatDBUtil storage for as long as canLoad
 * allows. The receiver is unregistered in onDestroy.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.MyMessageAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的消息
 */
public class MsgActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Starts as "" and is filled from preferences in initView and again in getLoad.
	 */
	private String member_id = "";
	private ArrayList<HashMap<String,Object>> messages;
	private View footView;
	private ListView mLvMessage;
	/**
	 * Local paging counter. It is pre-incremented before each query, so the first footer tap asks
	 * for page 1.
	 */
	private int page = 0;
	/**
	 * Gates footer paging, and is cleared once a local page comes back with fewer than 20 rows.
	 */
	private boolean canLoad = false;
	private MyMessageAdapter myMessageAdapter;
	private String device_id;
	private String token;
	private ChatDBUtil chatDBUtil;
	private MyDoctorMsgReceiverClass myDoctorMsgReceiverClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, which can leave the activity partly
		// initialised.
		try {
			super.onCreate(savedInstanceState);
			BaseApplication.listActivity.add(this);
			setContentView(R.layout.activity_mymessage);
			myDoctorMsgReceiverClass = new MyDoctorMsgReceiverClass();
			IntentFilter intentFilter = new IntentFilter("br_action_update");
			this.registerReceiver(myDoctorMsgReceiverClass, intentFilter);
			initView();
			// initView must come first, because the handler appends to messages and notifies the
			// adapter that initView creates.
			getMessageData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Exceptions here, such as unregistering a receiver that never got registered, are
			// caught and logged.
			this.unregisterReceiver(myDoctorMsgReceiverClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	/**
	 * keys and values are parallel arrays matched by index. getLoad runs before values is built so
	 * that device_id, token and member_id are already filled.
	 */
	public void getMessageData(){
		String[] keys = new String[] { "client_key", "device_id","token" ,"member_id"};
		getLoad();
		String[] values = new String[] { "YOUR_CLIENT_KEY", device_id,token,member_id };
		// The reply arrives later and asynchronously through msgHandler.
		NetManagement.getNetManagement(this).getJson(msgHandler, keys, values, Interfaces.GETDOCTORMESSAGELIST, null);
	}
	
	public void getLoad() {
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,"CalreTo","tokens");
		member_id = FDSharedPreferencesUtil.get(this,"CalreTo","member_ids");
	}
	@SuppressLint("HandlerLeak")
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:

				HashMap<String, Object> date = (HashMap<String, Object>) msg.obj;
				String state = date.get("state").toString().trim();
				if (state == null || "".equals(state)) {
					return;
				}
				// A state containing "10001" is accepted unless it contains "-10001". So "10001"
				// appends rows, while "-10001" fails this test, matches neither check below, and
				// has no effect.
				if (state.contains("10001") && !state.contains("-10001")) {
					try {
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) date.get("list");
						// An empty list leaves the rows as they are. A failed cast or a missing
						// "list" is caught and logged.
						if (data_list.size() != 0) {
							messages.addAll(data_list);
							myMessageAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (state.equals("-10002")) {
					FDToastUtil.show(MsgActivity.this, R.string.relogin);
					Intent intent = new Intent();
					intent.setClass(MsgActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (state.equals("-10003")) {
					FDToastUtil.show(MsgActivity.this, R.string.server_error);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 初始化
	 */
	private void initView() {
		chatDBUtil = ChatDBUtil.getInstance(this);
		footView = LayoutInflater.from(this).inflate(R.layout.listview_footview, null);
		mLvMessage = (ListView) findViewById(R.id.lv_mymessage);
		mLvMessage.setOnItemClickListener(this);
		mLvMessage.addFooterView(footView);// 必须放在setAdapter前面才能看到
		footView.setVisibility(View.GONE);
		messages = new ArrayList<HashMap<String,Object>>();
		// Read here so member_id is set even before getLoad runs.
		member_id = FDSharedPreferencesUtil.get(this,"CalreTo","member_ids");
		myMessageAdapter = new MyMessageAdapter(this, messages);
		mLvMessage.setAdapter(myMessageAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setPublicTitle(this, R.string.my_msg);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer sits after the last data row, so its position equals messages.size(). Only a
		// tap on that row, while canLoad is true, loads more.
		if (position == messages.size() && canLoad) {
			ArrayList<HashMap<String, Object>> msgs = chatDBUtil
					.getMessageList(member_id, ++page, false, "", "");
			messages.addAll(msgs);
			myMessageAdapter.notifyDataSetChanged();
			// A short page means the data has run out. For example, 20 rows keep paging on, but 7
			// rows disable paging and hide the footer.
			if (msgs.size() < 20) {
				canLoad = false;
				footView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * onReceive is empty, so "br_action_update" broadcasts are delivered but change nothing on
	 * screen.
	 */
	class MyDoctorMsgReceiverClass extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
