/*
 * Computes how far a flow has run against its day limit. It reads two yyyyMMdd dates, a flow state
 * and limit values from context fields whose names are set by the setters, counts working days
 * with WeekdayUtil, and picks the limit by state. It writes an over flag and the remaining working
 * days back to the configured fields. Errors are logged, and the method returns "0" in every case.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import org.apache.commons.lang.StringUtils;

/**
 * @功能说明: <!--用来计算两个日期之间的工作日天数 -->
 */
public class GetDateAction extends LifeAction {
	/**
	 * Each field holds the name of a context data field, not the value itself.
	 */
	private String startDateField;
	private String endDateFiled;
	private String focusDayMaxField;
	private String checkDayMaxField;
	private String beforeNoticeField;
	private String flowsttField;

	private String overFlagField;
	private String overTimeField;

	public String execute(Context context) {
		try {
			String startDate = (String) context.getDataValue(startDateField);
			String endDate = (String) context.getDataValue(endDateFiled);
			String focusDayMax = (String) context
					.getDataValue(focusDayMaxField);
			String checkDayMax = (String) context
					.getDataValue(checkDayMaxField);
			String beroreNotice = (String) context
					.getDataValue(beforeNoticeField);
			String flowstt = (String) context.getDataValue(flowsttField);
			
			System.out.println("startDate:"+startDate);
			System.out.println("endDate:"+endDate);
			// Only logs; processing continues, so a null date then fails at substring and is
			// caught below.
			if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
				Trace.logError("LifeAction", "计算工作日天数的系统参数不能为空");
			}
			// Rewrites yyyyMMdd into yyyy-MM-dd, the form passed to WeekdayUtil; input shorter
			// than 8 characters throws and is caught.
			String  startDateBegin=new StringBuffer(startDate.substring(0, 4)).append("-").append(startDate.substring(4, 6)).append("-").append(startDate.substring(6, 8)).toString();
			String  endDateEnd=new StringBuffer(endDate.substring(0, 4)).append("-").append(endDate.substring(4, 6)).append("-").append(endDate.substring(6, 8)).toString();
			
			int workDayNum = WeekdayUtil.getWorkDay(startDateBegin, endDateEnd);
			//默认不分预警天数
			int noticeWorkDay = 0;
			int remainWorkDay = 0;
			// Example: state "1", focusDayMax "10", beforeNotice "3", 4 working days elapsed gives
			// noticeWorkDay 7 and remainWorkDay 6. Any other state leaves both at 0.
			if ("1".equals(flowstt)) {
				noticeWorkDay = Integer.parseInt(focusDayMax) - Integer.parseInt(beroreNotice);
				remainWorkDay = Integer.parseInt(focusDayMax) - workDayNum;
			} else if ("2".equals(flowstt)) {
				noticeWorkDay = Integer.parseInt(checkDayMax) - Integer.parseInt(beroreNotice);
				remainWorkDay = Integer.parseInt(checkDayMax) - workDayNum;
			}
			
			String overFlag;
			if (WeekdayUtil.compareWeekday(startDateBegin, endDateEnd,
					noticeWorkDay)) {
				// "0" when compareWeekday holds for the notice threshold, "1" otherwise.
				overFlag = "0";
			} else {
				overFlag = "1";
			}
			context.setDataValue(overFlagField, overFlag);
			// Stored as an Integer, not a String, and negative once elapsed working days exceed
			// the limit.
			context.setDataValue(overTimeField, remainWorkDay);
		} catch (Exception ex) {
			ex.printStackTrace();
			Trace.logError("LifeAction", "计算工作日天数出错");
		}
		// Also returned after an error, in which case the output fields may be left unset.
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

	public String getFocusDayMaxField() {
		return focusDayMaxField;
	}

	public void setFocusDayMaxField(String focusDayMaxField) {
		this.focusDayMaxField = focusDayMaxField;
	}

	public String getCheckDayMaxField() {
		return checkDayMaxField;
	}

	public void setCheckDayMaxField(String checkDayMaxField) {
		this.checkDayMaxField = checkDayMaxField;
	}


	public String getBeforeNoticeField() {
		return beforeNoticeField;
	}

	public void setBeforeNoticeField(String beforeNoticeField) {
		this.beforeNoticeField = beforeNoticeField;
	}

	public String getFlowsttField() {
		return flowsttField;
	}

	public void setFlowsttField(String flowsttField) {
		this.flowsttField = flowsttField;
	}

	public String getOverFlagField() {
		return overFlagField;
	}

	public void setOverFlagField(String overFlagField) {
		this.overFlagField = overFlagField;
	}

	public String getOverTimeField() {
		return overTimeField;
	}

	public void setOverTimeField(String overTimeField) {
		this.overTimeField = overTimeField;
	}

	public void setEndDateFiled(String endDateFiled) {
		this.endDateFiled = endDateFiled;
	}


}
