/*
 * Handles sign-up with a phone number. The user asks for an SMS code, then enters the code and a
 * password twice; after a successful sign-up the screen logs in at once with the same phone number
 * and MD5-hashed password. Each network call goes through NetManagement with matching key and
 * value arrays and replies to one of several Handlers by message code: 2002 carries the server
 * reply and 2003 marks a failure to reach the server. Replies carry a state string, where "10001"
 * means success and negative codes pick an error message. A successful login copies the member
 * profile into shared preferences and BaseApplication statics, sets up the unread-badge flags,
 * closes tracked activities and then requests the user's group list.
 */
package com.norterix.net.microsearchclient.registlogin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.ValidationUtils;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.groupchat.entity.UserEntity;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.util.ValidateUtil;
import com.norterix.net.microsearchclient.view.loadwait.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every tappable view is given this activity as its listener in initView, so all taps go through
 * onClick and are chosen by view id.
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	// 服务端分配的客户端标识
	private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

	/**
	 * Bound in initView; the field names don't follow the layout ids, e.g. regist_new_num holds
	 * R.id.inuput_password and is read as the new password.
	 */
	EditText regist_tell_num;
	EditText regist_auth_code;
	EditText regist_new_num;
	EditText regist_new_ensure;
	TextView regist_get_code;
	TextView regist_regist;
	TextView unregidter;
	TextView user_login;
	/**
	 * Copied from the fields at click time; input_num is reused by getYZM, regist and aLogin, so
	 * it must be set before any of them runs.
	 */
	String input_num;
	String input_code;
	String input_new_pass;
	String input_ensure_pass;
	/**
	 * MD5 digest of the new password, made in onClick; sent as pwd for both sign-up and login and
	 * saved after a successful login.
	 */
	String fd5_input_new_pass;
	/**
	 * Last non-null replies to the code request and the sign-up request; if a later message has a
	 * null or "null" obj, the previous reply is checked again.
	 */
	String res;
	String resV;
	/**
	 * Set in aLogin and sent again with the group list request, so getJionGroupRoom depends on
	 * aLogin having run first.
	 */
	String device_id;
	/**
	 * Seconds left on the resend countdown; the background thread started by handler writes it and
	 * handler2 reads it on the main thread.
	 */
	int count_down;

	TextView title;
	ImageView iv_back;
	private SVProgressHUD mProgressHUD;

	BaseApplication application;
	/**
	 * Set by mServiceConnection once bindXMPPService has connected; null before that and after a
	 * disconnect.
	 */
	public XXService mXxService;

	/**
	 * Saved as input_num by LoginHandler only when its type is 1 or 2.
	 */
	private String qq_OpenID;
	private String qq_AccessToken;

	private String sina_OpenID;
	private String sina_AccessToken;

	private final FDJsonUtil fdJsonUtil = new FDJsonUtil();
	/** 用户实体 */
	private UserEntity userEntity;

	/**
	 * bind the Service
	 */
	public void bindXMPPService() {
		// Binds to XXService with Constant.account as the intent data; BIND_AUTO_CREATE starts the
		// service if needed, and the result arrives in mServiceConnection. Failures are only
		// printed.
		try {
			Intent mServiceIntent = new Intent(this, XXService.class);
			Uri chatURI = Uri.parse(Constant.account);
			mServiceIntent.setData(chatURI);
			bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 0 lets the get-code button send a request; 1 means a code was sent and the countdown is
	 * running. handler sets it from each reply, and handler2 clears it when the countdown ends.
	 */
	int countYZM = 0;
	/**
	 * Updates the get-code label on each message 3 from the countdown thread. From 60 the label
	 * runs "60秒后重试" down to "1秒后重试"; at 0 it shows "获取验证码" again and countYZM returns to 0, so a
	 * new code can be asked for.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				if (count_down == 0) {
					regist_get_code.setText("获取验证码");
					countYZM = 0;
				} else {
					regist_get_code.setText(count_down + "秒后重试");
				}
				break;
			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress HUD is closed first for every message, so a reply with no matching
			// state still clears it.
			mProgressHUD.dismiss();
			if (msg.obj != null && !msg.obj.equals("null"))
				res = (String) msg.obj;
			switch (msg.what) {
			case 2002:
				// On "10001" a thread counts from 60 down to 0, posting message 3 before each
				// one-second sleep, so handler2 gets 61 updates and countYZM = 1 holds the button
				// until the last one. Each negative code resets countYZM so the user can ask again
				// at once; "-10001" does this without a toast.
				if ("10001".equals(StringUtil.getValues(res))) {
					FDToastUtil.show(RegistActivity.this, "验证码发送成功,请留意你的短信收件箱");
					new Thread() {
						public void run() {
							count_down = 60;
							while (count_down >= 0) {
								handler2.sendEmptyMessage(3);
								try {
									Thread.sleep(1000);
									count_down--;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					countYZM = 1;
				} else if ("-10001".equals(StringUtil.getValues(res))) {
					countYZM = 0;
				} else if ("-10002".equals(StringUtil.getValues(res))) {
					FDToastUtil.show(RegistActivity.this, "安全验证失败");
					countYZM = 0;
				} else if ("-10003".equals(StringUtil.getValues(res))) {
					FDToastUtil.show(RegistActivity.this, "手机号已存在");
					countYZM = 0;
				} else if ("-10004".equals(StringUtil.getValues(res))) {
					FDToastUtil.show(RegistActivity.this, "系统错误,请稍后重试");
					countYZM = 0;
				}
				break;
			}
		};
	};

	/**
	 * Receives the reply to regist. On success it saves a "regist" flag and calls aLogin, which
	 * reuses input_num and fd5_input_new_pass; each failure code is shown as a HUD error, and 2003
	 * reports that the server couldn't be reached.
	 */
	Handler registHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mProgressHUD.dismiss();
			if (msg.obj != null && !msg.obj.equals("null"))
				resV = (String) msg.obj;
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(resV))) {
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"regist", "yes");
					aLogin();
				} else if ("-10001".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("系统繁忙,请稍后重试");
				} else if ("-10002".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("安全验证失败");
				} else if ("-10003".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("手机号已存在");
				} else if ("-10004".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("验证码错误");
				} else if ("-10005".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("验证码失效");
				} else if ("-10006".equals(StringUtil.getValues(resV))) {
					mProgressHUD.showErrorWithStatus("系统繁忙,请稍后重试");
				}
				break;
			case 2003:
				mProgressHUD.showErrorWithStatus("服务器通信失败,请稍后再试");
				break;
			}
		};
	};

	public ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Logs in only when the service is not yet authenticated, as "u_" plus the saved
				// input_num with the shared Constant.password, the same name scheme LoginHandler
				// uses for BaseApplication.currentUser.
				mXxService = ((XXService.XXBinder) service).getService();
				if (!mXxService.isAuthenticated()) {
					mXxService.Login(
							"u_"
									+ FDSharedPreferencesUtil.get(BaseApplication.mInstance,
											"CalreTo", "input_num"), Constant.password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// The status callback is removed before the reference is dropped.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * Built with type 0, which picks the phone-login branch for saving input_num and the QQSina
	 * marker.
	 */
	private final LoginHandler mLoginHandler = new LoginHandler(0);
	/**
	 * Handles the reply to aLogin. msg.obj is cast to a map holding "state", "token" and a nested
	 * "member_info" map; type decides which account id and login kind are saved.
	 */
	private class LoginHandler extends Handler {
		int type;

		public LoginHandler(int type) {
			this.type = type;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mProgressHUD.dismiss();
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				if ("10001".equals(res.get("state"))) {
					// 登录成功
					if (type == 1) {
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"input_num", qq_OpenID);
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"QQSina", "QQ");
					} else if (type == 2) {
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"input_num", sina_OpenID);
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"QQSina", "Sina");
					} else if (type == 0) {
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"QQSina", "login");
						FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
								"input_num", input_num);
					}

					// Each profile value is stored as ""+value, so a missing key is saved as the
					// text "null"; Constant.SEX and Constant.AGE are then read back from what was
					// just saved.
					HashMap<String, Object> hashMap = (HashMap<String, Object>) res
							.get("member_info");
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"fd5_input_pass", fd5_input_new_pass);
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"sex", ""+hashMap.get("sex"));
					Constant.SEX = FDSharedPreferencesUtil.get(RegistActivity.this,
							"CalreTo", "sex");

					FDSharedPreferencesUtil.save(RegistActivity.this,
							"CalreTo", "birthday", ""+hashMap.get("birthday"));
					Constant.AGE = FDSharedPreferencesUtil.get(RegistActivity.this,
							"CalreTo", "birthday");

					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"area_id", ""+hashMap.get("area_id"));
					FDSharedPreferencesUtil.save(RegistActivity.this,
							"CalreTo", "last_region_name",
							DataUtils.getString(hashMap, "last_region_name").toString().trim());
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"member_head_thumbnail", ""+hashMap.get("member_head_thumbnail"));
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"member_nicknames", ""+hashMap.get("member_nickname"));
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"member_ids", ""+hashMap.get("member_id"));
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"tokens", ""+res.get("token"));
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"login", "yes");
					// input_num is written again here, so in every branch the stored value ends up
					// as the typed phone number, which BaseApplication.phoneNum and the chat
					// username below read.
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"input_num", input_num);

					// 初始化红点标记
					initRedTag();

					// BaseApplication statics are refreshed from the values just saved.
					BaseApplication.member_head_thumbnail = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo",
							"member_head_thumbnail");

					BaseApplication.member_nickname = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo",
							"member_nicknames");
					BaseApplication.member_id = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo", "member_ids");

					BaseApplication.tokens = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo", "tokens");
					BaseApplication.phoneNum = FDSharedPreferencesUtil.get(
							BaseApplication.mInstance, "CalreTo", "input_num");
					
					// 记录当前聊天用户
					userEntity = new UserEntity();
					 // The chat account is "u_" plus the phone number, and the user id appends "@"
					 // and BaseApplication.serviceName.
					 String username = "u_"+BaseApplication.phoneNum;
				   userEntity.setUsername(username);
					userEntity.setPassword(Constant.password);
					userEntity.setUser(username+"@"+BaseApplication.serviceName);
						BaseApplication.currentUser = userEntity;
					// The "loging" flag and LoginSign are set only on this success path.
					FDSharedPreferencesUtil.save(RegistActivity.this, "CalreTo",
							"loging", "true");
					BaseApplication.LoginSign = true;
					mProgressHUD.showSuccessWithStatus("登录成功");
					// Reloads the fragment's data through its static accessor so it reflects the
					// new login.
					NewVsunFragment.getNewVsunFragment().loadData();
					// Reports the member id to the analytics SDK as the signed-in profile.
					MobclickAgent.onProfileSignIn(hashMap.get("member_id") + "");

					// This activity finishes and stopActivitys runs before the group list request
					// is sent; the request still uses this activity as its context.
					finish();
					application.stopActivitys();
					getJionGroupRoom();
				} else {
					mProgressHUD.showErrorWithStatus("登录失败");
				}
				break;
			}
		}
	}

	/**
	 * 获取参与的群组列表
	 */

	public void getJionGroupRoom() {
		// Requests the groups the user has joined, using the token and member id LoginHandler just
		// placed in BaseApplication and the device_id from aLogin; JionGroupRoomHandler receives
		// the reply.
		String[] key = { "client_key", "device_id", "token", "user_id" };
		String[] value = { CLIENT_KEY, device_id, BaseApplication.tokens,
				BaseApplication.member_id };
		NetManagement.getNetManagement(RegistActivity.this).getJson(
				new JionGroupRoomHandler(), key, value, Interfaces.vsunGroupList, "");
	}

	// 用户参加的群组数据
	@SuppressWarnings("unchecked")
	private class JionGroupRoomHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				// On "10001" the server's "list" replaces BaseApplication.jionGroupList; the old
				// list is cleared first, which also empties any other reference to that list
				// object. On any other state the old list is left as it was.
				if ("10001".equals(res.get("state"))) {
					if (BaseApplication.jionGroupList.size() > 0) {
						BaseApplication.jionGroupList.clear();
					}
					BaseApplication.jionGroupList = (ArrayList<HashMap<String, Object>>) res
							.get("list");
				}
				break;
			case 2003:
				Toast.makeText(RegistActivity.this, "服务器通信失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/*
	 * 初始化红点标记
	 */
	private void initRedTag() {
		// Each badge file name is a fixed prefix plus BaseApplication.phoneNum, so badges are kept
		// per number: for number P the general message file is "red_msg" followed by P. Each
		// file's "red" entry is read, and its flag is true only when the entry equals "1"; any
		// other value, or null, makes it false.
		BaseApplication.RED =  "red_msg"+ BaseApplication.phoneNum;
		BaseApplication.RED_DOCTOR = "red_msg_consultDoctor"+ BaseApplication.phoneNum;
		BaseApplication.RED_HOSPITAL = "red_msg_push_type_c_advice"+ BaseApplication.phoneNum;
		BaseApplication.RED_MICROCIRCLE = "red_msg_friendmsg" + BaseApplication.phoneNum;
		BaseApplication.RED_REPORT = "red_msgred_msg_push_type_medical" + BaseApplication.phoneNum;
		BaseApplication.RED_NOTICE = "red_msg_push_type_msg" + BaseApplication.phoneNum;
		BaseApplication.RED_MYQUESTION = "red_msg_push_type_question" + BaseApplication.phoneNum;
		BaseApplication.RED_MYDOCTER = "red_msg_push_type_docter" + BaseApplication.phoneNum;
		BaseApplication.RED_MEDICAL_RECORD = "red_msgred_msg_push_type_medical_record" + BaseApplication.phoneNum;
		BaseApplication.RED_MY_ATTANTION = "red_my_attantion" + BaseApplication.phoneNum;
		BaseApplication.RED_CLINIC = "red_clinic" + BaseApplication.phoneNum;
		String str_message_red = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED, "red");
		String str_red_Msg_doctor_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_DOCTOR, "red");
		String str_red_Msg_hospital_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance, BaseApplication.RED_HOSPITAL, "red");
		String str_red_Msg_microcircle_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_MICROCIRCLE, "red");
		String str_red_Msg_report_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_REPORT, "red");
		String str_red_Msg_notice_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_NOTICE, "red");
		String str_red_Msg_my_quetion = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_MYQUESTION, "red");
		String str_red_Msg_onself_doctor_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_MYDOCTER, "red");
		String str_red_Msg_medical_record_vsun = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_MEDICAL_RECORD, "red");
		String str_red_my_attantion = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_MY_ATTANTION, "red");
		String str_red_clinic = FDSharedPreferencesUtil.get(BaseApplication.mInstance,BaseApplication.RED_CLINIC, "red");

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered twice: in the static BaseApplication.listActivity and through
		// application.addActivitys.
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_regist);
		application = (BaseApplication) getApplication();
		application.addActivitys(this);
		this.initView();
		mProgressHUD = new SVProgressHUD(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The sign-up button has id R.id.login, which is why onClick treats R.id.login as the sign-up
	 * action.
	 */
	public void initView() {
		this.title = (TextView) this.findViewById(R.id.title);
		this.iv_back = (ImageView) this.findViewById(R.id.btnback);
		this.regist_regist = (TextView) this.findViewById(R.id.login);
		this.regist_regist.setOnClickListener(this);
		this.regist_tell_num = (EditText) this.findViewById(R.id.inuput_numbers);
		this.regist_auth_code = (EditText) this.findViewById(R.id.inuput_vildate);
		this.regist_new_num = (EditText) this.findViewById(R.id.inuput_password);
		this.regist_new_ensure = (EditText) this.findViewById(R.id.inuput_numbers_ensure);
		this.regist_get_code = (TextView) this.findViewById(R.id.get_vildate_code);
		this.regist_get_code.setOnClickListener(this);
		this.unregidter = (TextView) this.findViewById(R.id.exit_regidter);
		this.user_login = (TextView) this.findViewById(R.id.user_login);
		this.unregidter.setOnClickListener(this);
		this.user_login.setOnClickListener(this);
		this.title.setText(R.string.user_registe);
		this.iv_back.setVisibility(View.VISIBLE);
		this.iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_login:
			finish();
			break;
		case R.id.btnback:
			finish();
			break;
		// An empty or invalid number stops here with a toast. Any number that gets past this has
		// already passed isPhoneNumber, so only countYZM decides: 0 sends the request, 1 just asks
		// the user to wait.
		case R.id.get_vildate_code: // 获取验证码
			input_num = this.regist_tell_num.getText().toString();
			if ("".equals(input_num)) {
				FDToastUtil.show(this, "手机号码不能为空!");
				return;
			}
			if (!ValidateUtil.isPhoneNumber(input_num)) {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (ValidateUtil.isPhoneNumber(input_num)) {
				if (countYZM == 0) {
					getYZM();
				} else {
					Toast.makeText(this, "验证码已发送,请等待...", Toast.LENGTH_SHORT).show();
					countYZM = 1;
				}
			}
			break;
		// Checks run in order and stop at the first failure: empty phone, invalid phone, empty
		// code, empty password, a checkPasswordStrength result of 0, then a mismatch with the
		// confirmation. The password is hashed and regist called only after every check passes.
		case R.id.login: // 注册
			input_num = this.regist_tell_num.getText().toString();// 手机号
			input_code = this.regist_auth_code.getText().toString();// 验证码
			input_new_pass = this.regist_new_num.getText().toString();// 新密码
			input_ensure_pass = this.regist_new_ensure.getText().toString();// 新密码确认
			if (TextUtils.isEmpty(input_num)) {
				FDToastUtil.show(this, "手机号不能为空");
				return;
			}
			if (!ValidateUtil.isPhoneNumber(input_num)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(input_code)) {
				FDToastUtil.show(this, "验证码不能为空");
				return;
			}
			if (TextUtils.isEmpty(input_new_pass)) {
				FDToastUtil.show(this, "新密码不能为空");
				return;
			}
			if (ValidationUtils.checkPasswordStrength(input_new_pass) == 0) {
				FDToastUtil.show(this, "请输入6位以上密码");
				return;
			}
			if (!input_new_pass.equals(input_ensure_pass)) {
				FDToastUtil.show(this, "两次输入密码不一致");
				return;
			}
			fd5_input_new_pass = FDMD5Util.getMD5(input_new_pass);
			regist();
			break;
		case R.id.exit_regidter: // 退出注册
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the HUD and asks the server to send a code to input_num; handler closes the HUD and
	 * reads the reply.
	 */
	public void getYZM() {
		mProgressHUD.showWithStatus("正在获取验证码");
		String key[] = { "client_key", "phone" };
		String value[] = { CLIENT_KEY, input_num };
		NetManagement.getNetManagement(RegistActivity.this).getString(handler, key, value,
				Interfaces.get_member_reg_autocode, null);

	}

	/**
	 * 注册
	 */
	public void regist() {
		// Sends the phone, code and hashed password; the HUD stays up until registHandler
		// dismisses it, and on success aLogin shows it again for the login step.
		mProgressHUD.showWithStatus("正在注册...");

		String key[] = { "client_key", "phone", "auth_code", "pwd" };
		String value[] = { CLIENT_KEY, input_num, input_code, fd5_input_new_pass };
		NetManagement.getNetManagement(this).getString(registHandler, key, value,
				Interfaces.member_reg, null);

	}

	public void aLogin() {

		mProgressHUD.showWithStatus("正在登录...");
		// region_name is the saved loc_city, loc_cityName and loc_name joined with no separator.
		// device_id is copied into BaseApplication as well. getJson is used here, and LoginHandler
		// casts msg.obj to a map.
		String region_name = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_city")
				+ FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName")
				+ FDSharedPreferencesUtil.get(this, "CalreTo", "loc_name");
		device_id = FDOtherUtil.getUUID(this);
		BaseApplication.device_id = device_id;
		String key[] = { "client_key", "device_id", "phone", "pwd",
				"region_name" };
		String value[] = { CLIENT_KEY, device_id, input_num, fd5_input_new_pass,
				region_name };

		NetManagement.getNetManagement(this).getJson(mLoginHandler, key, value,
				Interfaces.member_login, null);

	}

	public void qqLogin() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the first back press comes while the HUD is showing, it closes the HUD and drops
		// messages already queued for the sign-up and login handlers. Returning false without
		// calling super skips the default back handling, so the activity stays open; in every
		// other case back works as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
				registHandler.removeCallbacksAndMessages(null);
				mLoginHandler.removeCallbacksAndMessages(null);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
