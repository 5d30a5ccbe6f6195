// Stand-in for the Baidu push SDK's PushManager: records that push was started and which tags are set;
// no network, so it never reports a connection.
package com.baidu.android.pushservice;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;

public class PushManager {
	private static boolean started;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}

	public static boolean isConnected(Context context) {
		return false;
	}

	public static void setTags(Context context, List<String> list) {
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}
}
