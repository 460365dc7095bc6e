/*
 * Converts a minute count into Chinese hour and minute text, and labels a yyyy-MM-dd date relative
 * to today as today, tomorrow, the day after, or a weekday marked as this week or next week.
 * compareDate tests day offsets through dayBefore and compares week numbers through getWeekOfYear,
 * with Monday as the first day of the week.
 */
package com.wx.elekta.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * 用于格式化时间显示
	 * 
	 * @param time
	 *            时长 -单位：分钟
	 */
	public static String formatDate(int time) {
		// Values under 60 come back as minutes unchanged, negatives included; 120 gives 2小时 and
		// 135 gives 2小时15分钟.
		if (time < 60) {
			return time + "分钟";
		} else {
			if ((time % 60) == 0) {
				return (time / 60) + "小时";
			} else {
				return (time / 60) + "小时" + (time % 60) + "分钟";
			}
		}
	}

	/**
	 * 用于获取当前时间与所传时间的关系
	 */
	public static String compareDate(String date) {
		DateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		if (sp.format(new Date()).equals(date)) {
			return "今天";
		} else if (sp.format(new Date()).equals(dayBefore(date, 1))) {// 如果date是当前时间的下一天，则相差1天
			return "明天";
		} else if (sp.format(new Date()).equals(dayBefore(date, 2))) {// 如果date是当前时间的下下一天，则相差2天
			return "后天";
		} else if (getWeekOfYear(new Date()) == getWeekOfYear(date)) {
			return "本周" + getWeekdayName(date);
		} else if (getWeekOfYear(date) - 1 == getWeekOfYear(new Date())) {
			return "下周" + getWeekdayName(date);
		} else {
			return "周" + getWeekdayName(date);
		}
	}

	/**
	 * 用于获取所传日期之前days天的那一天
	 * 
	 * @param date
	 *            格式为yyyy-MM-dd的日期
	 * @param days
	 *            往前推的天数
	 */
	private static String dayBefore(String date, int days) {
		DateFormat dp = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(date.split("-")[0]));
		c.set(Calendar.MONTH, Integer.parseInt(date.split("-")[1]) - 1);
		// The day field may drop to zero or below; the lenient default Calendar rolls that into
		// the previous month, so day 01 minus 1 becomes the last day of the prior month.
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.split("-")[2]) - days);
		return dp.format(c.getTime());
	}

	// 获取所给日期属于一年中的第几周
	private static int getWeekOfYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	// 获取所传时间属于一年中的第几周
	private static int getWeekOfYear(String date) {
		String[] dates = date.split("-");
		// Only year, month and day are set, so the current time of day is kept; Calendar months
		// are zero-based, hence the minus one.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 获取所传日期是周几
	 * 
	 * @param date
	 *            格式为yyyy-MM-dd的日期
	 */
	private static String getWeekdayName(String date) {
		String[] weeksName = { "日", "一", "二", "三", "四", "五", "六" };
		String[] dates = date.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes from 日;
		// the first-day-of-week setting does not change it.
		return weeksName[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
