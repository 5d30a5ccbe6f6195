/*
 * Shows one medical record as a web page inside a WebView. On creation the activity adds itself to
 * the application's activity list, reads the device id, token and member id from shared
 * preferences and the record id from the launching intent, then loads a URL built from them with
 * JavaScript, DOM storage, caching and zoom enabled. A JavaScript bridge lets page script call
 * oneClick, which hands the call to the main thread and calls the page's shows function. The back
 * key walks back through WebView history before leaving the activity.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;

@SuppressLint("JavascriptInterface")
public class LookDetailActivity extends Activity {
	/**
	 * Created with the activity on the main thread, so posting to it moves JavaScript bridge
	 * calls, which arrive on a background thread, back onto the UI thread.
	 */
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private String device_id;
	private String token;
	private String user_id;
	private String medical_record_id;
	private String url;
	private String client_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.look_detail_activity);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, R.string.medical_history);
	}

	/**
	 * Must run before the URL is built in initView. The token and user id come from the "CalreTo"
	 * preferences; a missing "medical_record_id" extra leaves the field null.
	 */
	private void getData() {
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this,
				"CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(this,
				"CalreTo", "member_ids");
		medical_record_id = getIntent().getStringExtra("medical_record_id");
		client_key = "YOUR_CLIENT_KEY";
	}

	private void initView() {
		getData();
		// Parameters are appended in this fixed order, and any null value is concatenated as the
		// text "null".
		url = Interfaces.medical_record + "?medical_record_id="
				+ medical_record_id + "&device_id=" + device_id + "&token="
				+ token + "&user_id=" + user_id + "&client_key=" + client_key;
		mWebView = (WebView) findViewById(R.id.wv);
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);// 启用JavaScript
		setting.setDomStorageEnabled(true);//是否使用dom存储 
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小(重要)
		setting.setDatabaseEnabled(true);
		setting.setGeolocationEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小(重要)
		setting.setAppCacheEnabled(true);// 设置缓冲
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓冲模式
		// 1024 * 1024 * 10 = 10485760 bytes, that is 10 MB.
		setting.setAppCacheMaxSize(1024 * 1024 * 10);// 设置缓冲大小
		setting.setAllowFileAccess(true);// 支持文件储存
		setting.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以打开新窗口
		setting.setBuiltInZoomControls(true);// 支持缩放
		mWebView.loadUrl(url);
		// locX and locY are pasted unquoted into the script text, so the page receives them as
		// JavaScript expressions; for example "12" and "34" produce javascript:shows(12,34).
		mWebView.addJavascriptInterface(new Object() {
			public void oneClick(final String locX, final String locY) {
				// WebView must be driven from the UI thread, so loadUrl is posted through mHandler
				// instead of being called directly here.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 调用页面中的shows方法
						mWebView.loadUrl("javascript:" + "shows(" + locX + ","
								+ locY + ")");
					}
				});
			}
		}, "");
	}

	final class InJavaScriptLocalObj {
		 
        /**
         * Writes the received HTML to standard output, prefixed with "====>html=".
         */
        public void showSource(String html) {  
            System.out.println("====>html="+html);  
        }  
    }  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean int_return = false;
		// When there is history, the back press only goes back one page and is consumed by
		// returning true. Otherwise default handling applies, which for back closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			int_return = true;
		} else {
			int_return = super.onKeyDown(keyCode, event);
		}
		return int_return;
	}
}
