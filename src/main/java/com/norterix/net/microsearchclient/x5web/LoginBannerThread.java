/*
 * Logs a user in on a background thread by POSTing client_key and user_id as a URL-encoded form,
 * then reports back through a Handler. A 200 response body is read as UTF-8 and parsed as JSON,
 * and its "state" sets message.what: 1 when it equals "10001", otherwise 2. That message is sent
 * only together with the PHPSESSID cookie in obj. Every other outcome the handler sees is an empty
 * what=2. Callers construct the thread and call start().
 */
package com.norterix.net.microsearchclient.x5web;

import android.os.Handler;
import android.os.Message;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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
 * 登录线程
 * 
 */
public class LoginBannerThread extends Thread
{

	/**
	 * Receives the result message, which sendMessage delivers on the Handler's own thread.
	 */
	Handler handler;
	private FDJsonUtil fdJsonUtil;

	String client_key = "";
	String user_id = "";
	InputStream is;
	/**
	 * is and reader are fields so the finally block can close them whichever branch leaves run().
	 */
	BufferedReader reader ;

	public LoginBannerThread(Handler handler, String client_key,
			String user_id)
	{
		super();
		this.handler = handler;
		this.client_key = client_key;
		this.user_id = user_id;
		fdJsonUtil = new FDJsonUtil();
	}

	public void run()
	{
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Interfaces.acquire_user_id);// 准备好http的post请求方法
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 用于存放post的参数，相当于<input type="hidden"
																	// name="" value="">标签
		params.add(new BasicNameValuePair("client_key", "YOUR_CLIENT_KEY"));
		params.add(new BasicNameValuePair("user_id", user_id));
		try
		{
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params);
			httppost.setEntity(urlEntity);
			HttpResponse response = httpClient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity mEntity = response.getEntity();
				is = mEntity.getContent();
				reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer stringBuffer = new StringBuffer();

				// readLine drops line breaks, so a multi-line body is joined into one string
				// before parsing, e.g. "{\n\"state\":\"10001\"}" becomes "{\"state\":\"10001\"}".
				while ((result = reader.readLine()) != null)
				{
					stringBuffer.append(result);
				}
				Message message = new Message();
				if (stringBuffer != null){
					HashMap<?, ?> resultMap = (HashMap<?, ?>) fdJsonUtil
							.parseJson(stringBuffer.toString());
					// The state is compared as the string "10001" with equals called on the
					// literal, so a missing "state" key gives null and falls to what=2 without
					// throwing.
					if ("10001".equals(resultMap.get("state"))){
						message.what = 1;
					} else
					{
						// 返回信息异常
						message.what = 2;
					}
				}

				// Response cookies are read from the client's own cookie store, which needs the
				// AbstractHttpClient cast because the HttpClient interface does not expose it.
				List<Cookie> cookies = ((AbstractHttpClient) httpClient)
						.getCookieStore().getCookies();
				for (Cookie c : cookies)
				{
					if ("PHPSESSID".equals(c.getName()))
					{
						message.obj = c;
						handler.sendMessage(message);
						// the session was handed over; leave without shutting the client down
						return;
					}
				}
				// without the session cookie there is nothing to hand over
				handler.sendEmptyMessage(2);
			}
			else
			{
				handler.sendEmptyMessage(2);
			}
			httpClient.getConnectionManager().shutdown();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{

			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A network failure is reported with the same what=2 as a rejected login.
			handler.sendEmptyMessage(2);
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
				if (reader != null)
					reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		httpClient.getConnectionManager().shutdown();
	}
}
