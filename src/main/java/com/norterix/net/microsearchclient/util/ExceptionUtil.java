/*
 * Logs an exception with its stack trace under a fixed tag.
 */
package com.norterix.net.microsearchclient.util;

import android.util.Log;

public class ExceptionUtil {

	/** 记录异常，不再抛出 */
	public static void handleException(Exception e) {
		// String.valueOf turns a null message into the text "null".
		Log.e("ExceptionUtil", String.valueOf(e.getMessage()), e);
	}
}
