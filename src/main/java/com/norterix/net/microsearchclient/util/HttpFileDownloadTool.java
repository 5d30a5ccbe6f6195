/*
 * Streams an HTTP response body to a local file in 1 KB chunks. In the finally block the input
 * stream is closed quietly and the connection is disconnected, whatever the outcome. Any
 * exception, including a bad URL or an HTTP error status, makes downLoadFile return an empty
 * string.
 */
package com.norterix.net.microsearchclient.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into CalreTo/ptt on external storage and returns the local path.
 */
public class HttpFileDownloadTool {

    private static String path = Environment.getExternalStorageDirectory()
            .getPath() + "/" + "CalreTo" + "/ptt/";

    /**
     * 根据文件地址进行文件下载
     *
     * @param httpUrl 文件地址
     * @return 下载到本地的文件地址
     */
    public static String downLoadFile(String httpUrl) {


        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // The connection and its stream are opened before the local file is checked, so even a
            // file already on disk costs a request.
            URL url = new URL(httpUrl);
            conn =
                    (HttpURLConnection) url.openConnection();
            in = conn.getInputStream();

            // fileName keeps the leading slash: a URL ending in /v1.amr gives "/v1.amr", so the
            // returned path has a doubled separator before the name. Any query string is kept in
            // the name.
            String fileName = httpUrl.substring(httpUrl.lastIndexOf("/"), httpUrl.length());


            File file = new File(path + fileName);
            // An existing file is reused without downloading again; an incomplete copy is
            // removed when its download fails.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                boolean complete = false;
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, len);
                    }
                    complete = true;
                } finally {
                    closeQuietly(fileOutputStream);
                    if (!complete) {
                        file.delete();
                    }
                }
            }
            return path + fileName;

        } catch (Exception error) {
            error.printStackTrace();
            try {
                return "";
            } catch (Exception ignored) {
                return "";
            }
        } finally {
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is ignored and a close failure is swallowed, so cleanup in finally cannot replace
        // the result being returned.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
