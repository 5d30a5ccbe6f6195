/*
 * Lets the user write a verification message and send a friend request to the user given in the
 * intent extras. A button click reads the text, ignores clicks within a second of the last
 * accepted one, rejects empty text, hides the keyboard, calls addFriend and closes the screen at
 * once. addFriend skips the network when has_add is "1"; otherwise it posts the request and
 * addHandler shows the outcome as a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 填写请求认证信息
 */
public class RequestValidateActivity extends Activity implements View.OnClickListener {

	BaseApplication myApplication;
	EditText content_et;
	Button validate_btn;
	
	private String to_user_id;
	private String user_name;
	private String message;
	
	private String client_key;
	private String device_id;
	private String token;
	private String member_id;
	private String has_add;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_request_validate);
		myApplication = ((BaseApplication) getApplication());
		// to_user_id and user_name go into the request; has_add decides in addFriend whether a
		// request is sent at all.
		to_user_id = getIntent().getStringExtra("to_user_id");
		has_add = getIntent().getStringExtra("has_add");
		user_name = getIntent().getStringExtra("user_name");
		content_et = (EditText) findViewById(R.id.validate_content_et);
		validate_btn = (Button) findViewById(R.id.validate_btn);
		validate_btn.setOnClickListener(this);
	}
	
	private final Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = result.get("state").toString().trim();
				if(state!=null && !"".equals(state)){
					if (state.contains("10001") && !state.contains("-10001")) {// 添加成功
						FDToastUtil.show(RequestValidateActivity.this, "添加好友发送请求成功");
					}else if(state.equals("-10001")){
						Log.d("searchHandler", "参数不完整");
					}else if(state.equals("-10002")){
						FDToastUtil.show(RequestValidateActivity.this, R.string.relogin);
						startActivity(new Intent(RequestValidateActivity.this, LoginActivity.class));
					}else if(state.equals("-10003")){
						// -10003 is reported as a request already sent or an existing friendship.
						FDToastUtil.show(RequestValidateActivity.this, "您已发送过请求或对方已是您好友");
					}
				} 
				break;
			}
		}
	};
	
	private void addFriend(String nt) {
		String[] keys = { "client_key", "device_id", "token", "user_id","to_user_id","message","user_name"};
		// getData must fill the credentials before the values array below reads them.
		getData();
		String[] values = { client_key,device_id, token,member_id,to_user_id,message, user_name}; 
		try {
			// "1" means a request was already sent or the user is already a friend, so the screen
			// closes without a network call.
			if (has_add.equals("1")) {
				FDToastUtil.show(this, "您已发送过请求或对方已是您好友");
				finish();
			}else {
				NetManagement.getNetManagement(this).getJson(addHandler, keys, values, Interfaces.ADDUSERFRIENDS, nt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getData(){
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,"CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 准备标题
		String tittle = "身份验证";
		// 设置标题
		myApplication.setPublicTitle(this, tittle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Time in milliseconds of the last accepted click; starting at 0 lets the first click through.
	 */
	long lastClick = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validate_btn:
			message = content_et.getText().toString().trim();
			// Example: clicks at 5000 and 5800 ms differ by 800, so the second is rejected;
			// lastClick stays 5000, so a click at 6100 passes.
			if (System.currentTimeMillis() - lastClick <= 1000) {
				Toast.makeText(this, "不要点那么快呀!!!", Toast.LENGTH_SHORT).show();
				break;  
			}  
			lastClick = System.currentTimeMillis();
			if ("".equals(message)) {
				Toast.makeText(this, "请输入验证内容", Toast.LENGTH_SHORT).show();
			}else {
				KeyBoardUtils.closeKeybord(content_et,this);
				addFriend(null);
				RequestValidateActivity.this.finish();
			}
			break;
		}
	}
}
