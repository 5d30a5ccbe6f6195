/*
 * Post-composing screen. Typing in either field re-checks whether the publish button may be
 * enabled, and tapping the section label opens the CategoryPop drop-down. Publishing sends the
 * form through NetManagement, and publishHandler receives the outcome. The selected section id
 * lives in the public cate_id field so the pop-up can write it back. On success the screen closes;
 * the relogin state opens LoginActivity.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈吧发帖：在 CategoryPop 中选版块（写回 tv_title、cate_id），填标题和内容后发表（createArticle）
 */
public class EditCircleBarActivity extends Activity implements View.OnClickListener, TextWatcher {
	public TextView tv_title;
	public String cate_id = "";
	private EditText et_title;
	private EditText et_content;
	private Button btn_publish;
	private CategoryPop categoryPop;
	private final List<Category> categories = new ArrayList<Category>();

	@SuppressLint("HandlerLeak")
	private final Handler publishHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				String state = DataUtils.getString((HashMap<String, Object>) msg.obj, "state");
				// Only the state "10001" counts as success; "-10002" sends the user to log in, and
				// any other value shows a failure toast.
				if ("10001".equals(state)) {
					CommonUtils.showToast("发表成功");
					finish();
				} else if ("-10002".equals(state)) {
					FDToastUtil.show(EditCircleBarActivity.this, R.string.relogin);
					startActivity(new Intent(EditCircleBarActivity.this, LoginActivity.class));
				} else {
					CommonUtils.showToast("发表失败");
				}
				break;
			case 2003:
				CommonUtils.showToast("发表失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_circlebar);
		((BaseApplication) getApplication()).setPublicTitle(this, "发帖");
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		tv_title.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		et_title.addTextChangedListener(this);
		et_content.addTextChangedListener(this);
		// The pop-up gets this activity's categories list instance, so both work on the same
		// section objects.
		categoryPop = new CategoryPop(this, categories);
		// Runs once at start so the button begins disabled, because cate_id is still empty.
		judeText();
	}

	/**
	 * 版块、标题、内容都有了才能发表
	 */
	public void judeText() {
		// Whitespace-only title or content counts as empty because of trim.
		btn_publish.setEnabled(!TextUtils.isEmpty(cate_id) && et_title.getText().toString().trim().length() > 0
				&& et_content.getText().toString().trim().length() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			categoryPop.showAsDropDown(tv_title);
			break;
		case R.id.btn_publish:
			// keys and values are parallel arrays; each value must stay at the same index as its
			// key.
			String[] keys = { "client", "user_id", "cate_id", "title", "content" };
			// The user id is read from shared preferences at tap time, so it reflects the login
			// current at that moment.
			String[] values = { "YOUR_CLIENT_ID", FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"), cate_id,
					et_title.getText().toString().trim(), et_content.getText().toString().trim() };
			NetManagement.getNetManagement(this).getJson(publishHandler, keys, values, Interfaces.createArticle, "正在发表...");
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Either field changing re-evaluates the button. Choosing a section is not a text change,
		// so a new cate_id only takes effect on the button once judeText runs again.
		judeText();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
