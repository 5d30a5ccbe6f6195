/*
 * Shows a statement page bundled in the app's assets inside a WebView, with a tinted background.
 * The activity adds itself to the shared activity list in BaseApplication when it is created, and
 * the screen title is set through the application object.
 */
package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.norterix.net.microsearchclient.util.BaseApplication;

public class StateActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_wx_shengming);
		webView = (WebView)findViewById(R.id.sm_http);
		webView.loadUrl("file:///android_asset/xieyi.html");
		webView.setBackgroundColor(Color.parseColor("#edeffa"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title is set again each time the screen returns to the
		// foreground.
		BaseApplication myapp = (BaseApplication) getApplication();
		myapp.setPublicTitle(this, "微寻声明");
	}
}
