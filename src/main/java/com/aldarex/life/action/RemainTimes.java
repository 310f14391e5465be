/*
 * Works out how many runs of a recurring transfer are still due, from the next run date to the end
 * date, both given as yyyyMMdd strings. execute picks a counting method by the cycle code: 0 is
 * daily, 1 weekly and 2 monthly. It then lowers the count to the number of whole payments the
 * limit amount allows, and to executeTime, whenever either is present. The result is stored as a
 * string in the field named by remainTimesField. The daily and weekly counts both rest on
 * getTotal, the gap in days between the two dates.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Description: 自动转账计算未执行次数的Action</p>
 */
public class RemainTimes extends LifeAction {

	private String cycleField = null;

	private String monthDayField = null;

	private String weekDayField = null;

	private String endDateField = null;

	private String nextDateField = null;

	private String remainTimesField = null;

	private String limitAMTField = null;

	private String executeTimeField = null;

	private String AMTField = null;

	/* (non-Javadoc)
	 * @see com.aldarex.gene.flow.GENEAction#execute(com.aldarex.gene.core.Context)
	 */
	@Override
	public String execute(Context context) throws GENEException {
		String remainTimes = null;
		try {
			String cycle = (String) context.getDataValue(cycleField);
			String monthDay = (String) context.getDataValue(monthDayField);
			String weekDay = (String) context.getDataValue(weekDayField);
			String nextDate = (String) context.getDataValue(nextDateField);
			String endDate = (String) context.getDataValue(endDateField);
			String limitAMT = (String) context.getDataValue(limitAMTField);
			String executeTime = (String) context.getDataValue(executeTimeField);
			String AMT = (String) context.getDataValue(AMTField);
			
			// A code other than 0, 1 or 2 ends in an exception, and so does a null or non-numeric
			// cycle, through parseInt.
			switch (Integer.parseInt(cycle)) {
			case 0:
				// 按天
				remainTimes = getTimeByDay(nextDate, endDate);
				break;
			case 1:
				// 按周
				remainTimes = getTimeByWeek(nextDate, endDate);
				break;
			case 2:
				// 按月
				remainTimes = getTimeByMonth(nextDate, endDate, monthDay);
				break;
			default:
				//其他格式
				Trace.logDebug("LifeAction", "计算未执行次数出错");
				throw new TranFailException("GENEException");
			}
			// 如果以上计算得到的次数大于限制金额的次数，则用限制金额的次数
			// 金额/金额=次数
			DecimalFormat fm = new DecimalFormat("#");
			// The "#" pattern with rounding DOWN keeps only the whole part. A limit of 1000 and an
			// amount of 300 give 3.33, which is formatted as "3".
			fm.setRoundingMode(RoundingMode.DOWN);
			String timesByLimitAMT = null;
			// The assignment inside the condition keeps the formatted count, so it can replace
			// remainTimes when it is the smaller value. A null limitAMT skips this cap, but a
			// present limitAMT needs a numeric AMT.
			if (limitAMT != null
					&& Integer.parseInt(timesByLimitAMT = fm.format(Double
							.parseDouble(limitAMT)
							/ Double.parseDouble(AMT)
							)) < Integer.parseInt(remainTimes)) {
				remainTimes = timesByLimitAMT;
			}
			// executeTime, when present, is a second upper bound applied after the amount cap, so
			// the stored count is the smallest of the values that apply.
			if (executeTime != null
					&& Integer.parseInt(executeTime) < Integer
							.parseInt(remainTimes)) {
				remainTimes = executeTime;
			}
			context.setDataValue(remainTimesField, remainTimes);
		} catch (Exception e) {
			Trace.logDebug("LifeAction", "计算未执行次数出错");
			throw new GENEException(e);
		}
		// Returns null in every case, so the count reaches later steps only through the context.
		return null;
	}

	/**
	 * <p>Description: 计算转账天数的内部方法</p>
	 * @param nextDate
	 * @param endDate
	 * @return
	 * @throws GENEException
	 */
	public String getTimeByDay(String nextDate, String endDate)
			throws GENEException {
		try {
			// Both end days count. 20240110 to 20240120 is a gap of 10 days and gives 11 runs.
			return Integer.toString(getTotal(nextDate, endDate) + 1);
		} catch (ParseException e) {
			Trace.logDebug("LifeAction", "计算未执行次数出错，周期类型为按每天");
			throw new GENEException(e);
		}
	}

