/*
 * Computes a date N days from a base date and stores it, formatted, in a context field. execute
 * checks the five configured names and resolves N either from a context field or as a literal. The
 * base date is the current time or a context field parsed with dateFormatStr, and getDate picks
 * the direction from flagStr. The result uses the same pattern as the input, and any failure along
 * the way is rethrown as a TranFailException with code NE0001.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 取前后N天的日期,取前N天时自动跳过非工作日
 * @desc 参数:dateString:字符串时间名/today表示取当天时间
 *  flagStr:标识字符串 before/取前N个工作日 ,after取后N天
 *  numString:取前后N天域N的赋值数字/数据域名
 *  returnStr:返回值域名
 *  dateFormatStr:输入日期格式
 */
public class GetNWorkdayDate extends LifeAction {
	// 字符串日期域名
	private String dateString;
	// 日期格式
	private String dateFormatStr;
	// 标识字符串
	private String flagStr;
	// 取前N天跟N的赋值数字
	private String numString;
	// 返回值的域名
	private String returnStr;

	public String execute(Context context) throws GENEException {
		if (isNull(dateString, dateFormatStr, flagStr,
				numString, returnStr)) {
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
			int numInt;
			try {
				// N is first looked up as a context field name; if that lookup or the parse fails,
				// numString itself is parsed, so a configured value of 3 works as a literal when
				// no field of that name holds a number.
				numInt = Integer.parseInt((String) context.getDataValue(numString));
			} catch (Exception e) {
				if(!"".equals(numString)){
					numInt = Integer.parseInt(numString);
				}else{
					throw new TranFailException("NE0001", "'取前后N天域'写有误");
				}
			}
			if ("today".equals(dateString)) {
				Date date = new Date();
				String returnString = sdf.format(getDate(date, numInt));
				context.setDataValue(returnStr, returnString);
			} else {
				String str = (String) context.getDataValue(dateString);
				Date date = sdf.parse(str);
				String returnString = sdf.format(getDate(date, numInt));
				context.setDataValue(returnStr, returnString);
			}
			return "0";
		} catch (Exception e) {
			Trace.logDebug("LifeAction", "取指定日期的前后N天出错");
			Trace.logWarn("LifeAction", e.getMessage(), e);
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}
	}

	/**
	 * 检查非空
	 */
	public boolean isNull(String dateString, String dateFormatStr,
			String flagStr, String numString, String returnStr) {
		// "".endsWith(x) is true only when x is empty, so each pair rejects a null or empty
		// parameter; the method returns true if any of the five is missing.
		if ((dateString != null) && (!"".endsWith(dateString))
				&& (dateFormatStr != null) && (!"".endsWith(dateFormatStr))
				&& (flagStr != null) && (!"".endsWith(flagStr))
				&& (numString != null) && (!"".endsWith(numString))
				&& (returnStr != null) && (!"".endsWith(returnStr))) {
			return false;
		}
		return true;
	}

	/**
	 * 获取前后某天的日期
	 * @param d 基准日期
	 * @param day 取前后N天
	 */
	public Date getDate(Date d, int day) throws TranFailException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		Date date = null;
		//判断取前还是取后
		if (("before".equals(flagStr))||("after".equals(flagStr))){
			if ("before".equals(flagStr)) {
				//取N个工作日,跳过非工作日
				date = WeekdayUtil.getBeforeWorkDay(d, day);
			}
			// Adding to DAY_OF_MONTH relies on the lenient Calendar rolling over month and year,
			// e.g. 30 January plus 5 gives 4 February; a negative N moves backwards in plain
			// calendar days.
			if ("after".equals(flagStr)) {
				now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + day);
				date = now.getTime();
			}
		}else{
			// Any flag other than exactly before or after, case-sensitive, fails the transaction.
			Trace.logDebug("LifeAction", "'取前后N天域'写有误");
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}
		return date;
	}

	public String getDateString() {
		return this.dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getDateFormatStr() {
		return this.dateFormatStr;
	}

	public void setDateFormatStr(String dateFormatStr) {
		this.dateFormatStr = dateFormatStr;
	}

	public String getFlagStr() {
		return this.flagStr;
	}

	public void setFlagStr(String flagStr) {
		this.flagStr = flagStr;
	}

	public String getNumString() {
		return this.numString;
	}

	public void setNumString(String numString) {
		this.numString = numString;
	}

	public String getReturnStr() {
		return this.returnStr;
	}

	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}
}
