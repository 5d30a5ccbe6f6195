// Replacement for okhttputils 2.x's FileCallBack, written from this app's calls: saves the response body to
// destFileDir/destFileName, reporting progress through inProgress on the main thread.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws Exception {
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		final long total = response.body().contentLength();
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			long sum = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				sum += n;
				final float progress = total > 0 ? sum * 1.0f / total : 0;
				OkHttpUtils.runOnMain(new Runnable() {
					public void run() {
						inProgress(progress, total);
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
