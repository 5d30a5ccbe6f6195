/*
 * Formats epoch times as short date strings and estimates an age from a birth time given as epoch
 * seconds or as a yyyy-MM-dd string. Age is elapsed milliseconds divided by 31536000000, the
 * length of 365 days, so leap days are ignored. Bad numeric input makes the number-based methods
 * return the string 0.
 */
package com.calreto.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期操作工具类.
 *
 */
public class DateUtil {
	private static final SimpleDateFormat REFRESH_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

	public static String getRefreshTime() {
		return REFRESH_DATE_FORMAT.format(System.currentTimeMillis());
	}

	/**
	 * 
	 * 根据时间长计算年龄（以秒）
	 * 
	 * @param second  出生日期
	 * 
	 * @return 年龄
	 */
	public static String getAgeBySecond(String second) {
		Calendar calendar = Calendar.getInstance();
		long curr = System.currentTimeMillis();
		try {
			long sec = Long.valueOf(second);
			calendar.setTimeInMillis(sec * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		long poor = curr - calendar.getTimeInMillis();
		// Example: a birth time 400 days ago gives 34560000000 ms, and 34560000000 / 31536000000
		// truncates to 1.
		return (int) (poor / 31536000000L) + "";
	}
	/**
	 * 根据日期字符串计算年龄
	 * @param data
	 * @return
	 */
	public static String getAgeByData(String data) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Date mDate = new Date();
        try {
			// If parsing fails, mDate keeps the current time, so the age comes out as 0.
			mDate = df.parse(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        long time = System.currentTimeMillis();
        int age =(int) ((time - mDate.getTime())/31536000000L);//一年31536000000毫秒
        return age + "";
	}
	
	/**
	 * 
	 * 将毫秒时间转换为"M月d日  H:m"格式的日期字符串
	 * 
	 * @param time  毫秒时间
	 * 
	 * @return 日期字符串
	 */
	public static String getDateByTimeMillis(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			long sec = Long.valueOf(time);
			calendar.setTimeInMillis(sec);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
		int resultMonth = calendar.get(Calendar.MONTH)+1;
		int resultDay = calendar.get(Calendar.DAY_OF_MONTH);
		int resultHour = calendar.get(Calendar.HOUR_OF_DAY);
		int resultMinutes = calendar.get(Calendar.MINUTE);
		// Fields are not zero-padded, so a time of 9:05 prints as 9:5.
		return resultMonth+"月"+resultDay+"日"+"  "+resultHour+":"+resultMinutes;
	}
	
	public static String getDateByMessageListItem(String time){
		
		SimpleDateFormat fm;
		try {
			long sec = Long.valueOf(time);
			Date date = new Date(sec);
	        // The pattern uses a full-width colon and zero-padded fields, unlike
	        // getDateByTimeMillis.
	        fm = new SimpleDateFormat("MM月dd日 HH：mm");
	        return fm.format(date);
		} catch (Exception e) {
		  e.printStackTrace();
		  return "0";
		}
	}

	/**
	 * 将毫秒时间转换为"yyyy-MM-dd HH:mm"格式的日期字符串
	 */
	public static String getMillon(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
