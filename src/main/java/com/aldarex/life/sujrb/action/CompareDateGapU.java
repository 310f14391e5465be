/*
 * Measures the time from one date field to another in a chosen unit and compares it with a
 * threshold read from the context. It returns "0" when the gap is below the threshold and "1"
 * otherwise. date1, date2 and dateGap name context fields. dateFormat and compareScope are used
 * directly as the parse pattern and the unit code.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompareDateGapU extends LifeAction {
	
	//第一个日期
	private String date1;
	
	//第二个日期
	private String date2;
	
	//日期格式
	private String dateFormat;
	
	//预设的时间间隔
	private String dateGap;
	
	//范围，0 - 秒 ，1 - 分，2 - 时，3 - 天
	private String compareScope;
	
	public String execute(Context context) throws GENEException {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try {
			Date dateA = sdf.parse((String)context.getDataValue(date1));
			Date dateB = sdf.parse((String)context.getDataValue(date2));
			String dtGap = (String)context.getDataValue(dateGap);
			long currDateGap = 0;
			// Positive when date2 is later. The later divisions truncate toward zero: 90 seconds
			// with unit 1 gives 1 minute, and a threshold of 2 then returns "0".
			long gap = dateB.getTime() - dateA.getTime();
			switch(Integer.parseInt(compareScope)){
				case 0:
					currDateGap = gap/1000;
					break;
				case 1:
					currDateGap = gap/(60*1000);
					break;
				case 2:
					currDateGap = gap/(60*60*1000);
					break;
				case 3:
					currDateGap = gap/(24*60*60*1000);
					break;
				// An unknown unit code leaves the gap at 0, so any positive threshold returns "0".
				default:
					break;
			
			}
			//如果两个时间差不小于预设的间隔，返回为1
			if(Long.parseLong(dtGap)>currDateGap){
				return "0"; 
			}else{
				return "1";
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date value does not match format " + dateFormat, e);
		}
		
	}

	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDateGap() {
		return dateGap;
	}

	public void setDateGap(String dateGap) {
		this.dateGap = dateGap;
	}

	public String getCompareScope() {
		return compareScope;
	}

	public void setCompareScope(String compareScope) {
		this.compareScope = compareScope;
	}

	

}
