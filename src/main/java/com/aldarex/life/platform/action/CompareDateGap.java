/*
 * Decides whether the time between two dates held in the context stays within a configured limit,
 * returning "0" if it does and "1" if it exceeds it. Both dates are parsed with dateFormat, and
 * their difference (date2 minus date1) is converted into the unit chosen by compareScope before
 * being compared with dateGap.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompareDateGap extends LifeAction {

	private String date1;
	
	private String date2;
	
	private String dateFormat;
	
	private String dateGap;
	
	private String compareScope;
	
	@Override
	public String execute(Context context) throws GENEException {
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	
		try {
			String date1Value = (String)context.getDataValue(date1);
			Date dt = sdf.parse(date1Value);

			String date2Value = (String)context.getDataValue(date2);
			Date date2Time = sdf.parse(date2Value);
			
			//取时间  
			long gapMillis=date2Time.getTime()-dt.getTime();  
			
			long currDateGap = 0;
			// Scopes 0 to 3 mean seconds, minutes, hours and days, and integer division truncates,
			// so a 90-minute gap at scope 2 counts as 1. Any other scope leaves the gap at 0.
			switch (Integer.parseInt(compareScope)) {
			case 0:
				currDateGap = gapMillis/1000;   //秒
				break;
			case 1:
				currDateGap = gapMillis/(60*1000);   //分钟
				break;
			case 2:
				currDateGap = gapMillis/(60*60*1000);   //小时
				break;
			case 3:
				currDateGap = gapMillis/(24*60*60*1000);   //天
				break;
			default:
				break;
			}
			
			// The boundary counts as within: a 3-day gap with dateGap "3" returns "0". A date2
			// earlier than date1 gives a negative gap, which any non-negative dateGap accepts.
			if(Long.parseLong(dateGap) >= currDateGap) {
				//date1 和 date2 的差没有超过 setDateGap 设置的间隔
				return "0";
			} 
			return "1";
		
		} catch (ParseException e) {
			// A date that does not parse is reported to the caller instead of giving a result.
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
