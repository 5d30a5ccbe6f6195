/*
 * Sends one POST to the setNewVersion endpoint on its own thread and reports the outcome to the
 * given Handler. On an HTTP 200 reply the body is read as UTF-8 and parsed as JSON, and its
 * "state" picks message 1 ("10001") or message 2. The message is sent only together with the first
 * cookie in the client's cookie store. Any other outcome (non-200 status, no cookies, an
 * IOException) ends in the finally block: it closes the streams, shuts the client down and posts
 * message 2 ten seconds later. Both handlers shown answer message 2 by starting a new thread.
 */
package com.norterix.net.microsearchclient.circlebar;

import com.norterix.net.microsearchclient.constant.Constant;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 请求新版本接口，并把取得的会话cookie交给handler
 *
 */
public class NewVersionThread extends Thread {
    /**
     * Posted with no body or parameters.
     */
    public static final String SETNEWVERSION = "http://" + Constant.HOST + "/quanba/index.php/forum/article/setNewVersion";

    /**
     * Gets either the immediate result message or the delayed retry, never both, because the retry
     * depends on notified.
     */
    Handler handler;

    /**
     * Kept as fields so the finally block can close them; both stay null when the status is not
     * 200.
     */
    InputStream is;
    BufferedReader reader;
    private final FDJsonUtil fdJsonUtil;

    public NewVersionThread(Handler handler) {
        super();
        this.handler = handler;
        fdJsonUtil = new FDJsonUtil();
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        // Set only just before the result message is sent; if false when finally runs, a retry is
        // posted.
        boolean notified = false;

        HttpPost post = new HttpPost(SETNEWVERSION);
        try {
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity mEntity = response.getEntity();
                is = mEntity.getContent();
                reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String str = null;
                StringBuffer stringBuffer = new StringBuffer();
                // readLine drops line terminators, so the lines are joined with no separators
                // before parsing.
                while ((str = reader.readLine()) != null) {
                    stringBuffer.append(str);
                }

                Message message = new Message();
                if (stringBuffer != null) {
                    Log.i("test", stringBuffer.toString());
                    HashMap<String, Object> map = (HashMap<String, Object>) fdJsonUtil
                            .parseJson(stringBuffer.toString());

                    // Only the String "10001" counts; a missing key (null) or any other value
                    // gives message 2.
                    if ("10001".equals(map.get("state"))) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }
                }

                // The DefaultHttpClient keeps cookies from the reply's Set-Cookie headers in its
                // own store, read here.
                AbstractHttpClient httpClient = (AbstractHttpClient) client;
                CookieStore cookieStore = httpClient.getCookieStore();
                List<Cookie> cookies = cookieStore.getCookies();

                // 拿到cookie时把cookie交给handler
                for (Cookie cookie : cookies) {
                    // Only the first cookie is sent; with no cookies the finally block asks the
                    // handler to retry 10 seconds later.
                    message.obj = cookie;
                    notified = true;
                    handler.sendMessage(message);
                    // Returning skips the shutdown below, but finally still runs; notified keeps
                    // it from posting a retry.
                    return;
                }
            }
            client.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            if (!notified) {
                Message message = new Message();
                message.what = 2;
                // sendMessageDelayed counts milliseconds, so 10 * 1000 is ten seconds.
                handler.sendMessageDelayed(message, 10 * 1000);
            }
        }
    }

}
