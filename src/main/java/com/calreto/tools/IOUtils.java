/*
 * Closes several streams while ignoring close errors, and sends a request through NetworkManager,
 * parsing the reply as a JSON object.
 */
package com.calreto.tools;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

public final class IOUtils {

	private static final String TAG = IOUtils.class.getName(); 

	public static void close(Closeable... closables){
		if(closables == null || closables.length == 0) return;
		for (Closeable closable : closables) {
			try {
				// Only IOException is caught, so a null element stops the loop with a
				// NullPointerException.
				closable.close();
			} catch (IOException e) {
				//ignore;
			}
		}
	}

	public static JSONObject sendRequest(Context ctx, String url, String content) {
        NetworkManager nM = new NetworkManager(ctx);
        JSONObject jsonResponse = null;
        try {
            String response;
            synchronized (nM) {
                response = nM.SendAndWaitResponse(content, url);
            }
            jsonResponse = new JSONObject(response);
        } catch (Exception e) {
            // Any failure, including a reply that is not valid JSON, is logged with its stack
            // trace and leaves the result null.
            LogUtils.e(TAG, "Error sending request", e);
        }
        LogUtils.d(TAG, "response string >>> %s", jsonResponse == null ? "" : jsonResponse.toString());
        return jsonResponse;
    }
	
}
