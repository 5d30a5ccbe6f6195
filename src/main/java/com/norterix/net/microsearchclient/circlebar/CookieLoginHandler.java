package com.norterix.net.microsearchclient.circlebar;

import com.norterix.net.microsearchclient.constant.Constant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.apache.http.cookie.Cookie;

/**
 * 登录帖子时动态加载cookie相关
 *
 */
public class CookieLoginHandler extends Handler {

	private WebView webView;
	private Context mContext;

	public CookieLoginHandler(WebView webView, Context mContext) {
		this.webView = webView;
		this.mContext = mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!(msg.obj instanceof Cookie)) {
			super.handleMessage(msg);
			return;
		}

		// 同步session
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		Cookie sessionInfo = (Cookie) msg.obj;
		String cookieString = sessionInfo.getValue();
		String domain = "http://" + Constant.HOST + "/";
		cookieManager.setCookie(domain, "PHPSESSID=" + cookieString);
		CookieSyncManager.getInstance().sync();
		webView.reload();

		super.handleMessage(msg);

	}
}
