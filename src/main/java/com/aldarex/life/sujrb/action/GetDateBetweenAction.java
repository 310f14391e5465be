/*
 * Rewrites two yyyyMMdd dates into yyyy-MM-dd and checks them with WeekdayUtil.compareWeekday
 * against a day count read from context. The return code is the only output: "1" when the check is
 * false, and "0" when it is true or any error occurs. Context field names are set through the
 * setters.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import org.apache.commons.lang.StringUtils;

/**
 * @功能说明: <!--用来计算两个日期的工作日天数和第三个参数进行比较 -->
 */
public class GetDateBetweenAction extends LifeAction {
	private String startDateField;
	private String endDateFiled;
	private String workDay;

	public String execute(Context context) {
		try {
			String startDate = (String) context.getDataValue(startDateField);
			String endDate = (String) context.getDataValue(endDateFiled);
			String workDayIn = (String) context.getDataValue(workDay);
			System.out.println("startDate:"+startDate);
			System.out.println("endDate:"+endDate);
			System.out.println("workDayIn:"+workDayIn);
			// Only logs; missing values then fail in substring or parseInt and are caught, so the
			// action returns "0".
			if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate) || StringUtils.isEmpty(workDayIn)) {
				Trace.logError("LifeAction", "计算工作日天数的系统参数不能为空");
			}	
			String  startDateBegin=new StringBuffer(startDate.substring(0, 4)).append("-").append(startDate.substring(4, 6)).append("-").append(startDate.substring(6, 8)).toString();
			String  endDateEnd=new StringBuffer(endDate.substring(0, 4)).append("-").append(endDate.substring(4, 6)).append("-").append(endDate.substring(6, 8)).toString();
			boolean result = WeekdayUtil.compareWeekday(startDateBegin, endDateEnd, Integer.parseInt(workDayIn));
			if (!result) {
				return "1";
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
			Trace.logError("LifeAction", "计算工作日天数出错");
		}
		return "0";
	}

	public String getStartDateField() {
		return startDateField;
	}

	public void setStartDateField(String startDateField) {
		this.startDateField = startDateField;
	}

	public String getEndDateFiled() {
		return endDateFiled;
	}

	public void setEndDateFiled(String endDateFiled) {
		this.endDateFiled = endDateFiled;
	}

	public String getWorkDay() {
		return workDay;
	}

	public void setWorkDay(String workDay) {
		this.workDay = workDay;
	}


}
