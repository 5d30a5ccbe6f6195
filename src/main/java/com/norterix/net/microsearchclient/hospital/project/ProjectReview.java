/*
 * Posts the text typed by the user as a comment for the ci_id given by the launching intent. The
 * button click calls postProjectReview. That method rejects blank text, reloads the credentials
 * and sends them to the CI_COMMENT endpoint. projectReviewHandler then shows a message for the
 * returned state and closes the screen.
 */
package com.norterix.net.microsearchclient.hospital.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ProjectReview extends Activity implements View.OnClickListener {
	EditText review_et;
	Button ok_btn;
	String client_key, device_id, token, ci_id, member_id,content,subject_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_projectreview);
		initView();
	}

	public void initView() {
		review_et = (EditText) findViewById(R.id.review_et);
		ok_btn = (Button) findViewById(R.id.Ok_btn);
		ok_btn.setOnClickListener(this);

		// Read once here and sent unchanged with every post; it stays null if the intent had no
		// "ci_id" extra.
		ci_id = getIntent().getStringExtra("ci_id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(ProjectReview.this, "评论订单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Ok_btn:
			postProjectReview();
			break;

		default:
			break;
		}

	}

	public void postProjectReview() {
		// Trimming makes whitespace-only input count as empty, so it gets the toast instead of a
		// request.
		content = review_et.getText().toString().trim();
		if (!"".equals(content)  && content != null) {

			String[] keys = { "client_key", "device_id", "token", "user_id",
					"ci_id", "content" };
			// Called before the values array is built so the current token and member id go into
			// the request.
			getData();
			String[] velues = { client_key, device_id, token, member_id, ci_id,
					content };
			// The reply arrives on projectReviewHandler, which handles only what 2002.
			NetManagement.getNetManagement(this).getJson(projectReviewHandler, keys,
					velues, Interfaces.CI_COMMENT, "");

		} else {
			FDToastUtil.show(this, "评论不能为空");
		}

	}

	Handler projectReviewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(result, "state");
				// The contains test accepts any state holding "10001" except ones holding
				// "-10001"; "10001" shows success, while "-10001" falls through to the next
				// branch.
				if (state.contains("10001") && !state.contains("-10001")) {
					FDToastUtil.show(ProjectReview.this, "评论成功");
				} else if ("-10001".equals(state)) {
					LogUtils.d("参数不完整！");
				} else if ("-10002".equals(state)) {
					FDToastUtil.show(ProjectReview.this, R.string.relogin);
					startActivity(new Intent(ProjectReview.this, LoginActivity.class));
					finish();
				} else if ("-10003".equals(state)) {
					LogUtils.d("系统错误！");
				} else if ("-10004".equals(state)) {
					FDToastUtil.show(ProjectReview.this, "只有购买的用户才能参加评论");
				}

				// Runs after every branch, including unknown states, so any 2002 reply closes the
				// screen.
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the token and member id from the "CalreTo" preferences on each call, so a later login
	 * is picked up.
	 */
	public void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);// 设备手机唯一标识码
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil
				.get(this, "CalreTo", "member_ids");
	}
}
