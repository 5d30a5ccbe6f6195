/*
 * Sends a URL-encoded form POST built from alternating key and value arguments and returns the
 * response body as a UTF-8 string. A new client is made for each call, and network and encoding
 * errors pass to the caller. An empty or null URL returns null without sending anything.
 */
package com.calreto.tools;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求封装
 */
public final class HttpUtils {

	public static final String ENC_UTF8 = "utf-8"; 

	/**
	 * 以POST方式发起HTTP请求
	 * @param url 请求地址
	 * @param params 请求参数（键值对）
	 * @return 发起请求返回结果
	 * @throws Exception 网络错误
	 */
	public static String post(String url, Object... params) throws Exception{
		if(!TextUtils.isEmpty(url)){
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			ArrayList<NameValuePair> paramArr = new ArrayList<NameValuePair>();
			// Arguments are read in pairs, and an odd last key gets an empty value, so a, 1, b
			// sends a=1 and an empty b. Each argument is turned into text with toString, so a null
			// argument throws.
			for(int idx = 0; idx < params.length; idx+=2){
				if(idx+1 >= params.length){
					paramArr.add(new BasicNameValuePair(params[idx].toString(), ""));
					break;
				}
				paramArr.add(new BasicNameValuePair(params[idx].toString(), params[idx+1].toString()));
			}
			httppost.setEntity(new UrlEncodedFormEntity(paramArr, ENC_UTF8));
			//receive this post response
			HttpResponse resp = httpclient.execute(httppost);  
			//get this response body
			return EntityUtils.toString(resp.getEntity(), ENC_UTF8);
		}
		return null;
	}

}
