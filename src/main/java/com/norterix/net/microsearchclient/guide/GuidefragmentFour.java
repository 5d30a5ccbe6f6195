/*
 * Shows the last guide page, whose image, when tapped, either logs the user in again from values
 * stored in the CalreTo preferences or opens the login screen. onCreate fills fields through
 * getData, a click runs login, and login posts a member login request whose reply goes to a
 * LoginHandler on the main thread. When the reply state is 10001 the handler writes member details
 * and the token back into the same preferences and opens Home. Any other state, or message 2003,
 * opens LoginActivity and finishes the host activity.
 */
package com.norterix.net.microsearchclient.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.home.Home;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/***
 * 引导页第四个fragment
 *
 */

public class GuidefragmentFour extends Fragment implements View.OnClickListener{
	/**
	 * getData fills client_key, phone, user_id, device_id and pwd when the fragment is created;
	 * member_id and token are set only from a successful login reply.
	 */
	String client_key, phone, user_id, device_id, member_id, token, pwd;
	private ImageView iv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // getData must run before any click, because login reads device_id from this field when it
	    // builds the request.
	    getData();
	}
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 final View view = inflater.inflate(R.layout.guide4, container, false);
		iv = (ImageView) view.findViewById(R.id.iv);
		// The image is the only click target; onClick routes its id to login.
		iv.setOnClickListener(this);
		return view;
		 
	 }
		/**
		 * The loging flag counts as set only when its stored text is exactly "true". The handler
		 * stores that value after a good reply, which is what sends later taps down the request
		 * path.
		 */
		public void login() {
			String loging=FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loging");
			if("true".equals(loging)){
				NetManagement mNetManagement = NetManagement.getNetManagement(getActivity());
				// The three location values are joined with no separator, so "A", "B" and "C"
				// become "ABC".
				String region_name=FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_city")+FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_cityName")+
						FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_name");
				//请求参数
				String[] arraykey = new String[] { "client_key", "device_id","phone","pwd","bd_user_id","bd_channel_id","region_name"};
				// Values pair with arraykey by index, so both arrays must keep the same length and
				// order. For example, the fourth key "pwd" takes fd5_input_pass, and bd_user_id
				// takes the stored registration_id.
				String[] arrayvalue = new String[] { "YOUR_CLIENT_KEY",device_id,FDSharedPreferencesUtil.get(getActivity(),"CalreTo","input_num")
						,FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "fd5_input_pass"),
						FDSharedPreferencesUtil.get(getActivity(),"CalreTo","registration_id") , LoginActivity.bd_channel_id, region_name};
				// Type 0 picks the phone-not-found and password texts for the -10003 and -10004
				// states.
				mNetManagement.getJson(new LoginHandler(0), arraykey, arrayvalue, Interfaces.member_login, null);
			}else{
				// With no stored login, the user goes to LoginActivity and the host activity is
				// finished, so Back does not return to the guide.
				Intent intent=new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
	    }
	 /**
	  * Created on the main thread from a click, so handleMessage runs there and may start
	  * activities; type only changes the toast text for two error states.
	  */
	 private class LoginHandler extends Handler {
			int type;

			public LoginHandler(int type) {
				this.type = type;
			}

			// 接受到消息后处理
			@SuppressWarnings("unchecked")
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// msg.obj is cast for every message, but for 2003 the map is never read.
				final HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				switch (msg.what) {
				case 2002:
					// Any state other than 10001, including a missing state where get returns
					// null, opens login and returns before anything is saved.
					if(!"10001".equals(res.get("state"))){
						Intent intent=new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
						return;
					}
					if ("10001".equals(res.get("state"))) {
						final HashMap<String,Object> hashMaps = (HashMap<String,Object>) res.get("member_info");
						// Some keys are stored under new names: member_nickname as
						// member_nicknames, member_id as member_ids, token as tokens. The +""
						// turns a missing value into the text "null".
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "sex", hashMaps.get("sex")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "birthday", hashMaps.get("birthday")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "area_id", hashMaps.get("area_id")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "member_head_thumbnail", hashMaps.get("member_head_thumbnail")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "member_nicknames", hashMaps.get("member_nickname")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "member_ids", hashMaps.get("member_id")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "tokens", res.get("token")+"");
						FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "loging", "true");
						// Unlike the saves above, these toString calls throw if member_id or token
						// is absent from the reply.
						member_id=hashMaps.get("member_id").toString().trim();
						token=res.get("token").toString().trim();
						Intent intent=new Intent();
						// Home replaces the guide, and finish removes the guide's activity from
						// the back stack.
						intent.setClass(getActivity(), Home.class);
						startActivity(intent);
						getActivity().finish();
					}else if("-10001".equals(res.get("state"))){
						Intent data=new Intent(getActivity(), LoginActivity.class);
						data.putExtra("log", "true");
						startActivity(data);
						}else if("-10002".equals(res.get("state"))){
							FDToastUtil.show(getActivity(), "安全验证失败");
							Intent data=new Intent(getActivity(), LoginActivity.class);
							data.putExtra("log", "true");
							startActivity(data);
							getActivity().finish();
							}else if("-10003".equals(res.get("state"))){
								if(type==0){
									FDToastUtil.show(getActivity(), "手机号不存在");
								}else{
									FDToastUtil.show(getActivity(), "密码错误");
								}
								Intent data=new Intent(getActivity(), LoginActivity.class);
								data.putExtra("log", "true");
								startActivity(data);
								getActivity().finish();
								}else if("-10004".equals(res.get("state"))){
									if(type==0){
										FDToastUtil.show(getActivity(), "密码错误");
									}else{
										FDToastUtil.show(getActivity(), "系统错误,请稍后重试");
									}
									Intent data=new Intent(getActivity(), LoginActivity.class);
									data.putExtra("log", "true");
									startActivity(data);
									getActivity().finish();
									}else if("-10005".equals(res.get("state"))){
										FDToastUtil.show(getActivity(), "系统错误,请稍后重试");
										Intent data=new Intent(getActivity(), LoginActivity.class);
										data.putExtra("log", "true");
										startActivity(data);
										getActivity().finish();
										}
					
					break;
				// Message 2003 ignores the response map and opens login with the log extra set to
				// "true".
				case 2003:
					Intent data=new Intent(getActivity(), LoginActivity.class);
					data.putExtra("log", "true");
					startActivity(data);
					getActivity().finish();
					break;
				}
			}
	    }
/**
 * 记录值
 */
	void getData() {
		client_key = "YOUR_CLIENT_KEY";
		phone = FDSharedPreferencesUtil.get(getActivity(),"CalreTo","input_num");
		user_id = FDSharedPreferencesUtil.get(getActivity(),"CalreTo","member_ids");
		// Colons are removed from the id, so "AA:BB" becomes "AABB".
		device_id = FDOtherUtil.getUUID(getActivity()).replace(":", "");
		pwd = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "fd5_input_pass");
	}
@Override
public void onClick(View v) {
	// Only the image id triggers login; other views fall through with no action.
	switch (v.getId()) {
	case R.id.iv:
		login();
		break;

	default:
		break;
	}
	
}	    
}
