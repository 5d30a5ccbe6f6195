/*
 * Checks whether a service with the given fully qualified class name is among the running services
 * that ActivityManager reports.
 */
package com.briveto.net.fastdevelop.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Activity / Service 运行状态工具
 */
public class FDActivityManagerUtil {

	/**
	 * 名为 className 的服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE requests the full list, so no match is cut off by a limit.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
