/*
 * Logs in to the forum backend on a background thread and hands the session cookie back through a
 * Handler. The constructor stores the phone, password and device id. run() posts them, with a
 * client key and type_id, as a URL-encoded form to LOGIN_URL. On HTTP 200 the first cookie from
 * the client's cookie store is sent with message.what 1. Any other status, an empty cookie store
 * or an exception sends nothing, so the receiving handler gets no message at all.
 */
package com.norterix.net.calreto.operationcircle;

import com.norterix.net.microsearchclient.constant.Constant;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description : 登录后台
 */
public class LoginCircleBarThread extends Thread
{
	/**
	 * Built from Constant.HOST when the class loads.
	 */
	public static final String LOGIN_URL = "http://" + Constant.HOST + "/quanba/index.php/forum/article/appLogin";
	Handler handler;
	String phone = "";
	String pwd = "";
	String device_id = "";
	/**
	 * Always sent as "1"; the constructor does not set it.
	 */
	String type_id = "1";

	public LoginCircleBarThread(Handler handler, String phone, String pwd,String device_id)
	{
		this.handler = handler;
		this.phone = phone;
		this.pwd = pwd;
		this.device_id = device_id;
	}

	@Override
	public void run()
	{
		// A new client on each run, so its cookie store holds only cookies from this login
		// response.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(LOGIN_URL);
		Cookie cookie;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", device_id));
		params.add(new BasicNameValuePair("client_key", "YOUR_CLIENT_KEY"));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("type_id", type_id));
		try
		{
			// No charset is passed, so the form uses the entity's default encoding.
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// The cast holds because the client was created as a DefaultHttpClient, which
				// extends AbstractHttpClient.
				AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
				List<Cookie> cookies = abstractHttpClient.getCookieStore().getCookies();
				// only the first cookie is passed on
				for (Iterator iterator = cookies.iterator(); iterator.hasNext();)
				{
					cookie = (Cookie) iterator.next();
					// The Cookie object itself travels in obj and reaches the handler on the
					// Looper it was created with, which carries the result off this worker thread.
					Message message = new Message();
					message.obj = cookie;
					message.what = 1;
					handler.sendMessage(message);
					break;
				}
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
