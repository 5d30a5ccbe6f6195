/*
 * Launch screen that decides, about 500 ms after creation, where the app goes next. It reads the
 * first-run marker and the device id, then sends a first run to WelcomeActivity, a network state
 * of 0 straight to NewMainFragmentActivity, and otherwise tries an automatic login with the saved
 * phone and password. A matching login response, handled by LoginHandler, fills shared preferences
 * and static BaseApplication fields, sets the per-user red-dot flags, starts HalfHourService and
 * requests the joined group list; that list's handler stores it and finishes this activity. The
 * offline path, the path with no saved login, and the non-matching response paths set LoginSign
 * false and open the main screen.
 */
package com.norterix.net.microsearchclient.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.groupchat.entity.UserEntity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.HalfHourService;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 软件启动页
 */
public class StartActivity extends InstrumentedActivity {
	/**
	 * Set to this in onCreate before getData runs, because getData passes it to the preferences
	 * helper.
	 */
	private Context context;
	private String first_in;
	private String device_id;
	/**
	 * Both handlers are created along with the activity so onKeyDown can drop their queued
	 * messages; the 0 is only stored in the handler's type field.
	 */
	private final LoginHandler mLoginHandler = new LoginHandler(0);
	private final JionGroupRoomHandler mJionGroupRoomHandler = new JionGroupRoomHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		// getData must run first, because toMainActivity and login read the first_in and device_id
		// values it fills.
		getData();
		startHandler();
	}

	private void startHandler() {
		// Created on the main thread in onCreate, so the delayed Runnable runs on the UI thread
		// after about 500 ms.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			public void run() {
				toMainActivity();
			}
		}, 500);
	}

	private void toMainActivity() {
		// Only an exact empty string counts as a first run; any other stored value, null included,
		// takes the else branch.
		if ("".equals(first_in)) {
			Intent intent = new Intent();
			intent.setClass(context, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A network state of 0 skips the login request entirely and enters the main screen
			// with LoginSign false.
			if (NetUtil.getNetworkState(this) == 0) {
				BaseApplication.LoginSign = false;
				gotoNewMainFragmentActivity();
			} else {
				login();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library sees each visible
		// period of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void gotoNewMainFragmentActivity() {
		Intent intent = new Intent(StartActivity.this,
				NewMainFragmentActivity.class);
		startActivity(intent);
		// finish removes the launch screen, so back from the main screen does not return here.
		finish();
	}

	private void getData() {
		// 判断是否是首次进入APP
		first_in = FDSharedPreferencesUtil.get(context, "first_in_client",
				"first_in");
		// 设备号
		device_id = FDOtherUtil.getUUID(this).replace(":", "");
		// Colons are stripped first, so an id like ab:cd:ef becomes abcdef; the result is
		// published in BaseApplication for later requests.
		BaseApplication.device_id = device_id;
	}

	/**
	 * 登陆
	 */
	public void login() {
		String loging = FDSharedPreferencesUtil.get(this, "CalreTo",
				"loging");
		// Auto-login needs both the saved marker equal to "true" and the BaseApplication flag. The
		// flag is cleared at once, so a second call in the same process skips the request and goes
		// to the main screen instead.
		if ("true".equals(loging)&&BaseApplication.OpenfireLoginSign) {
			BaseApplication.OpenfireLoginSign = false;
			// The three saved location parts are joined with no separator, in the order loc_city,
			// loc_cityName, loc_name.
			String region_name = FDSharedPreferencesUtil.get(this,
					"CalreTo", "loc_city")
					+ FDSharedPreferencesUtil.get(this, "CalreTo",
							"loc_cityName")
					+ FDSharedPreferencesUtil.get(this, "CalreTo",
							"loc_name");
			String[] keys = { "client_key", "device_id", "phone", "pwd",
					"bd_user_id", "bd_channel_id", "region_name" };
			// Values are matched to keys by index, so this array must keep the same order and
			// length as keys; for example values[2], the saved input_num, is sent as phone.
			String[] values = {
					"YOUR_CLIENT_KEY",
					device_id,
					FDSharedPreferencesUtil.get(this, "CalreTo",
							"input_num"),
					FDSharedPreferencesUtil.get(this, "CalreTo",
							"fd5_input_pass"),
					FDSharedPreferencesUtil.get(this, "CalreTo",
							"registration_id"), LoginActivity.bd_channel_id,
					region_name };
			// The response comes back as a Message delivered to mLoginHandler.
			NetManagement.getNetManagement(context).getJson(mLoginHandler,
					keys, values, Interfaces.member_login, null); // 请求
		} else {
			BaseApplication.LoginSign = false;
			gotoNewMainFragmentActivity();
		}

	}

	@SuppressLint("HandlerLeak")
	private class LoginHandler extends Handler {
		private UserEntity userEntity;
		int type;

		public LoginHandler(int type) {
			super();
			this.type = type;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a HashMap of the response; the cast is unchecked.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				// 判断是否登录成功
				if ("10001".equals(res.get("state"))) {
					// Nested member_info map; each value below is stored as "" + value, so a
					// missing field becomes the text null.
					HashMap<String, Object> hashMap = (HashMap<String, Object>) res
							.get("member_info");
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "sex", "" + hashMap.get("sex"));
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "birthday",
							"" + hashMap.get("birthday"));
					// Sex and birthday are read back from preferences right after saving, so
					// Constant holds the stored string form.
					Constant.SEX = FDSharedPreferencesUtil.get(
							StartActivity.this, "CalreTo", "sex");
					Constant.AGE = FDSharedPreferencesUtil.get(
							StartActivity.this, "CalreTo", "birthday");
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "area_id",
							"" + hashMap.get("area_id"));
					FDSharedPreferencesUtil
							.save(StartActivity.this,
									"CalreTo",
									"last_region_name",
									DataUtils
											.getString(hashMap,
													"last_region_name")
											.toString().trim());
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "member_head_thumbnail",
							"" + hashMap.get("member_head_thumbnail"));
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "member_nicknames",
							"" + hashMap.get("member_nickname"));
					// Some response keys are saved under different preference names,
					// member_nickname as member_nicknames and member_id as member_ids; readers
					// must use the saved names.
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "member_ids",
							"" + hashMap.get("member_id"));
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "tokens", "" + res.get("token"));
					// 保存登录状态
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "login", "yes");
					// Writing loging as true is what lets login() on a later launch attempt
					// auto-login again.
					FDSharedPreferencesUtil.save(StartActivity.this,
							"CalreTo", "loging", "true");
					// These BaseApplication fields are filled from the preferences just written,
					// not directly from the response.
					BaseApplication.member_head_thumbnail = FDSharedPreferencesUtil
							.get(BaseApplication.mInstance, "CalreTo",
									"member_head_thumbnail");
					BaseApplication.member_nickname = FDSharedPreferencesUtil
							.get(BaseApplication.mInstance, "CalreTo",
									"member_nicknames");
					BaseApplication.member_id = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo",
							"member_ids");
					BaseApplication.tokens = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo", "tokens");
					BaseApplication.phoneNum = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo",
							"input_num");
					userEntity = new UserEntity();
					// Chat credentials come from the phone number: for phone 5551234 the username
					// is u_5551234, and the user is u_5551234@ followed by
					// BaseApplication.serviceName.
					String username = "u_" + BaseApplication.phoneNum;
					userEntity.setUsername(username);
					userEntity.setPassword(Constant.password);
					userEntity.setUser(username + "@"
							+ BaseApplication.serviceName);
					BaseApplication.currentUser = userEntity;
					BaseApplication.LoginSign = true;
					// Order matters here: initRedTag builds its keys from phoneNum, and
					// getJionGroupRoom sends tokens and member_id, all of which are set above.
					initRedTag();
					StartActivity.this.startService(new Intent(
							StartActivity.this, HalfHourService.class));
					getJionGroupRoom();
					Intent intent = new Intent(StartActivity.this,
							NewMainFragmentActivity.class);
					// This branch does not call finish; the launch screen closes when the
					// group-list handler calls finish.
					startActivity(intent);
				} else {
					BaseApplication.LoginSign = false;
					gotoNewMainFragmentActivity();
				}
				break;
			// Handled like a non-matching state: LoginSign false, and the main screen opens
			// without user data.
			case 2003:
				BaseApplication.LoginSign = false;
				gotoNewMainFragmentActivity();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取加入房间的群List
	 */
	public void getJionGroupRoom() {
		// Request parameters are paired by index as in login(), using the token and member id
		// stored by LoginHandler.
		String[] keys = { "client_key", "device_id", "token", "user_id" };
		String[] values = { "YOUR_CLIENT_KEY", device_id, BaseApplication.tokens, BaseApplication.member_id};
		NetManagement.getNetManagement(this).getJson(mJionGroupRoomHandler, keys, values, Interfaces.vsunGroupList, null);
	}

	@SuppressLint("HandlerLeak")
	private class JionGroupRoomHandler extends Handler {
		/**
		 * finish is called for code 2002 whatever the state, and for 2003 after a toast; any other
		 * code leaves the activity open.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				// 判断数据是否请求成功
				if ("10001".equals(res.get("state"))) {
					// 有数据
					if (BaseApplication.jionGroupList.size() > 0) {
						// 清除列表
						BaseApplication.jionGroupList.clear();
					}
					// The old list is emptied before the field is replaced, so any other reference
					// still holding that list object sees it empty; the new list is whatever the
					// response held under list.
					BaseApplication.jionGroupList = (ArrayList<HashMap<String, Object>>) res
							.get("list");
				}		
			finish();
				break;
			case 2003:
				Toast.makeText(StartActivity.this, "群列表加载失败", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			}
		}
	}

	/**
	 * 赋值红点标识
	 */
	@SuppressLint("DefaultLocale")
	private void initRedTag() {
		// //////////////////各种不同类型的消息标志//////////////////////////////////////////////////////////////
		BaseApplication.RED = "red_msg" + BaseApplication.phoneNum;
		BaseApplication.RED_DOCTOR = "red_msg_consultDoctor"
				+ BaseApplication.phoneNum;// 消息界面消息和医生回复医生群
		BaseApplication.RED_HOSPITAL = "red_msg_push_type_c_advice"
				+ BaseApplication.phoneNum;// 医院回复微诊所群
		BaseApplication.RED_MICROCIRCLE = "red_msg_friendmsg"
				+ BaseApplication.phoneNum;// 名医看护群
		BaseApplication.RED_REPORT = "red_msgred_msg_push_type_medical"
				+ BaseApplication.phoneNum;// 报告单解读群
		BaseApplication.RED_NOTICE = "red_msg_push_type_msg"
				+ BaseApplication.phoneNum;// 微搜系统角群
		BaseApplication.RED_MYQUESTION = "red_msg_push_type_question"
				+ BaseApplication.phoneNum;// 我的问答群
		BaseApplication.RED_MYDOCTER = "red_msg_push_type_docter"
				+ BaseApplication.phoneNum;// 我的医生群
		BaseApplication.RED_MEDICAL_RECORD = "red_msgred_msg_push_type_medical_record"
				+ BaseApplication.phoneNum;// 病历管理群
		BaseApplication.RED_MY_ATTANTION = "red_my_attantion"
				+ BaseApplication.phoneNum;// 我的关注群
		// Each key is a preferences file name made per user by appending the phone number, for
		// example red_clinic5551234 for phone 5551234.
		BaseApplication.RED_CLINIC = "red_clinic" + BaseApplication.phoneNum;
		// Every file is read at key red; only the exact string 1 sets the matching flag true, and
		// any other value, null included, sets it false.
		String str_message_red = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED, "red");
		String str_red_Msg_doctor_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red");
		String str_red_Msg_hospital_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red");
		String str_red_Msg_microcircle_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_MICROCIRCLE,
				"red");
		String str_red_Msg_report_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_REPORT, "red");
		String str_red_Msg_notice_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_NOTICE, "red");
		String str_red_Msg_my_quetion = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_MYQUESTION,
				"red");
		String str_red_Msg_onself_doctor_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_MYDOCTER, "red");
		String str_red_Msg_medical_record_vsun = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_MEDICAL_RECORD,
				"red");
		String str_red_my_attantion = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_MY_ATTANTION,
				"red");
		String str_red_clinic = FDSharedPreferencesUtil.get(
				BaseApplication.mInstance, BaseApplication.RED_CLINIC, "red");
		if ("1".equals(str_red_Msg_doctor_vsun)) {
			BaseApplication.red_Msg_doctor_vsun = true;
		} else {
			BaseApplication.red_Msg_doctor_vsun = false;
		}
		if ("1".equals(str_red_Msg_hospital_vsun)) {
			BaseApplication.red_Msg_hospital_vsun = true;
		} else {
			BaseApplication.red_Msg_hospital_vsun = false;
		}
		if ("1".equals(str_red_Msg_microcircle_vsun)) {
			BaseApplication.red_Msg_microcircle_vsun = true;
		} else {
			BaseApplication.red_Msg_microcircle_vsun = false;
		}
		if ("1".equals(str_red_Msg_report_vsun)) {
			BaseApplication.red_Msg_report_vsun = true;
		} else {
			BaseApplication.red_Msg_report_vsun = false;
		}
		if ("1".equals(str_red_Msg_notice_vsun)) {
			BaseApplication.red_Msg_notice_vsun = true;
		} else {
			BaseApplication.red_Msg_notice_vsun = false;
		}
		if ("1".equals(str_red_Msg_my_quetion)) {
			BaseApplication.red_Msg_my_quetion_vsun = true;
		} else {
			BaseApplication.red_Msg_my_quetion_vsun = false;
		}
		if ("1".equals(str_red_Msg_onself_doctor_vsun)) {
			BaseApplication.red_Msg_onself_doctor_vsun = true;
		} else {
			BaseApplication.red_Msg_onself_doctor_vsun = false;
		}
		if ("1".equals(str_message_red)) {
			BaseApplication.message_red = true;
		} else {
			BaseApplication.message_red = false;
		}
		// The medical-record file drives the field named red_Msg_dicalrec_vsun.
		if ("1".equals(str_red_Msg_medical_record_vsun)) {
			BaseApplication.red_Msg_dicalrec_vsun = true;
		} else {
			BaseApplication.red_Msg_dicalrec_vsun = false;
		}
		if ("1".equals(str_red_my_attantion)) {
			BaseApplication.red_my_attantion = true;
		} else {
			BaseApplication.red_my_attantion = false;
		}
		if ("1".equals(str_red_clinic)) {
			BaseApplication.red_clinic = true;
		} else {
			BaseApplication.red_clinic = false;
		}
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On its first press, back drops every queued message and callback on both handlers, so an
		// already queued response is not processed, and returns false without calling
		// super.onKeyDown; other keys go to the superclass.
		boolean isReturn = false;
		// 返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 清除在handler里面post执行的Runnables(线程)栈
			mLoginHandler.removeCallbacksAndMessages(null);
			mJionGroupRoomHandler.removeCallbacksAndMessages(null);
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
