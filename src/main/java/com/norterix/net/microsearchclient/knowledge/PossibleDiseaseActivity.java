/*
 * Shows one knowledge page in a WebView and lets the user share it or ask a question about it.
 * initView registers a WeChat API object, builds the page address from Interfaces.showKnowledge
 * plus the "know_id" extra, and loads it with JavaScript enabled. The share icon opens a ShareVsun
 * popup with that same address and the "possible_symptom" extra as its title. The consult icon
 * passes the same extra as the question to QuickQuestionActivity. onResume sets the shared header
 * title through BaseApplication each time the screen comes back.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.ShareVsun;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.PixelUtil;

public class PossibleDiseaseActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.wv_possible_disease)
	private WebView wv_possible_disease;
	@ViewInject(R.id.vi_knowledge_share)
	private ImageView vi_knowledge_share;
	@ViewInject(R.id.vi_knowledge_consult)
	private ImageView vi_knowledge_consult;

	private IWXAPI api;
	private String url;
	private String know_id;
	private String title = "";
	private String possibleSymptom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_possible_disease);
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// 将当前activity的所有View事件注入
		ViewUtils.inject(this);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);

		// 将该app注册到微信
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		url = Interfaces.showKnowledge;
		know_id = getIntent().getStringExtra("know_id");
		possibleSymptom = getIntent().getStringExtra("possible_symptom");
		title = possibleSymptom;
		// The id is appended as text with no separator, so the base address must already end where
		// the id belongs. A missing "know_id" extra gives null here, and the address then ends in
		// "null".
		url += know_id;
		Log.d("yu", "-->" + url);
		// 设置该支持js
		wv_possible_disease.getSettings().setJavaScriptEnabled(true);
		wv_possible_disease.requestFocus();
		// 加载url
		wv_possible_disease.loadUrl(url);
		vi_knowledge_share.setOnClickListener(this);
		vi_knowledge_consult.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplication();
		app.setPublicTitle(this, "医学知识");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vi_knowledge_share:// 分享界面
			postShare();
			break;
		case R.id.vi_knowledge_consult:
			Intent intent = new Intent(this, QuickQuestionActivity.class);
			intent.putExtra("question", possibleSymptom);
			startActivity(intent);
			break;
		}
	}

	private void postShare() {

		// The popup's top edge sits this many pixels below the window top: 50 dp converted by
		// PixelUtil plus the status bar height. This keeps it clear of the status bar and of a 50
		// dp band under it.
		int height = PixelUtil.dp2px(50, this)
				+ PixelUtil.getStatusBarHeight(this);

		ShareVsun popupWindow = new ShareVsun(this, api, url, title);
		popupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.TOP, 0, height);
	}

}
