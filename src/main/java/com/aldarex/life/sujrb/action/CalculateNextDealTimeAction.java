/*
 * Moves a stored next-execution date forward by one period of the configured frequency and stops
 * once it would pass the end date. Each field names a context key, and the values read and written
 * are yyyyMMdd strings. On the first call the deal time is empty, so the begin date is copied in
 * and "0" is returned without being checked against the end date. Later calls return "0" after
 * storing the new date, "1" when the period runs past the end, and "2" when a date fails to parse.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 下次执行日期action
 * @ClassName: com.aldarex.life.sujrb.action.CalculateNextDealTimeAction 
 */
public class CalculateNextDealTimeAction extends LifeJDBCAction {
	/**
	 *frequency类型D为日，W为周，M为月，3为两个月，4为三个月，5为六个月，Y为年
	 */
	private String fieldDealTranFreq;
	/***
	 *开始日期.此字段用于首次执行 
	 */
	private String fieldDealBeginDate;
	/**
	 *结束日期 
	 */
	private String fieldDealEndDate;
	/**
	 *下次执行时间
	 */
	private String fieldDealTime;
	
	@Override
	public String execute(Context context) throws GENEException {
		String dealTranFreq = (String)context.get(fieldDealTranFreq);
		String dealBeginDate = (String)context.get(fieldDealBeginDate);
		String dealEndDate = (String)context.get(fieldDealEndDate);
		String dealTime = (String)context.get(fieldDealTime);
		// On the first run the begin date is not parsed or compared with the end date.
		if(dealTime==null || dealTime.equals(""))
		{
			dealTime = dealBeginDate;
			context.put(fieldDealTime, dealTime);
			return "0";
		}
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMdd");//设置日期格式
		try {
			Date dealDate = df.parse(dealTime);
			Date endDate = df.parse(dealEndDate);
			Calendar  calendar =  Calendar.getInstance();
			calendar.setTime(dealDate);
			// A null or unknown frequency leaves the date unchanged, so the same date is stored
			// again while it stays within the end date.
			if(dealTranFreq !=null && dealTranFreq.equals("D"))
			{
				calendar.add(Calendar.DATE, 1);
			}else if(dealTranFreq !=null && dealTranFreq.equals("W")){
				// Adding one week of month moves the date forward seven days.
				calendar.add(Calendar.WEEK_OF_MONTH, 1);
			}else if(dealTranFreq !=null && dealTranFreq.equals("M")){
				// Month addition clamps the day to the target month's length, e.g. 20160131 plus
				// one month gives 20160229.
				calendar.add(Calendar.MONTH, 1);
			}else if(dealTranFreq !=null && dealTranFreq.equals("3")){
				calendar.add(Calendar.MONTH, 2);
			}else if(dealTranFreq !=null && dealTranFreq.equals("4")){
				calendar.add(Calendar.MONTH, 3);
			}else if(dealTranFreq !=null && dealTranFreq.equals("5")){
				calendar.add(Calendar.MONTH, 6);
			}else if(dealTranFreq !=null && dealTranFreq.equals("Y")){
				calendar.add(Calendar.YEAR, 1);
			}
			//计算下个周期时间
			Date newdate = calendar.getTime();
			//计算结束时间
			calendar.setTime(endDate);
			// Adding one day makes the end date inclusive: with end 20161231, a next date of
			// 20161231 is before 20170101 and is stored.
			calendar.add(Calendar.DATE, 1);
			Date newEnddate = calendar.getTime();
			//如果产生的下个周期时间小于截止时间.则执行.否则不执行
			if(newdate.before(newEnddate))
			{
				dealTime = df.format(newdate);
				context.put(fieldDealTime, dealTime);
			}else{
				// The stored deal time is left as it was.
				return "1";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "2";
		}
		return "0";
	}

	public String getFieldDealTranFreq() {
		return fieldDealTranFreq;
	}

	public void setFieldDealTranFreq(String fieldDealTranFreq) {
		this.fieldDealTranFreq = fieldDealTranFreq;
	}

	public String getFieldDealBeginDate() {
		return fieldDealBeginDate;
	}

	public void setFieldDealBeginDate(String fieldDealBeginDate) {
		this.fieldDealBeginDate = fieldDealBeginDate;
	}

	public String getFieldDealEndDate() {
		return fieldDealEndDate;
	}

	public void setFieldDealEndDate(String fieldDealEndDate) {
		this.fieldDealEndDate = fieldDealEndDate;
	}

	public String getFieldDealTime() {
		return fieldDealTime;
	}

	public void setFieldDealTime(String fieldDealTime) {
		this.fieldDealTime = fieldDealTime;
	}
}
