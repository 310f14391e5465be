package com.aldarex.life.sujrb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 营业时间检查 against the days and hours of a service time provider.
 */
public class ServiceTimeChecker {

	private final BigAmtServiceTimeProvider provider;

	public ServiceTimeChecker(BigAmtServiceTimeProvider provider) {
		this.provider = provider;
	}

	/**
	 * date is yyyyMMdd (longer values are cut to it).
	 */
	public boolean isWorkDate(String date, String bankId) {
		return provider.isWorkDate(date.substring(0, 8), bankId);
	}

	/**
	 * time is yyyyMMddHHmmss; true on a working day between the begin and end time, both included.
	 */
	public boolean isWorkTime(String time, String bankId) {
		if (!isWorkDate(time, bankId)) {
			return false;
		}
		String hms = time.substring(8, 14);
		return hms.compareTo(provider.getBeginTime(bankId)) >= 0
				&& hms.compareTo(provider.getEndTime(bankId)) <= 0;
	}

	/**
	 * The next date (yyyyMMdd) the service opens after time: the same day when it is a working day
	 * and the service has not opened yet, else the next working day.
	 */
	public String getNextWorkDate(String time, String bankId) {
		String day = time.substring(0, 8);
		if (time.length() >= 14 && isWorkDate(day, bankId)
				&& time.substring(8, 14).compareTo(provider.getBeginTime(bankId)) < 0) {
			return day;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(day));
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + day, e);
		}
		do {
			c.add(Calendar.DATE, 1);
			day = sdf.format(c.getTime());
		} while (!isWorkDate(day, bankId));
		return day;
	}
}
