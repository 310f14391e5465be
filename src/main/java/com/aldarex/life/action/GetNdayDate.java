/*
 * Shifts a date by a number of days and writes it to the returnStr field, formatted with the
 * configured SimpleDateFormat pattern. execute resolves the day count and the base date, then
 * getDate moves the date backwards or forwards according to flagStr. All five settings must be
 * non-empty. Every failure, including a bad flag, surfaces as TranFailException NE0001.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 *         Action 说明：取当前时间的前后N天时间
 * 
 */
public class GetNdayDate extends LifeAction {

	/**
	 * Either the literal "today" or the name of a context field holding a date in dateFormatStr
	 * format.
	 */
	private String dateString;

	private String dateFormatStr;

	private String flagStr;

	/**
	 * The name of a field holding the day count, or the count itself.
	 */
	private String numString;

	private String returnStr;

	public String execute(Context context) throws GENEException {
		//属性判断不能为空
		if(isNull(dateString,dateFormatStr,flagStr,numString,returnStr)){
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
			int numInt = 0;
			try {
				// numString is first tried as a field name. If the lookup or the parse fails, the
				// string itself is parsed. A literal "5" therefore gives 5 unless a field named
				// "5" holds a number.
				String dataValue = (String) context.getDataValue(numString);
				numInt = Integer.parseInt(dataValue);
			} catch (Exception e) {
				// 取不到数据域时把numString当作天数本身
				if ("".equals(numString)) {
					throw new TranFailException("NE0001", "'取前后N天域'写有误");
				} else {
					numInt = Integer.parseInt(numString);
				}
			}

			if ("today".equals(dateString)) {
				Date date = new Date();
				String dateResult = sdf.format(getDate(date, numInt));
				context.setDataValue(returnStr, dateResult);
			} else {
				String dateStr = (String) context.getDataValue(dateString);
				Date date = sdf.parse(dateStr);
				String dateResult = sdf.format(getDate(date, numInt));
				context.setDataValue(returnStr, dateResult);
			}

		} catch (Exception ex) {
			Trace.logDebug("LifeAction", "取指定日期的前后N天出错");
			Trace.logWarn("LifeAction", ex.getMessage(), ex);
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}
		return "0";
	}
	
	public boolean isNull(String dateString, String dateFormatStr, String flagStr, String numString, String returnStr){
		// "".endsWith(x) is true only for an empty x, so each clause rejects a null or empty
		// setting.
		if((dateString==null || "".endsWith(dateString)) ||(dateFormatStr==null || "".endsWith(dateFormatStr))||
				(flagStr==null||"".endsWith(flagStr))||(numString==null||"".endsWith(numString))||(returnStr==null||"".endsWith(returnStr))){
			return true;
		}
		return false;
	}

	public Date getDate(Date d, int day) throws TranFailException {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// The flag is checked here, after the date and count were resolved. A bad flag is
		// therefore reported only when the rest of the input succeeded.
		if ("before".equals(flagStr) || "after".equals(flagStr)) {
			// 标志合法，继续计算
		} else {
			Trace.logDebug("LifeAction", "'取前后N天域'写有误");
			throw new TranFailException("NE0001", "'取前后N天域'写有误");
		}
		if ("before".equals(flagStr)) {
			// Calendar is lenient, so an out-of-range day rolls into the previous month. 2 March
			// minus 5 sets day -3, which normalizes to 25 February in a non-leap year.
			now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		}
		if ("after".equals(flagStr)) {
			now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		}
		return now.getTime();
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getDateFormatStr() {
		return dateFormatStr;
	}

	public void setDateFormatStr(String dateFormatStr) {
		this.dateFormatStr = dateFormatStr;
	}

	public String getFlagStr() {
		return flagStr;
	}

	public void setFlagStr(String flagStr) {
		this.flagStr = flagStr;
	}

	public String getNumString() {
		return numString;
	}

	public void setNumString(String numString) {
		this.numString = numString;
	}

	public String getReturnStr() {
		return returnStr;
	}

	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}

}
