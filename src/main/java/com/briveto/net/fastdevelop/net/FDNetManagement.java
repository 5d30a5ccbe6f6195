/*
 * Runs one form POST per call on a new thread and reports to the caller's Handler: START first,
 * then SUCCESS with the result or FAILURE with null. getJson also parses the body into a HashMap
 * through FDJsonUtil, and treats parse errors and non-object JSON as failure. An optional spinner
 * dialog is created on the calling thread before the worker starts. The worker posts its dismissal
 * to the main looper before sending the result message.
 */
package com.briveto.net.fastdevelop.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDNetUtil;

import java.util.HashMap;

/***********************************************************
 * Class_Name    : FDNetManagement
 * @Description  : 网络请求：在子线程以表单 POST 提交 keys/values，结果发给 Handler
 *                 what 2001：开始；2002：成功（obj 为结果）；2003：失败（obj 为 null）
 **********************************************************/
public class FDNetManagement {

	public static final int START = 2001;
	public static final int SUCCESS = 2002;
	public static final int FAILURE = 2003;

	/**
	 * Passed to FDNetUtil for each request, and checked by showDialog to decide whether a dialog
	 * can be shown.
	 */
	protected final Context context;
	/**
	 * 连接和读取超时（毫秒）
	 */
	private int connectionTime = 20 * 1000;

	protected FDNetManagement(Context context) {
		this.context = context;
	}

	public static FDNetManagement getNetManagement(Context context) {
		return new FDNetManagement(context);
	}

	public void setConnectionTime(int connectionTime) {
		this.connectionTime = connectionTime;
	}

	/**
	 * 请求 JSON，成功时 obj 为 HashMap&lt;String, Object&gt;（见 FDJsonUtil）
	 * @param progressText 等待对话框文字，null 或 "" 时不显示
	 */
	public void getJson(Handler handler, String[] keys, String[] values, String url,
			String progressText) {
		request(handler, keys, values, url, progressText, true);
	}

	/**
	 * 请求字符串，成功时 obj 为响应内容 String
	 */
	public void getString(Handler handler, String[] keys, String[] values, String url,
			String progressText) {
		request(handler, keys, values, url, progressText, false);
	}

	private void request(final Handler handler, final String[] keys, final String[] values,
			final String url, String progressText, final boolean json) {
		// The dialog is created here, on the caller's thread, before the worker thread exists.
		final Dialog dialog = showDialog(progressText);
		if (handler != null) {
			handler.sendEmptyMessage(START);
		}
		new Thread() {
			@Override
			public void run() {
				Object result = new FDNetUtil().postDataForString(context, keys, values, url,
						connectionTime, null);
				// A null body from FDNetUtil skips parsing and ends as FAILURE.
				if (result != null && json) {
					try {
						result = new FDJsonUtil().parseJson((String) result);
					} catch (Exception e) {
						result = null;
					}
					// A JSON array or scalar such as [1,2] parses without error but is not a
					// HashMap, so it is reported as FAILURE as well.
					if (!(result instanceof HashMap)) {
						result = null;
					}
				}
				if (dialog != null) {
					// Dialogs are handled on the UI thread, so dismissal is posted to the main
					// looper; isShowing skips a dialog that is already gone.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
				if (handler != null) {
					// what is SUCCESS exactly when result is non-null, so handlers can rely on obj
					// being non-null for SUCCESS.
					handler.sendMessage(handler.obtainMessage(result != null ? SUCCESS : FAILURE, result));
				}
			}
		}.start();
	}

	/**
	 * 只有在 Activity 中才能显示对话框
	 */
	private Dialog showDialog(String progressText) {
		// Returns no dialog when the text is null or empty, when the context is not an Activity,
		// or when the Activity is finishing.
		if (progressText == null || "".equals(progressText) || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return null;
		}
		// Type 1 with no buttons and no listener gives a plain spinner.
		return FDDialogUtil.create(context, progressText, null, null, null, 1);
	}
}
