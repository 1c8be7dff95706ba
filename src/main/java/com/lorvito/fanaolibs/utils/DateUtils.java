/*
 * Turns a time into a relative or absolute label by age: under a minute, whole minutes, whole
 * hours, yesterday, this year or an earlier year.
 */
package com.lorvito.fanaolibs.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示：刚刚、N分钟前、N小时前、昨天、日期
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 服务器的时间（秒）转为显示文字
	 */
	public static String getFormatDate(long seconds) {
		return showTime(new Date(seconds * 1000L));
	}

	public static String showTime(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// Future times give a negative difference and also show "刚刚".
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			// A difference of 150000 ms divides to 2 and gives "2分钟前"; the division truncates.
			return diff / MINUTE + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Anything under 24 hours is shown in hours, even when it falls on the previous calendar
		// day.
		if (diff < 24 * HOUR) {
			return diff / HOUR + "小时前";
		}
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Reached only for times at least 24 hours old; one day is subtracted from now so that the
		// check works across the turn of a year.
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		// Times from an earlier year show only the date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
