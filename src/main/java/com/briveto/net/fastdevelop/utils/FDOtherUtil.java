/*
 * Returns a device identifier that is generated once as a random UUID and stored in a preferences
 * file. Later calls and app restarts therefore get the same value.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 其他工具
 */
public class FDOtherUtil {

	private static final String FILE = "FDOtherUtil";
	private static final String KEY_UUID = "uuid";

	/**
	 * 设备标识（作为请求参数 device_id）：第一次调用时生成，之后一直使用同一个
	 */
	public static synchronized String getUUID(Context context) {
		String uuid = FDSharedPreferencesUtil.get(context, FILE, KEY_UUID);
		// An empty string means nothing was stored yet; synchronized stops two concurrent first
		// calls from storing different ids.
		if ("".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			FDSharedPreferencesUtil.save(context, FILE, KEY_UUID, uuid);
		}
		return uuid;
	}
}
