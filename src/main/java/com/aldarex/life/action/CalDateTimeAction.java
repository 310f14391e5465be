/*
 * Reads a timestamp string from the context, shifts it by configured year, month, or
 * day-and-second offsets, and writes the formatted result back under another context key. All
 * settings arrive through the setters before execute runs, and each call applies only one kind of
 * shift, chosen by a fixed order of precedence.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.format.LifeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p><b>Description: 计算指定时间的延后时间<br>
 */
public class CalDateTimeAction extends LifeAction{

	/**
	 * Context key that receives the shifted, formatted time.
	 */
	private String timeFieldName;//最终输出的时间字段的名称
	private String timeFormat;//有默认值，格式为：yyyyMMddHHmmss
	private int dateOffset = 0;
	/**
	 * Offset in seconds, added after the day offset; for example, 3600 moves the time one hour
	 * later.
	 */
	private int timeOffset = 0;
	private int monthOffset = 0;//有默认值0
	private int yearOffset = 0;//有默认值0
	/**
	 * Context key whose string value is parsed as the starting time.
	 */
	private String calTimeField;
	/**
	 * SimpleDateFormat pattern used to parse that value; it must be set before execute runs.
	 */
	private String calTimePaser ;

	public String execute(Context context) throws GENEException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(calTimePaser);
			Date date = sdf.parse((String) context.get(calTimeField));
			GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
			calendar.setTime(date);
			// A non-zero yearOffset wins and every other offset is ignored. Otherwise a non-zero
			// monthOffset wins. Only when both are zero do dateOffset and timeOffset apply, and
			// then they apply together. Calendar.add clamps the day, so the 31st plus one month
			// lands on the last day of a shorter month.
			if (yearOffset != 0) {
                //年的偏移
                String timeFormat1 = this.timeFormat == null ? "yyyyMMddHHmmss" : this.timeFormat;
                //设置年
                calendar.add(Calendar.YEAR, yearOffset);
                //处理完格式化输出
                SimpleDateFormat sdf1 = new SimpleDateFormat(timeFormat1);
                String outPutTime = sdf1.format(calendar.getTime());
                //  赋值处理完后的时间
                context.setDataValue(timeFieldName, outPutTime);
            } else if (monthOffset != 0) {
                //月的偏移
                String timeFormat1 = this.timeFormat == null ? "yyyyMMddHHmmss" : this.timeFormat;
                //设置月
                calendar.add(Calendar.MONTH, monthOffset);
                //处理完格式化输出
                SimpleDateFormat sdf1 = new SimpleDateFormat(timeFormat1);
                String outPutTime = sdf1.format(calendar.getTime());
                //  赋值处理完后的时间
                context.setDataValue(timeFieldName, outPutTime);
            } else {
                //天、小时偏移
                // the day and second offsets apply to the date parsed from calTimeField
                calendar.add(Calendar.DATE, dateOffset);
                calendar.add(Calendar.SECOND, timeOffset);
                String outPutTime = new SimpleDateFormat(timeFormat == null ? "yyyyMMddHHmmss" : timeFormat).format(calendar.getTime());
                context.setDataValue(timeFieldName, outPutTime);
            }
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		} catch (ParseException e) {
			// A value that does not match calTimePaser is logged and wrapped in GENEException.
			Trace.logError("LifeAction", e.getMessage(), e);
			throw new GENEException(e);
		}
		return "0";
	}

	public void setTimeFieldName(String timeFieldName) {
		this.timeFieldName = timeFieldName;
	}

	public void setTimeFormat(String timeFormat) {
		// execute falls back to yyyyMMddHHmmss only when this setter was never called; calling it
		// with null stores yyyy-MM-dd HH:mm:ss instead.
		this.timeFormat = timeFormat == null ? "yyyy-MM-dd HH:mm:ss" : timeFormat;
	}

	public void setDateOffset(int dateOffset) {
		this.dateOffset = dateOffset;
	}

	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setMonthOffset(int monthOffset) {
		this.monthOffset = monthOffset;
	}

	public void setYearOffset(int yearOffset) {
		this.yearOffset = yearOffset;
	}

	public void setCalTimeField(String calTimeField) {
		this.calTimeField = calTimeField;
	}

	public void setCalTimePaser(String calTimePaser) {
		this.calTimePaser = calTimePaser;
	}

}
