package com.aldarex.life.credit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current time as epoch milliseconds or as text in a given pattern.
 */
public class TimeUtils {

	public static Long getNowTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * The pattern is a SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss".
	 */
	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
