/*
 * Shows the speech statement page in a WebView, loading agreement.html from Constant.HOST over
 * plain HTTP on a white background, and sets the shared title bar on each resume.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.util.BaseApplication;

@ContentView(R.layout.activity_agreement)
@SuppressLint("SetJavaScriptEnabled")
public class ChairAgreementActivity extends Activity {
	
	@ViewInject(R.id.wv_agreement)
	private WebView wv_agreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initWebView, because wv_agreement stays null until ViewUtils binds it
		// from the annotated layout.
		ViewUtils.inject(this);
		initWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, "微寻演讲声明");
	}
	
	private void initWebView(){
		wv_agreement.loadUrl("http://" + Constant.HOST + "/agreement.html");
		wv_agreement.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}
}
