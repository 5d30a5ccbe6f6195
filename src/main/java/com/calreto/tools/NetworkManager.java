/*
 * Sends a string body as UTF-8 in an HTTP POST through Apache HttpClient, and blocks until the
 * whole response body is read.
 */
package com.calreto.tools;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 同步发送请求体并等待应答
 */
public class NetworkManager {

	private final Context context;

	public NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * 以 POST 方式把 content 发到 url，返回应答内容
	 * @throws Exception 网络错误
	 */
	public String SendAndWaitResponse(String content, String url) throws Exception {
		// Each call builds a new DefaultHttpClient. Network errors propagate to the caller, and
		// the response body is returned whatever the status code.
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(content, HttpUtils.ENC_UTF8));
		HttpResponse resp = new DefaultHttpClient().execute(post);
		return EntityUtils.toString(resp.getEntity(), HttpUtils.ENC_UTF8);
	}
}
