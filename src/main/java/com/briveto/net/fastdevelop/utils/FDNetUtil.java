/*
 * Provides a connectivity check and a synchronous form POST over HttpURLConnection that returns
 * the response body as a string. postDataForString blocks, so callers such as FDNetManagement run
 * it off the main thread. It reports any exception as null instead of throwing.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络工具
 */
public class FDNetUtil {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isConn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 以表单 POST 提交 keys/values（按下标一一对应），同步返回响应内容
	 * @param timeout 连接和读取超时（毫秒）
	 * @param charset 编码，null 时为 UTF-8
	 * @return 响应内容；网络错误或状态码不是 200 时返回 null
	 */
	public String postDataForString(Context context, String[] keys, String[] values,
			String url, int timeout, String charset) {
		if (charset == null) {
			charset = "UTF-8";
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// The length of keys drives the loop, so values must be at least as long; a null value
			// is sent as an empty string. For keys {"a","b"} and values {"1", null} the body is
			// a=1&b=.
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (i > 0) {
					body.append('&');
				}
				String value = values[i] == null ? "" : values[i];
				body.append(URLEncoder.encode(keys[i], charset)).append('=')
						.append(URLEncoder.encode(value, charset));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(charset));
			out.close();
			// Any status other than 200, even another 2xx code, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
			in.close();
			// Decodes the body with the charset used for the request, not with one the server
			// declares.
			return buffer.toString(charset);
		} catch (Exception e) {
			Debug.Log("postDataForString " + url + " : " + e);
			return null;
		} finally {
			// Runs on every path, including early returns and exceptions, so the connection is
			// always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
