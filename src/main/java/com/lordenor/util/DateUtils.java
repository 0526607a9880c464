package com.lordenor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * The "last refresh" text: how long before now the list was last refreshed. A last time of 0
	 * (never refreshed) gives "刚刚".
	 */
	public static String getCustomDateType(long last, long now) {
		if (last == 0) {
			return "刚刚";
		}
		return relative(last, now, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A row's time. The server sends pubtime as "yyyy-MM-dd HH:mm:ss"; anything that does not
	 * parse is shown as it came.
	 */
	public static String getCustomDateType2(String pubtime, long now) {
		if (pubtime == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(pubtime.trim());
			return relative(date.getTime(), now, "yyyy-MM-dd");
		} catch (ParseException e) {
			return pubtime;
		}
	}

	/**
	 * "刚刚" under a minute (or in the future), "N分钟前" under an hour, "N小时前" under a day,
	 * else the date in the given pattern.
	 */
	private static String relative(long time, long now, String pattern) {
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
