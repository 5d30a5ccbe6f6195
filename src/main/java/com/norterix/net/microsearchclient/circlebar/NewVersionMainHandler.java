/*
 * Handles the same cookie handoff as NewVersionHandler but drives CircleBarMainActivity instead of
 * a WebView. Message 1 stores the session cookie as PHPSESSID for the host root and then switches
 * the activity to item 1. Message 2 starts another NewVersionThread. The static
 * CircleBarMainActivity.isFinish is cleared when a retry starts and set only after a cookie has
 * been stored.
 */
package com.norterix.net.microsearchclient.circlebar;

import com.norterix.net.microsearchclient.constant.Constant;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.cookie.Cookie;

public class NewVersionMainHandler extends Handler {
    private final CircleBarMainActivity mContext;

    public NewVersionMainHandler(CircleBarMainActivity context) {
        super();
        mContext = context;
    }


    @Override
    public void handleMessage(Message msg) {


        switch (msg.what) {
            case 1:
                if (msg != null) {
                    Log.i("test", msg.toString());
                }
                // Must run before storeSession calls CookieSyncManager.getInstance(), which throws
                // if no instance exists.
                CookieSyncManager.createInstance(mContext);
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                final Cookie cookie = (Cookie) msg.obj;
                CookieLoginHandler.removeSessionCookies(cookieManager, new Runnable() {
                    @Override
                    public void run() {
                        storeSession(cookieManager, cookie);
                    }
                });
                break;
            case 2:
                // The retry reports to a fresh handler; the no-argument Handler constructor binds
                // it to the looper of the thread running this method, so replies arrive on the
                // same looper.
                NewVersionThread newversion = new NewVersionThread(new NewVersionMainHandler(mContext));
                newversion.start();
                CircleBarMainActivity.isFinish = false;
                break;
            default:
                break;
        }
    }

    /**
     * Switches the activity only after the cookie has been written and synced, then sets the flag.
     */
    private void storeSession(CookieManager cookieManager, Cookie cookie) {
        String cookieString = "PHPSESSID=" + cookie.getValue();
        cookieManager.setCookie("http://" + Constant.HOST + "/", cookieString);

        CookieSyncManager.getInstance().sync();
        mContext.selectItem(1);
        CircleBarMainActivity.isFinish = true;
    }
}