	/**
	 * <p>Description: 计算转账月数的内部方法</p>
	 * @param nextDate
	 * @param endDate
	 * @param monthDay
	 * @return
	 */
	public String getTimeByMonth(String nextDate, String endDate,
			String monthDay) {
		String remainTimes;
		// months are counted from the month of nextDate (chars 4-6);
		// the full years between count (end - begin - 1) * 12
		monthDay = nextDate.substring(4, 6);
		if (nextDate.substring(0, 4).equals(endDate.substring(0, 4))) {
			if (Integer.parseInt(endDate.substring(6, 8)) >= Integer
					.parseInt(nextDate.substring(6, 8))) {
				remainTimes = Integer.toString(Integer.parseInt(endDate
						.substring(4, 6))
						- Integer.parseInt(monthDay) + 1);
			} else {
				remainTimes = Integer.toString(Integer.parseInt(endDate
						.substring(4, 6)) - Integer.parseInt(monthDay));
			}
		} else {
			// Cross-year example: 20231115 to 20250210 gives 13 - 11 = 2 for the first year and 2
			// - 1 = 1 for the last year, since 10 < 15. The full year 2024 adds 12, for 15 in all.
			int firstMonths = 13 - Integer.parseInt(nextDate.substring(4, 6)); // 第一年个月数
			int deadlineMonths = Integer.parseInt(endDate.substring(4, 6)); // 截止月数
			if (Integer.parseInt(endDate.substring(6, 8)) < Integer
					.parseInt(nextDate.substring(6, 8))) {
				deadlineMonths--;
			}
			int begin = Integer.parseInt(nextDate.substring(0, 4));
			int end = Integer.parseInt(endDate.substring(0, 4));
			int yearMonths = (end - begin - 1) * 12; // 中间年*12
			remainTimes = Integer.toString(yearMonths + firstMonths
					+ deadlineMonths);
		}
		return remainTimes;
	}

	/**
	 * <p>Description: 获取周数</p>
	 * @param nextDate
	 * @param endDate
	 * @return
	 * @throws GENEException
	 */
	public String getTimeByWeek(String nextDate, String endDate)
			throws GENEException {
		int weekTimes;
		try {
			// Integer division counts whole weeks, and one more is added for the first run. A
			// 10-day gap gives 10 / 7 + 1 = 2.
			weekTimes = getTotal(nextDate, endDate) / 7;
			return Integer.toString(weekTimes + 1);
		} catch (ParseException e) {
			Trace.logDebug("LifeAction", "计算未执行次数出错，周期类型为按星期");
			throw new GENEException(e);
		}
	}

	/**
	 * Returns the number of days from nextDate to deadline. An unparsable date raises
	 * ParseException, which both callers wrap in a GENEException.
	 */
	public int getTotal(String nextDate, String deadline) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar now = Calendar.getInstance();
		Date date = sdf.parse(nextDate);

		now.setTime(date);
		int firstYearDays = now.get(Calendar.DAY_OF_YEAR); // 获取首日

		date = sdf.parse(deadline);
		now.setTime(date);
		int deadlineDays = now.get(Calendar.DAY_OF_YEAR); // 截止日天数
		// 第一年不为截止年的状况
		if (!nextDate.substring(0, 4).equals(deadline.substring(0, 4))) {
			date = sdf.parse(nextDate.substring(0, 4) + "1231");
			now.setTime(date);
			// The day of year of December 31 is 365 or 366, so the calendar accounts for leap
			// years. For 20231230 this leaves 365 - 364 = 1 day, and with a deadline of 20240102
			// the total is 1 + 0 + 2 = 3.
			int firstDays = now.get(Calendar.DAY_OF_YEAR) - firstYearDays; // 第一年剩余天数
			int begin = Integer.parseInt(nextDate.substring(0, 4));
			int end = Integer.parseInt(deadline.substring(0, 4));
			int midstDays = 0;
			// Adds the full length of every year strictly between the two years.
			for (int i = begin + 1; i < end; i++) {
				date = sdf.parse(Integer.toString(i) + "1231");
				now.setTime(date);
				midstDays += now.get(Calendar.DAY_OF_YEAR);
			}
			date = sdf.parse(deadline.substring(0, 4) + "1231");
			now.setTime(date);
			return firstDays + midstDays + deadlineDays;
		}
		// Within one year the result is a plain difference of day-of-year values. It is negative
		// if the deadline comes first.
		return deadlineDays - firstYearDays;

	}

	public String getCycleField() {
		return cycleField;
	}

	public void setCycleField(String cycleField) {
		this.cycleField = cycleField;
	}

	public String getMonthDayField() {
		return monthDayField;
	}

	public void setMonthDayField(String monthDayField) {
		this.monthDayField = monthDayField;
	}

	public String getWeekDayField() {
		return weekDayField;
	}

	public void setWeekDayField(String weekDayField) {
		this.weekDayField = weekDayField;
	}

	public String getEndDateField() {
		return endDateField;
	}

	public void setEndDateField(String endDateField) {
		this.endDateField = endDateField;
	}

	public String getNextDateField() {
		return nextDateField;
	}

	public void setNextDateField(String nextDateField) {
		this.nextDateField = nextDateField;
	}

	public String getRemainTimesField() {
		return remainTimesField;
	}

	public void setRemainTimesField(String remainTimesField) {
		this.remainTimesField = remainTimesField;
	}

	public String getLimitAMTField() {
		return limitAMTField;
	}

	public void setLimitAMTField(String limitAMTField) {
		this.limitAMTField = limitAMTField;
	}

	public String getExecuteTimeField() {
		return executeTimeField;
	}

	public void setExecuteTimeField(String executeTimeField) {
		this.executeTimeField = executeTimeField;
	}

	public String getAMTField() {
		return AMTField;
	}

	public void setAMTField(String aMTField) {
		AMTField = aMTField;
	}

}
