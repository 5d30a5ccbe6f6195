// Replacement for xUtils 2's RequestParams, written from this app's calls: string and file body parameters,
// sent as a url-encoded form, or as multipart (httpmime) once a file is added.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private String contentType;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** Content type of the request body, in place of the form's own. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** A new body entity on each call, so the same params can be sent again; null when there is nothing to send. */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			if (bodyParams.isEmpty()) {
				return null;
			}
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(bodyParams, UTF_8);
			if (contentType != null) {
				form.setContentType(contentType);
			}
			return form;
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (NameValuePair p : bodyParams) {
			builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
		}
		for (Map.Entry<String, File> f : fileParams.entrySet()) {
			builder.addBinaryBody(f.getKey(), f.getValue(), ContentType.APPLICATION_OCTET_STREAM, f.getValue().getName());
		}
		return builder.build();
	}
}
