/*
 * Static helpers that turn millisecond timestamps into display text, either as clock time relative
 * to today's midnight or as a Chinese "how long ago" phrase, plus a GMT-string parser and a
 * mobile-number pattern check. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.fenlero.campus.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateFormat {

	/**
	 * 将格林威治时间转换成时间长整型
	 * 
	 * @param GMT
	 * @return
	 * @throws ParseException
	 */
	public static long getLongByGMT(String GMT) throws ParseException {
		// The English locale keeps day and month names parseable whatever the device language is;
		// a string that does not fit this pattern throws ParseException.
		SimpleDateFormat format = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		return format.parse(GMT).getTime();
	}

	// 按距今天的天数显示时间：今天、昨天、前天或月-日
	public static String displayTime(long originalTime) {
		final SimpleDateFormat date_time_format = new SimpleDateFormat(
				"MM-dd HH:mm:ss");
		final SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");

		long millis = System.currentTimeMillis();
		// The boundary is the last midnight in the device's time zone.
		millis = millis - (millis + TimeZone.getDefault().getOffset(millis)) % DateUtils.DAY_IN_MILLIS; // 当天0点

		// Seconds from the original time up to midnight. Anything from midnight on, future times
		// included, gives 0 or less. For example, 20:00 yesterday gives 14400, which falls in the
		// yesterday branch.
		long sub_millis = (millis - originalTime) / DateUtils.SECOND_IN_MILLIS;// 时间间隔。

		String time = "";
		if (sub_millis <= 0) {// 今天
			time = time_format.format(originalTime);
		} else if (sub_millis > 0 && sub_millis <= DateUtils.DAY_IN_MILLIS
				/ DateUtils.SECOND_IN_MILLIS) {// 昨天
			time = "昨天" + time_format.format(originalTime);
		} else if (sub_millis > DateUtils.DAY_IN_MILLIS
				/ DateUtils.SECOND_IN_MILLIS
				&& sub_millis <= DateUtils.DAY_IN_MILLIS * 2
						/ DateUtils.SECOND_IN_MILLIS) {// 前天
			time = "前天" + time_format.format(originalTime);
		} else {
			time = date_time_format.format(originalTime);
		}

		return time;
	}

	/**
	 * 将时间戳格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNormalTime(long value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(value));
	}
	
	/**
	 * 将时间戳转为代表"距现在多久之前"的字符串
	 * 
	 * @param timeStr
	 *            时间戳
	 * @return
	 */
	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - t;
		// Seconds use integer division, but minutes, hours and days divide by a float and round
		// up. For example, 90000 ms gives second 90 and minute 2.
		long second = (long) Math.ceil(time / 1000);// 秒前
		// The branches below test day, hour, minute and second in turn, and the first unit whose
		// count is at least 2 is used; the 90000 ms case therefore ends in the minute branch as
		// "2分钟前".
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		// Past about a day, the day count is bucketed: up to 30 shows the number, then come month
		// and year buckets, and more than four years gives "很久".
		if (day - 1 > 0) {
			if (day > 365 * 4) {
				sb.append("很久");
			} else if (day > 365 * 3) {
				sb.append("三年");
			} else if (day > 365 * 2) {
				sb.append("两年");
			} else if (day > 365) {
				sb.append("一年");
			} else if (day > 180) {
				sb.append("半年");
			} else if (day > 150) {
				sb.append("五个月");
			} else if (day > 120) {
				sb.append("四个月");
			} else if (day > 90) {
				sb.append("三个月");
			} else if (day > 60) {
				sb.append("两个月");
			} else if (day > 30) {
				sb.append("上个月");
			} else {
				sb.append(day + "天");
			}
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (second - 1 > 0) {
			if (second == 60) {
				sb.append("1分钟");
			} else {
				sb.append(second + "秒");
			}
		} else {
			// Fewer than two seconds, or a timestamp in the future, gives "刚刚", the only result
			// without the "前" suffix.
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}
	
	
	/**
	 * @功能:验证手机号码
	 * @input 输入手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts eleven digits: 13 plus any digit, 15 plus a digit other than 4, or 180 or
		// 185–189, followed by eight more digits.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		   Matcher m = p.matcher(mobiles);
		   System.out.println(m.matches()+"---");
		   return m.matches();
	}
}
