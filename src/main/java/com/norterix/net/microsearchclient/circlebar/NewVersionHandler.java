/*
 * Receives NewVersionThread's messages on the looper this handler was built on. Message 1 carries
 * the session Cookie: it is written into the WebView cookie store as PHPSESSID for the host root,
 * then the stored URL is loaded. Message 2 starts another NewVersionThread that reports back to
 * this same handler. The cookie write runs only inside the callback given to
 * CookieLoginHandler.removeSessionCookies, so the page load and the listener call wait for that
 * step.
 */
package com.norterix.net.microsearchclient.circlebar;

import com.norterix.net.microsearchclient.constant.Constant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.apache.http.cookie.Cookie;

public class NewVersionHandler extends Handler {
    /**
     * Optional; while it is null the cookie value is applied but nobody is told.
     */
    private onGetCookieSession mOnGetCookieSession;

    /**
     * <br>
     * 功能简述:获取到cookie的接口
     */
    public interface onGetCookieSession {
        /**
         * Receives the bare cookie value, without the PHPSESSID= prefix; this handler ignores the
         * returned string.
         */
        public String getCookieSession(String cookieSession);
    }

    public void setOnGetCookieSession(onGetCookieSession mOnGetCookieSession) {
        this.mOnGetCookieSession = mOnGetCookieSession;
    }

    /**
     * Page loaded into mWebView each time a session cookie has been applied.
     */
    private String url;

    private WebView mWebView;
    private Context mContext;

    public NewVersionHandler(Context context, WebView webView, String url) {
        super();
        this.url = url;
        mWebView = webView;
        mContext = context;
    }

    /**
     * Sets the cookie, syncs, and only then loads the page, so the request is made after the
     * cookie is stored; the listener hears about it last.
     */
    private void applySession(CookieManager cookieManager, Cookie cookie) {
        String cookieString = "PHPSESSID=" + cookie.getValue();
        cookieManager.setCookie("http://" + Constant.HOST + "/", cookieString);

        CookieSyncManager.getInstance().sync();
        mWebView.loadUrl(url);
        if (mOnGetCookieSession != null) {
            mOnGetCookieSession.getCookieSession(cookie.getValue());
        }
    }


    @Override
    public void handleMessage(Message msg) {


        switch (msg.what) {
            case 1:
                // createInstance must come before the CookieSyncManager.getInstance().sync() in
                // applySession, which throws IllegalStateException if no instance was created.
                CookieSyncManager.createInstance(mContext);
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Session cookies are cleared first so the page only ever sees the PHPSESSID set
                // afterwards.
                final Cookie cookie = (Cookie) msg.obj;
                CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
                    @Override
                    public void run() {
                        applySession(cookieManager, cookie);
                    }
                });

                break;

            case 2:
                // Each retry thread posts back here, so requests keep repeating until a message 1
                // arrives.
                NewVersionThread newversion = new NewVersionThread(NewVersionHandler.this);
                newversion.start();
                break;
        }
    }
}
