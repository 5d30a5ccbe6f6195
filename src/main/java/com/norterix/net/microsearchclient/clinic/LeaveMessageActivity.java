/*
 * Lets the user type a question to a clinic and submit it; the clinic id, name, follow flag and
 * online flag arrive as intent extras. A successful reply opens TalkClinicActivity with the new
 * question id and closes this screen. An expired-login state opens LoginActivity instead.
 */
package com.norterix.net.microsearchclient.clinic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.clinic.talk.TalkClinicActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 向诊所留言（发起问诊）：send_question 成功后进入问诊聊天
 */
public class LeaveMessageActivity extends Activity implements View.OnClickListener {

	private EditText et_question;
	private String clinic_id, is_attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		Intent intent = getIntent();
		clinic_id = intent.getStringExtra("clinic_id");
		is_attention = intent.getStringExtra("is_attention");
		String clinic_name = intent.getStringExtra("clinic_name");
		// A null or empty clinic_name falls back to the generic title.
		BaseApplication.mInstance.setPublicTitle(this, TextUtils.isEmpty(clinic_name) ? "诊所留言" : clinic_name);
		((TextView) findViewById(R.id.tv_online)).setText("1".equals(intent.getStringExtra("is_online")) ? "医生在线" : "医生离线，上线后回复您");
		et_question = (EditText) findViewById(R.id.et_question);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The input is trimmed, so whitespace-only text is rejected below and never sent.
		String question = et_question.getText().toString().trim();
		if (TextUtils.isEmpty(question)) {
			FDToastUtil.show(this, "请输入您的问题");
			return;
		}
		// Parallel to values: each value must keep its key's index. The credentials come from
		// BaseApplication's static fields at the moment of the tap.
		String[] keys = {"client_key", "device_id", "token", "user_id", "clinic_id", "question_content"};
		String[] values = {"YOUR_CLIENT_KEY", BaseApplication.device_id, BaseApplication.tokens,
				BaseApplication.member_id, clinic_id, question};
		NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.send_question, "正在提交");
	}

	/**
	 * Declared after onClick, but as a field initializer it exists before any click can use it.
	 * what 2002 carries the parsed response map; 2003 shows a load failure.
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(map, "state");
				if ("10001".equals(state)) {
					// The follow flag becomes true only when the extra is exactly "1". The
					// question id and clinic name are taken from the response, not the intent.
					TalkClinicActivity.actionTalkClinic(LeaveMessageActivity.this,
							DataUtils.getString(map, "clinic_question_id"), clinic_id, "1".equals(is_attention),
							DataUtils.getString(map, "clinic_name"));
					// Finishing removes this form, so going back from the chat skips the already
					// submitted question.
					finish();
				} else if ("-10002".equals(state)) {
					FDToastUtil.show(LeaveMessageActivity.this, R.string.relogin);
					startActivity(new Intent(LeaveMessageActivity.this, LoginActivity.class));
				} else {
					FDToastUtil.show(LeaveMessageActivity.this, "提交失败，请重试");
				}
				break;
			case 2003:
				FDToastUtil.show(LeaveMessageActivity.this, "加载失败");
				break;
			default:
				break;
			}
		}
	};
}
