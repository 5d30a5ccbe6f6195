/*
 * Uses the external storage root when it is mounted, and falls back to the app's private files
 * directory otherwise.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 文件工具
 */
public class FDFileUtil {

	/**
	 * 存储根目录：有 SD 卡时为 SD 卡根目录，否则为应用的 files 目录
	 */
	public static String getRootPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}
}
