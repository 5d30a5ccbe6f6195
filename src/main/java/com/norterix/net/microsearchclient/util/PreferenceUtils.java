/*
 * Three typed read helpers on the default preferences file, each returning the caller's default
 * when the key is missing.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取应用默认的 SharedPreferences
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		// A key stored with another type makes SharedPreferences throw ClassCastException instead
		// of returning the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}
}
