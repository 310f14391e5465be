/*
 * Writes the current time, shifted by configured offsets, into the context field timeFieldName as
 * formatted text. Each call applies only one kind of shift, chosen in this order: a non-zero
 * yearOffset, else a non-zero monthOffset, else the day and time offsets passed to
 * LifeFormat.getDifferentTime. Year and month shifts use Calendar.add and fall back to
 * yyyyMMddHHmmss when no format was set.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.format.LifeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 这是获取当前日期的action
 *  提供的函数有：
 * 1、加减天数
 * 2、加减时间
 * 3、加减月份
 * 4、加减年份
 * 
 * 可以直接放入flow
 *
 */
public class GetDateTimeAction extends LifeAction {

	private String timeFieldName;	// in
	private String timeFormat;		// in
	/**
	 * Ignored, like timeOffset, whenever yearOffset or monthOffset is non-zero.
	 */
	private int dateOffset = 0;		// in
	private int timeOffset = 0;		// in
	private int monthOffset = 0;		// in
	private int yearOffset = 0;			// in
	public String execute(Context context) throws GENEException {
		try {
			if (yearOffset != 0) {
				String format = timeFormat == null ? "yyyyMMddHHmmss" : timeFormat;
				GregorianCalendar calendar = (GregorianCalendar) (Calendar.getInstance());
				// Calendar.add clamps the day where needed, so Feb 29 minus one year gives Feb 28.
				calendar.add(Calendar.YEAR, yearOffset);
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				String time = sdf.format(calendar.getTime());
				context.setDataValue(timeFieldName, time);
			} else if (monthOffset != 0){ 
				String format = timeFormat == null ? "yyyyMMddHHmmss" : timeFormat;
				GregorianCalendar calendar = (GregorianCalendar) (Calendar.getInstance());
				// Month arithmetic clamps in the same way, so Jan 31 plus one month gives the last
				// day of February.
				calendar.add(Calendar.MONTH, monthOffset);
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				String time = sdf.format(calendar.getTime());
				context.setDataValue(timeFieldName, time);
			} else {
				// Days are converted to hours, so a dateOffset of 2 is passed as 48, with
				// timeOffset as the third argument.
				String time = LifeFormat.getDifferentTime(24*dateOffset, 0, timeOffset, timeFormat);
				context.setDataValue(timeFieldName, time);
			}
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}

		return "0";
	}

	/**
	 * Runs a one-year-back lookup with the format yyyy against a fresh Context, without setting
	 * timeFieldName.
	 */
	public static void main(String[] args) {
		GetDateTimeAction gdt = new GetDateTimeAction();
		Context context = new Context();
		gdt.yearOffset = -1;
		gdt.timeFormat = "yyyy";
		try {
			gdt.execute(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTimeFieldName(String timeFieldName) {
		this.timeFieldName = timeFieldName;
	}

	public void setTimeFormat(String timeFormat) {
		// A null format becomes yyyy-MM-dd HH:mm:ss here, so the yyyyMMddHHmmss fallback in
		// execute applies only when this setter is never called.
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

}
