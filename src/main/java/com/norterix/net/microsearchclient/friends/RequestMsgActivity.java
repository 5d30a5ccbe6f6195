/*
 * Shows incoming friend requests in a paged pull-to-refresh list and lets the user accept or
 * reject each one. onCreate seeds the list with any request passed in the intent, then fetches a
 * page from the server, whose reply reaches a Handler as message 2002 (parsed result map) or 2003.
 * The shared field tag picks how a reply is merged: "0" replaces the list, "1" appends to it, and
 * page is moved forward before a load-more and back when it fails. The adapter holds the same
 * datas list, so each change to datas followed by notifyDataSetChanged redraws the rows. The
 * Yes/No buttons relabel their row, record the answer in datas, and send it with loadData1, whose
 * reply goes to mHandler.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 好友请求消息
 */
public class RequestMsgActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * page is the zero-based page index sent to the server; total_page is the page count from the
	 * last successful reply and decides whether load-more stays enabled.
	 */
	int page = 0;
	int count_per_page = 20;
	int total_page = 1;
	RequestMsgAdapter adapter ;
	XListView lv ;
	ImageView iv;
	BaseApplication myApplication;
	ArrayList<HashMap<String, Object>> dataHashMap;
	EditText search_et;

	/**
	 * Merge mode read by the reply handlers: "0" (set by onRefresh) replaces the list, "1" (set by
	 * onLoadMore) appends to it.
	 */
	String tag="0";
	/**
	 * The adapter gets this same list object, so rows change only through edits here followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,Object>> datas = new ArrayList<HashMap<String, Object>> ();
	String user_id;
	String device_id;
	String token;
	String client_key;
	String from_user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_request_msg_);
		initView();
		getFriendsValidateList();
	}

	public void getFriendsValidateList(){
		String[] keys = { "client_key", "device_id", "token", "user_id","page","count_per_page"};
		// getData fills the credential fields that the next line reads, so it has to run before
		// the values array is built.
		getData();
		String[] values = {client_key,device_id,token, user_id ,String.valueOf(page),String.valueOf(count_per_page) };
		NetManagement.getNetManagement(this).getJson(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// 2002 carries the parsed reply map; 2003 only stops the load-more spinner and
				// undoes the page step.
				switch (msg.what) {
				case 2002:
					lv.stopLoadMore();
					lv.stopRefresh();
					HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
					String state = result.get("state").toString().trim();
					if(state!=null && !"".equals(state)){
						// "-10001" also contains "10001", so it is excluded here to keep the
						// parameter error out of the success branch.
						if (state.contains("10001") && !state.contains("-10001")) {// 请求成功
							total_page = Integer.parseInt(result
									.get("total_page").toString().trim());
							
							// A total of zero pages empties the list, even when the reply brings
							// no rows to add.
							if (total_page == 0) {
								boolean isOK = datas.removeAll(datas);
								Log.d(tag, "datas removeAll: " + isOK);
								adapter.notifyDataSetChanged();
							}
							
							// Example: total_page 3 and page 1 give 2 > 1, so load-more stays on;
							// at page 2 it is 2 > 2, so it turns off on the last page.
							if (total_page - 1 > page) {
								lv.setPullLoadEnable(true);
							} else {
								lv.setPullLoadEnable(false);
							}
							ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
									.get("add_friend_list");

							// On a refresh the old rows, including any request seeded from the
							// intent, are dropped before the new page is added.
							if (tag.equals("0")) {
								datas.removeAll(datas);
								adapter.notifyDataSetChanged();
							}
							datas.addAll(data_list);
							adapter.notifyDataSetChanged();

							// This success time is saved under "historytrade_update" and read back
							// by onRefresh as the list's last refresh time.
							Date date = new Date();
							SimpleDateFormat fm = new SimpleDateFormat(
									"MM-dd HH:mm:ss");
							String update = fm.format(date);
							FDSharedPreferencesUtil.save(RequestMsgActivity.this, "CalreTo", "historytrade_update", update);

						}else if(state.equals("-10001")){
							Log.d("ww", "参数不完整");
						}else if(state.equals("-10002")){
							FDToastUtil.show(RequestMsgActivity.this, R.string.relogin);
							// -10002 sends the user to LoginActivity and closes this screen.
							startActivity(new Intent(RequestMsgActivity.this,LoginActivity.class));
							RequestMsgActivity.this.finish();
						}else if(state.equals("-10003")){
							Log.d("ww", "系统错误，请稍后重试！");
							// Undoes the page increment from onLoadMore so the same page is asked
							// for again next time.
							if (tag.equals("1")) page--;
						}
					} 
					break;
				case 2003:
					lv.stopLoadMore();
					if (tag.equals("1")) page--;
					break;
				}
			}
		}, keys, values, Interfaces.USER_ADD_FRIEND_LIST,null);
	}
	
	public void initView() {
		dataHashMap = new ArrayList<HashMap<String, Object>>();
		lv = (XListView) findViewById(R.id.verification_result_lv);
		Bundle bundle = null;
		if (getIntent()!=null) {
			bundle = getIntent().getExtras();
		}
		if (bundle!=null) {
			// The "friendValidata" extra becomes the first row until the first reply arrives; tag
			// starts as "0", so that reply replaces it.
			HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.get("friendValidata");
			datas.add(hashMap);
		}
		adapter = new RequestMsgAdapter(this, datas);
		if (lv!=null) {
			lv.setAdapter(adapter);
			lv.setPullLoadEnable(false);
			lv.setXListViewListener(this);
			lv.setAdapter(adapter);
			lv.setVerticalScrollBarEnabled(false);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(this);
		}else {
			Log.e(tag, "lv is null");
		}
	}

	@Deprecated
	private void loadData() {
		String[] keys = { "client_key", "device_id", "token", "doc_id","page","count_per_page"};
		getData();
		String[] values = {client_key,device_id,token, user_id ,String.valueOf(page),String.valueOf(count_per_page)};
	}

	/**
	 * Reads the session token and member id from the "CalreTo" preferences and the device id from
	 * FDOtherUtil.getUUID; both request builders call this first.
	 */
	void getData(){
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,"CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(RequestMsgActivity.this, "CalreTo", "member_ids");
	}
	
	// 进入页面
	@Override
	protected void onResume() {
		super.onResume();
		myApplication = (BaseApplication) getApplication();
		// 设置title
		myApplication.setPublicTitle(this, "好友验证");
		
	}

	// 退出此页面
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the "friend_verification" preference to "0" each time the screen stops.
		FDSharedPreferencesUtil.save(this, "CalreTo", "friend_verification", "0");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_friend, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validate_btn:
			getFriendsValidateList();
			lv.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Shows the last saved success time in the header, then restarts from page 0 in replace
		// mode; the reply also calls stopRefresh.
		String client_update = FDSharedPreferencesUtil.get(getApplicationContext(), "CalreTo", "historytrade_update");
		lv.setRefreshTime(client_update);
		page = 0;
		tag = "0";
		getFriendsValidateList();
		lv.stopRefresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; a failed response rolls it back.
		page++;
		tag="1";
		getFriendsValidateList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Follows the list handler but reads rows from "friend_list", has no 2003 case and does not
	 * roll page back on -10003.
	 */
	private final Handler msgHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				lv.stopLoadMore();
				lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString().trim();
				if(state!=null && !"".equals(state)){
					if (state.contains("10001") && !state.contains("-10001")) {// 请求成功
						total_page = Integer.parseInt(result
								.get("total_page").toString().trim());
						
						if (total_page == 0) {
							datas.removeAll(datas);
							adapter.notifyDataSetChanged();
						}
						
						if (total_page - 1 > page) {
							lv.setPullLoadEnable(true);
						} else {
							lv.setPullLoadEnable(false);
						}
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result
								.get("friend_list");

						if (tag.equals("0")) {
							datas.removeAll(datas);
							adapter.notifyDataSetChanged();
						}
						datas.addAll(data_list);
						adapter.notifyDataSetChanged();

						Date date = new Date();
						SimpleDateFormat fm = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						String update = fm.format(date);
 						FDSharedPreferencesUtil.save(RequestMsgActivity.this, "CalreTo", "historytrade_update", update);

					}else if(state.equals("-10001")){
						Log.d("ww", "参数不完整");
					}else if(state.equals("-10002")){
						FDToastUtil.show(RequestMsgActivity.this, R.string.relogin);
						startActivity(new Intent(RequestMsgActivity.this,LoginActivity.class));
						RequestMsgActivity.this.finish();
					}else if(state.equals("-10003")){
						Log.d("ww", "系统错误，请稍后重试！");
					}
				} 
				break;
			}
		}

	};
	
	

	/**
	 * Binds each request map to a row, using keys user_name, head_portrait_thumb, message,
	 * is_read, is_friend and user_id.
	 */
	public class RequestMsgAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, Object>> datas;
		LayoutInflater layoutInflater;
		FDImageLoader mFdImageLoader;

		public RequestMsgAdapter(Context context,
				ArrayList<HashMap<String, Object>> datas) {
			this.context = context;
			this.datas = datas;
			layoutInflater = LayoutInflater.from(context);
			mFdImageLoader = FDImageLoader.getInstance(context);
			mFdImageLoader.setImageSubDirInSDCard("msd");
			mFdImageLoader.setBitmapShow(true);
		}

		public int getCount() {
			return datas.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {

			return datas.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Views are inflated once and reused through the HoldView stored in the row tag; button
		 * listeners are attached only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			HoldView holdView = null;
			final HashMap<String, Object> map = datas.get(position);
			if (convertView == null) {
				holdView = new HoldView();
				convertView = layoutInflater.inflate(R.layout.activity_request__msg_item, parent, false);
				holdView.aTvContent = (TextView) convertView.findViewById(R.id.cont_tv);
				holdView.aTvName = (TextView) convertView.findViewById(R.id.name_tv);
				holdView.head = (ImageView) convertView.findViewById(R.id.head_iv);
				
				holdView.btnYes = (Button) convertView.findViewById(R.id.yes);
				holdView.btnNO = (Button) convertView.findViewById(R.id.no);
				
				holdView.flag_tv = (TextView) convertView.findViewById(R.id.flag_tv);
				holdView.flag_tv.setVisibility(View.GONE);
				holdView.btnYes.setOnClickListener(new ClickListen(position));
				holdView.btnNO.setOnClickListener(new ClickListen(position));
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			
			
			if (map.get("user_name") != null) {
				holdView.aTvName.setText(map.get("user_name").toString().trim());
			}
			
			String head = DataUtils.getString(map, "head_portrait_thumb");
			// No thumbnail URL falls back to the built-in default head image; otherwise
			// FDImageLoader loads it.
			if (head == null || "".equals(head)) {
				holdView.head.setImageResource(R.drawable.center_top_pic);
			}else {
				mFdImageLoader.displayImage(head, holdView.head);
			}
			
			if (map.get("message") != null) {
				holdView.aTvContent.setText(map.get("message").toString().trim() + "" );
			}
			// is_read must be the String "1" to match, while is_friend is compared through
			// toString: "1"/"1" shows the agreed label, "0"/"1" the rejected label, any other pair
			// the buttons.
			Object isRead = map.get("is_read");
			Object isFriend = map.get("is_friend");
			if (isRead!=null && isFriend!= null) {
				if (isFriend.toString().equals("1") && "1".equals(isRead)) {
					holdView.flag_tv.setText("已同意");
					holdView.flag_tv.setVisibility(View.VISIBLE);
					holdView.btnYes.setVisibility(View.GONE);
					holdView.btnNO.setVisibility(View.GONE);
				}else if (isFriend.toString().equals("0") && "1".equals(isRead)) {
					holdView.flag_tv.setText("已拒绝");
					holdView.btnYes.setVisibility(View.GONE);
					holdView.btnNO.setVisibility(View.GONE);
					holdView.flag_tv.setVisibility(View.VISIBLE);
				}else {
					holdView.btnYes.setVisibility(View.VISIBLE);
					holdView.btnNO.setVisibility(View.VISIBLE);
					holdView.flag_tv.setVisibility(View.GONE);
				}
			}
			
			
			
			// ClickListen reads the request sender's id from this tag, not from the position it
			// was built with, so reused rows act on the user now bound.
			holdView.btnYes.setTag(map.get("user_id"));
			holdView.btnNO.setTag(map.get("user_id"));
			
			return convertView;
		}

		class ClickListen implements View.OnClickListener {
			int position;
			HoldView holdView;
			public ClickListen(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Climbs two parents from the button to the row root whose tag is the HoldView;
				// any failure there is logged and the click is ignored.
				final Object userID = v.getTag();
				View view = (View) v.getParent();
				try{
					view = (View) view.getParent();
					holdView = (HoldView) view.getTag();
				}catch(Exception e){
					Log.e(tag, e.getMessage());
					return;
				}
				switch (v.getId()) {
				case R.id.yes:
					Log.e(tag, "Onclick Yes");
					holdView.flag_tv.setVisibility(View.VISIBLE);
					holdView.btnYes.setVisibility(View.GONE);
					holdView.btnNO.setVisibility(View.GONE);
					holdView.flag_tv.setText("已同意");
					// Recording the answer in the data keeps the label instead of the buttons when
					// the row is bound again after scrolling.
					markAnswered(userID, "1");
					loadData1(userID, 1);
					break;
				case R.id.no:
					Log.e(tag, "Onclick No");
					holdView.flag_tv.setVisibility(View.VISIBLE);
					holdView.btnYes.setVisibility(View.GONE);
					holdView.btnNO.setVisibility(View.GONE);
					holdView.flag_tv.setText("已拒绝");
					markAnswered(userID, "0");
					loadData1(userID, 0);
					break;

				}
			}
		}

		/**
		 * Sets is_read to "1" and is_friend to the answer on every row whose user_id equals the
		 * given id, so duplicate requests from one user all show answered.
		 */
		private void markAnswered(Object userID, String isFriend) {
			for (HashMap<String, Object> item : datas) {
				Object id = item.get("user_id");
				if (id != null && id.equals(userID)) {
					item.put("is_read", "1");
					item.put("is_friend", isFriend);
				}
			}
		}

		class HoldView {
			TextView aTvContent;
			TextView aTvName;
			TextView aTvSex;
			Button btnYes;
			Button btnNO;
			ImageView head;
			TextView flag_tv;
		}
	}
	
	
	/**
	 * Sends the answer for one request: isFriend 1 accepts, 0 rejects; a null id is sent as an
	 * empty string.
	 */
	void loadData1(Object fromUserID, int isFriend){
		this.fromUserID = fromUserID!=null ? fromUserID.toString() : "";
		String[] keys = {"client_key","device_id","token","user_id","from_user_id","is_friend"};
		getData();
		String[] values = {client_key,device_id,token,user_id,fromUserID!=null ? fromUserID.toString() : "",String.valueOf(isFriend)};

		// the session token is left out of the log
		for (int i = 0; i < values.length; i++) {
			if (!"token".equals(keys[i])) {
				Log.e(tag, values[i]);
			}
		}
		NetManagement.getNetManagement(this).getJson(mHandler, keys, values, Interfaces.USER_IS_ADD_FRIEND, null);
	
	}
	String fromUserID="";
	/**
	 * Handles the answer reply: on success it toasts from the is_friend value echoed back,
	 * treating anything other than "1" as rejected.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				Log.e("handleMessage ", "result: " + (msg.obj!=null ? msg.obj.toString() : null));
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString().trim();
				if (state.contains("10001") && !state.contains("-10001")) {// 处理成功
					Object object = result.get("is_friend");
					String isFriend = object!=null ? object.toString() : "";
					FDToastUtil.show(getApplicationContext(), isFriend.equals("1") ? "已同意好友请求" : "已拒绝请求" );
				}else if(state.equals("-10001")){
					Log.d("ww", "参数不完整");
				}else if(state.equals("-10002")){
					FDToastUtil.show(RequestMsgActivity.this, R.string.relogin);
					startActivity(new Intent(RequestMsgActivity.this, LoginActivity.class));
					RequestMsgActivity.this.finish();
				}else if(state.equals("-10003")){
					Log.d("ww", "系统错误，请稍后重试！");
				}
				break;
			default:
				break;
			}
		}
	};
}
