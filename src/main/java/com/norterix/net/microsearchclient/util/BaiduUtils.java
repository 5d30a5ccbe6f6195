/*
 * Keeps a push-binding flag as the text "ok" or "not" in a named preferences file, reads
 * application meta-data from the manifest, and splits tag strings into lists.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度推送服务（push/service/VsunService）的辅助方法
 */
public class BaiduUtils {

	private static final String SP_FILE = "baidu_push";
	private static final String KEY_BIND = "bind_flag";

	/** 推送是否已绑定（setBind 记下的标志）；serviceName 不参与判断 */
	public static boolean hasBind(Context context, String serviceName) {
		// Any stored value other than "ok", including no value at all, counts as not bound.
		return "ok".equals(FDSharedPreferencesUtil.get(context, SP_FILE, KEY_BIND));
	}

	public static void setBind(Context context, boolean flag) {
		FDSharedPreferencesUtil.save(context, SP_FILE, KEY_BIND, flag ? "ok" : "not");
	}

	/** 读取 AndroidManifest 中 application 的 meta-data，没有时为 null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A manifest with no meta-data block gives a null Bundle, which becomes a null result
			// here.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 逗号或空白分隔的标签串转成列表 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (originalText == null) {
			return tags;
		}
		// Splits on runs of commas and whitespace. A leading separator yields an empty first
		// token, which is dropped below, so ", a  b" becomes [a, b].
		for (String tag : originalText.split("[,\\s]+")) {
			if (tag.length() > 0) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
