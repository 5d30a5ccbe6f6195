/*
 * Copies a login session cookie into the WebView cookie store and reloads the page. handleMessage
 * passes any message whose obj is not a Cookie straight to the base Handler. For a Cookie, it
 * clears the session cookies, then writes PHPSESSID for the host and reloads the WebView. The
 * static removeSessionCookies is also called by both activities' own login handlers, so all three
 * follow the same clear-then-set order.
 */
package com.norterix.net.microsearchclient.circlebar;

import com.norterix.net.microsearchclient.constant.Constant;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.http.cookie.Cookie;

/**
 * 登录帖子时动态加载cookie相关
 *
 */
public class CookieLoginHandler extends Handler {

	/**
	 * The page reloaded once the cookie is set; it is held for as long as this handler is.
	 */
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
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		final Cookie sessionInfo = (Cookie) msg.obj;
		removeSessionCookies(cookieManager, new Runnable() {
			@Override
			public void run() {
				applySession(cookieManager, sessionInfo);
			}
		});

		super.handleMessage(msg);

	}

	/**
	 * Clears the session cookies, then runs then. From API 21 the clearing is asynchronous, so then
	 * waits for it; otherwise it could erase a session cookie that then sets.
	 */
	public static void removeSessionCookies(CookieManager cookieManager, final Runnable then) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					then.run();
				}
			});
		} else {
			cookieManager.removeSessionCookie();
			then.run();
		}
	}

	private void applySession(CookieManager cookieManager, Cookie sessionInfo) {
		String cookieString = sessionInfo.getValue();
		String domain = "http://" + Constant.HOST + "/";
		cookieManager.setCookie(domain, "PHPSESSID=" + cookieString);
		CookieSyncManager.getInstance().sync();
		webView.reload();
	}
}
