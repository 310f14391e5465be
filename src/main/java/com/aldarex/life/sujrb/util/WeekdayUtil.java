package com.aldarex.life.sujrb.util;

import com.aldarex.life.sujrb.base.PBStandard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工作日计算. A working day is Monday to Friday, corrected by the bank calendar that
 * InitDateInfoAction loads into PBStandard (weekend days that are working days, weekdays that are
 * holidays). Dates are passed as "yyyy-MM-dd".
 */
public class WeekdayUtil {

	/**
	 * Working days after from up to and including to; negative when to lies before from.
	 */
	public static int getWorkDay(String from, String to) {
		Calendar start = parse(from);
		Calendar end = parse(to);
		int sign = 1;
		if (start.after(end)) {
			Calendar c = start;
			start = end;
			end = c;
			sign = -1;
		}
		int days = 0;
		while (start.before(end)) {
			start.add(Calendar.DATE, 1);
			if (isWorkDay(start.getTime())) {
				days++;
			}
		}
		return sign * days;
	}

	/**
	 * true while fewer than days working days have passed from from to to.
	 */
	public static boolean compareWeekday(String from, String to, int days) {
		return getWorkDay(from, to) < days;
	}

	/**
	 * The date days working days before date.
	 */
	public static Date getBeforeWorkDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int n = 0;
		while (n < days) {
			c.add(Calendar.DATE, -1);
			if (isWorkDay(c.getTime())) {
				n++;
			}
		}
		return c.getTime();
	}

	public static boolean isWorkDay(Date date) {
		String day = new SimpleDateFormat("yyyyMMdd").format(date);
		if (listed(PBStandard.getWeekendIsWorkdayList(), day)) {
			return true;
		}
		if (listed(PBStandard.getWorkdayIsHolidayList(), day)) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
	}

	/** The calendar lists may hold yyyyMMdd or yyyy-MM-dd. */
	private static boolean listed(List<String> days, String day) {
		if (days == null) {
			return false;
		}
		for (String d : days) {
			if (d != null && day.equals(d.replace("-", "").trim())) {
				return true;
			}
		}
		return false;
	}

	private static Calendar parse(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + date, e);
		}
		return c;
	}
}
