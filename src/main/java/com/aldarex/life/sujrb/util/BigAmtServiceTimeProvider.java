package com.aldarex.life.sujrb.util;

import com.aldarex.life.util.PropertiesFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * 大额支付服务时间: working days (WeekdayUtil) and the daily service hours read from
 * /properties/bigAmtServiceTime.properties (beginTime, endTime as HHmmss). The hours are the same
 * for every bank.
 */
public class BigAmtServiceTimeProvider {

	private static final String PROPERTIES = "/properties/bigAmtServiceTime.properties";

	private final Properties properties = PropertiesFile.getProperties(PROPERTIES);

	/**
	 * date is yyyyMMdd.
	 */
	public boolean isWorkDate(String date, String bankId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setLenient(false);
		try {
			return WeekdayUtil.isWorkDay(sdf.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + date, e);
		}
	}

	/** HHmmss */
	public String getBeginTime(String bankId) {
		return properties.getProperty("beginTime");
	}

	/** HHmmss */
	public String getEndTime(String bankId) {
		return properties.getProperty("endTime");
	}
}
