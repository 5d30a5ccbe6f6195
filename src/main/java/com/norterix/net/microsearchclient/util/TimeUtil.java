/*
 * Formats and parses millisecond times in the fixed patterns the chat, picker and list screens
 * use. Chat labels are handed to DateUtils and relative times to AppDataUtil. Every format and
 * parse builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.norterix.net.microsearchclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具。参数均为毫秒时间。
 */
public class TimeUtil {

	/** XMPP 消息属性 sendTimes 的格式，由 strToLongTime 解析回毫秒 */
	private static final String SEND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 日期时间选择框（DateTimePickDialogUtil）填入的格式 */
	static final String PICK_TIME_FORMAT = "yyyy年MM月dd日 HH:mm";

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 发送消息时的时间串 */
	public static String getSendTime(long time) {
		return format(SEND_TIME_FORMAT, time);
	}

	/** 把 getSendTime 的时间串转回毫秒；无法解析时取收到的时间 */
	public static long strToLongTime(String time) {
		try {
			// On unparsable text the current time is used, so a bad sendTimes reads as the moment
			// of parsing.
			return new SimpleDateFormat(SEND_TIME_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/** 文件名用的时间串，只有数字 */
	public static String getYYYYTime(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	/** 两条聊天记录之间的时间标签，相隔很近时为 "" */
	public static String compareChatTime(long before, long after) {
		if (DateUtils.isCloseEnough(before, after)) {
			return "";
		}
		// The label uses the second argument, after, not before.
		return DateUtils.getTimestampString(new Date(after));
	}

	/** "刚刚"、"5分钟前"…… */
	public static String getShowTime(long time) {
		return AppDataUtil.getTimeAgo(System.currentTimeMillis(), time);
	}

	public static String getQuestionShowTime(long time) {
		return AppDataUtil.getFormatTime(time);
	}

	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 小时，两位数字 */
	public static String getHour(long time) {
		return format("HH", time);
	}

	public static String getHourAndMin(long time) {
		return format("HH:mm", time);
	}

	public static String getMMdd(long time) {
		return format("MM月dd日", time);
	}

	public static String getCalendarTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 把 "yyyy年MM月dd日 HH:mm" 转成毫秒；无法解析时为 0 */
	public static long LongStrToLongTime(String time) {
		try {
			return new SimpleDateFormat(PICK_TIME_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			// Returning 0 lets callers such as the picker test for failure with init > 0.
			return 0;
		}
	}

	/** 周岁；没有生日时为 0 */
	public static int getAge(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts one when this year's birthday has not come yet: born on the 20th of a month
		// and checked on the 19th of that month, the age is the year difference minus one.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
