/*
 * Password-recovery screen: it checks a phone number, asks the server for an SMS code, and shows a
 * 60-second resend countdown. It then checks the new password, its confirmation and the code, and
 * submits the password hashed by FDMD5Util.getMD5. Clicks go through onClick. getYZM and
 * findPassword send requests through NetManagement, and the replies arrive on handler and
 * findpassHandler as message 2002, with a response string whose status StringUtil.getValues reads.
 * countYZM controls whether a new code can be requested, and count_down is shared between the
 * countdown thread and handler2 on the UI thread.
 */
package com.norterix.net.microsearchclient.registlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.util.ValidateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码*/
public class FindPassActivity extends Activity implements View.OnClickListener {
	TextView register, user_login, find_get_code;
	TextView find_pass_submit;
	EditText find_tell_num, find_auth_code, find_pass_new, find_pass_ensure;
	BaseApplication application;
	Intent intent;
	String tell_s, res, code_s, ensure_pass_s, pass_s, fd5_pass_s, resV;
	/**
	 * 0 means a code may be requested. 1 means a send succeeded and the countdown has not reached
	 * zero yet.
	 */
	int countYZM;
	/**
	 * Seconds left before a resend. The countdown thread decrements it and handler2 reads it to
	 * update the button label.
	 */
	int count_down;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_find_pass);
		application = (BaseApplication) this.getApplication();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setTitleNoBack(FindPassActivity.this, "找回密码",
				0);
	}

	public void initView() {
		register = (TextView) findViewById(R.id.register);
		user_login = (TextView) findViewById(R.id.user_login);
		user_login.setOnClickListener(this);
		register.setOnClickListener(this);
		find_pass_submit = (TextView) findViewById(R.id.find_pass_submit);
		find_pass_submit.setOnClickListener(this);
		find_tell_num = (EditText) findViewById(R.id.find_tell_num);
		find_auth_code = (EditText) findViewById(R.id.find_auth_code);
		find_pass_new = (EditText) findViewById(R.id.find_pass_new);
		find_pass_ensure = (EditText) findViewById(R.id.find_pass_ensure);
		find_get_code = (TextView) findViewById(R.id.find_get_code);
		find_get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.find_get_code:
				tell_s = find_tell_num.getText().toString();
				if ("".equals(tell_s)) {
					FDToastUtil.show(FindPassActivity.this, "手机号码不能为空!");
				} else {
					if (!ValidateUtil.isPhoneNumber(tell_s)) {
						Toast.makeText(FindPassActivity.this, "请输入正确的电话号码",
										Toast.LENGTH_LONG).show();
					} else if (ValidateUtil.isPhoneNumber(tell_s)) {
						// A new request goes out only when nothing is pending. Otherwise the user
						// gets a wait toast and countYZM stays 1.
						if (countYZM == 0) {
							getYZM();
						} else {
							Toast.makeText(FindPassActivity.this,
											"验证码已发送,请等待...", Toast.LENGTH_SHORT)
									.show();
							countYZM = 1;
						}
					}
				}
				break;
			case R.id.register:
				startActivity(new Intent(FindPassActivity.this,
						RegistActivity.class));
				finish();
				break;
			case R.id.find_pass_submit:
				tell_s = find_tell_num.getText().toString();
				code_s = find_auth_code.getText().toString();
				pass_s = find_pass_new.getText().toString();
				ensure_pass_s = find_pass_ensure.getText().toString();
					// Accepts six or more word characters (letters, digits, underscore) and
					// nothing else. For example "abc123" passes, while "abc12" and "abc 123" fail.
					Pattern pass = Pattern.compile("^\\w{6,}$");
					Matcher passM = pass.matcher(pass_s);
					// The checks run in order and only the first failure is toasted. The request
					// is sent only when every check passes.
					if ("".equals(tell_s)) {
						FDToastUtil.show(FindPassActivity.this, "手机号不能为空");
					} else if (!ValidateUtil.isPhoneNumber(tell_s)) {
						FDToastUtil.show(FindPassActivity.this,
								"请输入正确的手机号码");
					} else if ("".equals(code_s)) {
						FDToastUtil.show(FindPassActivity.this, "验证码不能为空");
					} else if ("".equals(pass_s)) {
						FDToastUtil.show(FindPassActivity.this, "密码不能为空");
					} else if (!passM.matches()) {
						FDToastUtil.show(FindPassActivity.this, "请输入6位以上密码");
					} else if (!pass_s.equals(ensure_pass_s)) {
						FDToastUtil.show(FindPassActivity.this, "两次输入密码不一样");
					} else {
						// The hash goes into fd5_pass_s, which findPassword sends as new_pwd.
						fd5_pass_s = FDMD5Util.getMD5(pass_s);
						findPassword();
					}
					break;
			case R.id.user_login:
				finish();
				break;
		}
	}

	/** 获取验证码 */
	public void getYZM() {
		// Keys and values pair up by index, so both arrays must keep the same order and length.
		String[] keys = { "client_key", "phone" };
		String[] values = { "YOUR_CLIENT_KEY", tell_s };
		NetManagement.getNetManagement(FindPassActivity.this).getString(
				handler, keys, values,
				Interfaces.member_forget_pwd_authcode, "正在获取");
	}

	/** 找回密码 */
	public void findPassword() {
		String[] keys = { "client_key", "phone", "auth_code", "new_pwd" };
		String[] values = { "YOUR_CLIENT_KEY", tell_s, code_s,
				fd5_pass_s };
		NetManagement.getNetManagement(FindPassActivity.this).getString(
				findpassHandler, keys, values,
				Interfaces.member_forget_pwd, "正在提交");
	}

	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 3:
					// 每过一秒count_down减一，判断大小，更改显示的值
					if (count_down == 0) {
						find_get_code.setText("获取验证码");
						countYZM = 0;
					} else {
						find_get_code.setText(count_down + "秒后重试");
					}
					break;
			}
		}

		;
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj is stored only when it is non-null and not "null". Otherwise res keeps the
			// previous reply, and that older reply is what gets checked below.
			if (msg.obj != null && !msg.obj.equals("null")) {
				res = (String) msg.obj;
			}
			switch (msg.what) {
				case 2002:
					if ("10001".equals(StringUtil.getValues(res))) {
						FDToastUtil.show(FindPassActivity.this, "验证码发送成功,请留意你的短信收件箱");
						// 开始等待60秒
						new Thread() {
							public void run() {
								// The loop sends one tick, sleeps a second and decrements, so
								// count_down 60 down to 0 gives 61 ticks. It exits once the value
								// reaches -1.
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

							;
						}.start();
						// Set after the thread starts, so further taps only show the wait toast
						// until the tick at zero resets it.
						countYZM = 1;
					} else if ("-10001".equals(StringUtil.getValues(res))) {
						// Resets the request gate with no toast. A status not listed here changes
						// nothing, so countYZM keeps its current value.
						countYZM = 0;
					} else if ("-10002".equals(StringUtil.getValues(res))) {
						FDToastUtil.show(FindPassActivity.this, "安全验证失败");
						countYZM = 0;
					} else if ("-10003".equals(StringUtil.getValues(res))) {
						FDToastUtil.show(FindPassActivity.this, "手机号不存在");
						countYZM = 0;
					} else if ("-10004".equals(StringUtil.getValues(res))) {
						FDToastUtil.show(FindPassActivity.this, "系统错误,请稍后重试");
						countYZM = 0;
					}

			}
		};
	};

	Handler findpassHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null && !msg.obj.equals("null")) {
				// Same rule as handler: without a usable msg.obj, resV keeps the last stored
				// reply.
				resV = (String) msg.obj;
			}
			switch (msg.what) {
				case 2002:
					// On success the login screen opens, application.stopActivitys() is called and
					// this activity finishes.
					if ("10001".equals(StringUtil.getValues(resV))) {
						FDToastUtil.show(FindPassActivity.this, "密码重置成功");
						intent = new Intent(FindPassActivity.this,
								LoginActivity.class);
						startActivity(intent);
						application.stopActivitys();
						finish();
					} else if (!"-10001".equals(StringUtil.getValues(resV))) {
						if ("-10002".equals(StringUtil.getValues(resV))) {
							FDToastUtil.show(FindPassActivity.this, "安全验证失败");
						} else if ("-10003".equals(StringUtil.getValues(resV))) {
							FDToastUtil.show(FindPassActivity.this, "手机号不存在");
						} else if ("-10004".equals(StringUtil.getValues(resV))) {
							FDToastUtil.show(FindPassActivity.this, "验证码错误");
						} else if ("-10005".equals(StringUtil.getValues(resV))) {
							FDToastUtil.show(FindPassActivity.this, "验证码失效");
						} else if ("-10006".equals(StringUtil.getValues(resV))) {
							FDToastUtil.show(FindPassActivity.this,
									"系统错误,请稍后重试");
						}
					}

			}
		};
	};

}
