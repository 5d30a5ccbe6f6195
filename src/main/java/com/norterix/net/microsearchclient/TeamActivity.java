/*
 * Shows a team list. onCreate sets up the back button and the list view, then getTeam sends the
 * device identifier to the team endpoint, and the handler reads the reply map from msg.obj. For
 * state "10001" the "list" entries become the rows of TeamAdapter. Other states show a message,
 * and one of them also opens the login screen.
 */
package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamActivity extends Activity implements View.OnClickListener {

	ListView mLvTeam;
	ImageView public_title_back_btn;
	
	String keyImg="img";//图片
	String keyTitle="title";
	String keyType="type";
	String keyDetail="detail";//详情
	String keyMail="mail";//邮箱
	
	String device_id;
	
	NetManagement netManagement;
	
	TeamAdapter teamAdapter;
	
	ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String,Object>>();
	
	Handler handler = new Handler(){
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
		switch (msg.what) {
		case 2002:

			if ("10001".equals(res.get("state"))) {
				ArrayList<HashMap<String, Object>> arrayList =  (ArrayList<HashMap<String, Object>>) res.get("list");
				
					// A missing "list" is replaced with an empty list, so the adapter always gets
					// a non-null list and shows no rows in that case.
					hashMaps = arrayList == null ? new ArrayList<HashMap<String, Object>>()
							: arrayList;
					
					// The adapter is created and attached only on the first successful reply, and
					// it keeps the list it was given then.
					if(teamAdapter == null){
						teamAdapter =new TeamAdapter(TeamActivity.this, hashMaps);
						mLvTeam.setAdapter(teamAdapter);
					}
					
					teamAdapter.notifyDataSetChanged();
				
			} else if("-10001".equals(res.get("state"))){
			}else if("-10002".equals(res.get("state"))){
				FDToastUtil.show(TeamActivity.this,"安全验证失败");
				Intent intent = new Intent(TeamActivity.this,LoginActivity.class);
				startActivity(intent);
			}else if("-10004".equals(res.get("state"))){
				FDToastUtil.show(TeamActivity.this,"系统错误,请稍后重试");
			}
			break;
		default:
			break;
		}
	}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		// netManagement must be set here, before getTeam runs, because getTeam uses it without
		// looking it up again.
		netManagement = NetManagement.getNetManagement(this);
		public_title_back_btn = (ImageView) findViewById(R.id.public_title_back_btn);
		public_title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		initView();
		getTeam();
	}
	
	private void initView() {
		mLvTeam = (ListView) findViewById(R.id.lv_team);
		// A divider height of zero draws the rows with no gap between them.
		mLvTeam.setDividerHeight(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		BaseApplication application = (BaseApplication) getApplication();	
	}
	
	public void getTeam(){
		
		// The UUID from FDOtherUtil is sent as "device_id" along with the client key. The handler
		// passed to getJson is the one whose handleMessage reads the reply.
		device_id = FDOtherUtil.getUUID(this);
		
		String[] keys = {"client_key","device_id"};
		String[] values = {"YOUR_CLIENT_KEY",device_id};
		netManagement.getJson(handler, keys, values, Interfaces.wx_team, "正在获取");	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
