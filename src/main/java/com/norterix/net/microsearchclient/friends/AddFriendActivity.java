/*
 * Searches for users by the phone number or nickname typed into the EditText, shows the matches in
 * a paging pull-to-refresh list, and opens RequestValidateActivity for a tapped match. The search
 * button, pull-to-refresh and load-more callbacks each set page and tag and then call loadData.
 * loadData reads the text, fills the credential fields through getData and sends a paged request
 * whose reply is handled by mHandler. The page, tag and total_page fields are shared by those
 * callbacks and the handler: tag "0" makes the handler replace the list, tag "1" makes it append,
 * and total_page decides whether load-more stays enabled.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.briveto.net.fastdevelop.utils.FDValidateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.adapter.AddFriendAdapter;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 查找好友
 */
public class AddFriendActivity extends Activity  implements View.OnClickListener, AdapterView.OnItemClickListener
, XListView.IXListViewListener{
	ImageView iv;//查询按钮

	
	XListView lv;//查询好友的结果列表
	
	BaseApplication myApplication;
	NetManagement mNetManagement;
	
	AddFriendAdapter adapter;
	EditText search_et;
	ArrayList<HashMap<String, Object>> datas;
	/**
	 * Trimmed search text, rewritten on every loadData call and sent as the "message" parameter.
	 */
	String message = "";//手机号码或昵称
	
	/**
	 * Zero-based page index sent with each request; onClick and onRefresh reset it to 0, and
	 * onLoadMore advances it by one.
	 */
	int page = 0;
	int count_per_page = 20;
	
	String client_key;
	String device_id;
	String token;
	String user_id;
	/**
	 * Replaced by the server's total_page on every successful reply, then compared with page to
	 * decide whether load-more is offered.
	 */
	int total_page = 1;
	/**
	 * "0" means the next successful reply replaces the list; "1" means it is appended.
	 */
	String tag = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化Activity
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_add_friend);
		//初始化自定义全局上下文
		myApplication = (BaseApplication) getApplication();
		mNetManagement = NetManagement.getNetManagement(this);
		//初始化界面
		initView();
	}
	
	//初始化界面
	public void initView(){
		iv = (ImageView)findViewById(R.id.validate_btn);
		lv = (XListView)findViewById(R.id.search_result_lv);
		search_et = (EditText)findViewById(R.id.validate_content_et);
		
		datas =  new ArrayList<HashMap<String,Object>>();
		adapter = new AddFriendAdapter(this, datas);
		lv.setAdapter(adapter);
		//绑定监听器
		iv.setOnClickListener(this);
		// Load-more stays off until a successful reply reports more pages than the current one.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
		//绑定适配器
		lv.setAdapter(adapter);
		lv.setVerticalScrollBarEnabled(false);
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
	}
	
	//搜索数据
	private void loadData() {
		//获取手机号码或者昵称
		message = search_et.getText().toString().trim();
		//验证输入信息
		if(FDValidateUtil.isEmptyString(message)){
			FDToastUtil.show(getApplicationContext(), "请输入内容");
			datas.removeAll(datas);
			adapter.notifyDataSetChanged();
		}else{
			String[] keys = {"client_key","device_id","token","user_id","message","page","count_per_page"};
			// getData must run before the values array is built, because the array copies the
			// field values at that moment and would otherwise hold stale or null credentials.
			getData();
			// Values line up with keys by position; page and count_per_page are sent as decimal
			// strings.
			String values[] = {client_key,device_id,token,user_id,message,page+"",count_per_page+""};
			// The reply comes back as a message to mHandler, whose case 2002 reads it as a result
			// map.
			mNetManagement.getJson(mHandler, keys, values, Interfaces.USER_SEEK_FRIEND, null);
		}
	}

	void getData(){
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		// Token and user id come from the "CalreTo" preferences under "tokens" and "member_ids".
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String tittle = "查找好友";
		myApplication.setPublicTitle(this, tittle);
	}


	//自定义消息处理
	private final Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002://查找好友结果
				//首先停止更新数据（包括上拉加载和下拉刷新）
				lv.stopLoadMore();
				lv.stopRefresh();
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString().trim();
				if(state != null && !"".equals(state)){
					// contains("10001") also matches "-10001", so the negative code has to be
					// excluded explicitly.
					if(state.contains("10001") && !state.contains("-10001")){//获取好友成功；
						
						//最多页数
						total_page = Integer.parseInt(result.get("total_page").toString().trim());
						if(total_page == 0){
							datas.removeAll(datas);
							adapter.notifyDataSetChanged();
						}
						// Example: total_page 3 and page 1 gives 2 > 1, so load-more is enabled;
						// at page 2, 2 > 2 is false and load-more is disabled.
						if((total_page-1)>page){//控制是否可以加载更多；
							lv.setPullLoadEnable(true);
						}else{
							lv.setPullLoadEnable(false);
						}
						//获取列表信息；
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) result.get("friend_list");
						// A new search or refresh clears the old rows before adding the new page;
						// load-more keeps them.
						if(tag.equals("0")){
							datas.removeAll(datas);
							adapter.notifyDataSetChanged();
						}
						datas.addAll(data_list);
						adapter.notifyDataSetChanged();
						//保存刷新时间
						Date date = new Date();
						// The time of this success is saved under "historytrade_update", and
						// onRefresh shows it as the list's refresh time.
						SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
						String update = fm.format(date);
						FDSharedPreferencesUtil.save(AddFriendActivity.this, "CalreTo", "historytrade_update", update);
						
					}else if(state.equals("-10001")){//参数不完整；
						Log.d("ww", "参数不完整");
					}else if(state.equals("-10002")){//认证失败；
						// On an authentication failure the user is sent to LoginActivity, and this
						// screen is closed.
						FDToastUtil.show(AddFriendActivity.this, R.string.relogin);
						startActivity(new Intent(AddFriendActivity.this, LoginActivity.class));
						finish();
					}else if(state.equals("-10003")){//系统错误；
						Log.d("ww", "系统错误，请稍后重试！");
						// Code -10003 empties the list and reports that no users matched. Any
						// other state leaves the list as it was.
						datas.clear();
						adapter.notifyDataSetChanged();
						FDToastUtil.show(AddFriendActivity.this, "没有符合条件的好友");
					}
				}
				break;
				
			default:
				break;
			}
		};		
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_friend, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validate_btn://确定按钮；
			// The button always starts a fresh search from the first page in replace mode.
			page = 0;
			tag = "0";
			loadData();
			// The request is asynchronous, so the list is filled later by mHandler, not by this
			// call.
			lv.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新；
	 */
	@Override
	public void onRefresh() {
		// Shows the time of the last successful load in the refresh header before reloading.
		String client_update = FDSharedPreferencesUtil.get(getApplicationContext(), "CalreTo", "historytrade_update");
		lv.setRefreshTime(client_update);
		page = 0;
		tag = "0";
		loadData();
		lv.stopRefresh();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// page advances before loadData so the next page is requested; if the box was emptied
		// meanwhile, no request is sent but page still stays advanced.
		page = page+1;
		tag = "1";
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//列表头部占用第一个位置
		position = position - 1;
		Intent intent = new Intent(AddFriendActivity.this, RequestValidateActivity.class);
		//添加好友消息；
		intent.putExtra("has_add", datas.get(position).get("has_add").toString().trim());
		intent.putExtra("to_user_id", datas.get(position).get("uid_id").toString().trim());
		intent.putExtra("user_name", datas.get(position).get("user_name").toString().trim());
		startActivity(intent);
	}


	

}
