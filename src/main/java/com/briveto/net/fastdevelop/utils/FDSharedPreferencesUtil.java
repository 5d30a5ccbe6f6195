/*
 * Reads and writes string values in named private SharedPreferences files; a missing key reads as
 * an empty string.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具：每个 file 是一个偏好文件，值都按字符串存取
 */
public class FDSharedPreferencesUtil {

	/**
	 * 读取字符串，没有该键时返回 ""
	 */
	public static String get(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 保存字符串（同步写入）
	 */
	public static void save(Context context, String file, String key, String value) {
		// commit writes to disk before it returns, so it blocks the calling thread.
		getEditor(context, file).putString(key, value).commit();
	}

	public static SharedPreferences.Editor getEditor(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
	}
}
