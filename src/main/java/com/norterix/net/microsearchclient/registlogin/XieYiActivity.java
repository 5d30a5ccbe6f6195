/*
 * Shows the terms-of-service page from the configured host in a WebView and sets the screen title
 * on each resume.
 */
package com.norterix.net.microsearchclient.registlogin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 协议条款页面
 */
public class XieYiActivity extends Activity {

	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xy_shengming);
		
		webView = (WebView) findViewById(R.id.xy_http);
		// The page address is built from Constant.HOST plus a fixed path, over plain HTTP.
		webView.loadUrl("http://" + Constant.HOST + "/data/system/service.html");
		// A fully transparent background lets the layout behind the WebView show through.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setTitle(this, "协议条款", null, false);
	}

}
