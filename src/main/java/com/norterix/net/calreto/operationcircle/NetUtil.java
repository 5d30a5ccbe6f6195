/*
 * Writes a multipart/form-data body to a stream and reads back the text reply. Callers call
 * writeStringParams, then writeFileParams, then paramsEnd once, because only paramsEnd writes the
 * closing delimiter and flushes. Each part opens with "--" plus the boundary and ends with a line
 * break. readString drains a response stream into one UTF-8 string.
 */
package com.norterix.net.calreto.operationcircle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 建圈/改圈的 multipart 请求体：调用方把 Content-Type 设成 boundary=--my_boundary--，
 * 依次写文字参数、文件参数和结尾
 */
public class NetUtil {
	/**
	 * This must match the boundary the caller puts in the Content-Type header, or the server
	 * cannot split the parts.
	 */
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	public static void writeStringParams(Map<String, String> textParams, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, String> e : textParams.entrySet()) {
			ds.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey() + "\""
					+ LINE_END + LINE_END).getBytes("UTF-8"));
			ds.write((e.getValue() + LINE_END).getBytes("UTF-8"));
		}
	}

	public static void writeFileParams(Map<String, File> fileParams, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			// Every file part is labelled image/jpeg whatever the file holds, and it uses the
			// file's own name as filename.
			ds.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END + "Content-Type: image/jpeg" + LINE_END
					+ LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					ds.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			ds.write(LINE_END.getBytes("UTF-8"));
		}
	}

	public static void paramsEnd(DataOutputStream ds) throws IOException {
		// The closing delimiter is the boundary with "--" on both sides, giving
		// "----my_boundary----" followed by CRLF.
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
		ds.flush();
	}

	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// The stream is closed here once it reports end of data, so callers must not read it
		// afterwards.
		is.close();
		return out.toString("UTF-8");
	}
}
