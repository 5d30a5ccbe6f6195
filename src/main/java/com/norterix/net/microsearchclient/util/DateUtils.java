/*
 * Decides when a chat row needs a time label, and formats that label by how far back the date
 * lies.
 */
package com.norterix.net.microsearchclient.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天列表的时间标签
 */
public class DateUtils {

	/** 两条消息相隔不到 5 分钟时不再显示时间 */
	private static final long CLOSE_ENOUGH_MS = 5 * 60 * 1000;

	public static boolean isCloseEnough(long time1, long time2) {
		// Strict less-than: a gap of 299999 ms counts as close, and exactly 300000 ms does not.
		// The order of the two times does not matter.
		return Math.abs(time1 - time2) < CLOSE_ENOUGH_MS;
	}

	/**
	 * 今天显示 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM月dd日 HH:mm"，更早 "yyyy年MM月dd日 HH:mm"
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		// Year is compared first, so a message from the last evening of the previous year gets the
		// full pattern, not "昨天".
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy年MM月dd日 HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
			pattern = "昨天 HH:mm";
		} else {
			pattern = "MM月dd日 HH:mm";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
