/*
 * Sends one multipart form POST with UTF-8 text fields and file parts, and returns the response
 * body as text. Every failure, including a non-200 status, comes back as an empty string rather
 * than an exception.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 表单加文件的 multipart POST（发布动态、修改头像、预约医生），阻塞，须在子线程调用
 */
public class HttpFileUpTool {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * @param params 文本字段
	 * @param files 要上传的文件；每个文件都放在 fileFieldName 字段下（如 "pic[]"、"head"）
	 * @param fileContentType 文件的类型，"" 为 application/octet-stream
	 * @return 服务器返回的内容；失败时为 ""
	 */
	public String postMulti(Context context, String url, Map<String, String> params,
			Map<String, File> files, String fileFieldName, String fileContentType) {
		try {
			// Browser-compatible mode writes only the name and filename headers for each part,
			// encoded with the UTF-8 charset set here.
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
			ContentType text = ContentType.create("text/plain", UTF_8);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.addTextBody(entry.getKey(),
							entry.getValue() == null ? "" : entry.getValue(), text);
				}
			}
			ContentType fileType = TextUtils.isEmpty(fileContentType) ? ContentType.DEFAULT_BINARY
					: ContentType.create(fileContentType);
			if (files != null) {
				// Only the map's values are used and its keys are ignored, so every file goes
				// under fileFieldName with its own file name.
				for (File file : files.values()) {
					builder.addBinaryBody(fileFieldName, file, fileType, file.getName());
				}
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200 falls through to the empty-string return without reading
			// the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
