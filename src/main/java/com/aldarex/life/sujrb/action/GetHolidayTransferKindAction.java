/*
 * Decides whether to add two kind entries, with status "2" and "3", to the indexed collection
 * named by iCollName. The decision uses a status from the context and the current time compared
 * with the 08:30–16:30 window on the query date. validWorkDay and validWeekAndWorkDay make the
 * time checks. The collection is created and registered if absent, and execute always returns "1".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.action.LifeJDBCAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能说明：根据当前时间判断可用的种类
 */
public class GetHolidayTransferKindAction extends LifeJDBCAction {

	/**
	 * Names of the context fields for the query date and status, and of the result collection.
	 */
	private String fieldDate;
	private String fieldStatus;
	private String iCollName;

	@Override
	public String execute(Context context) throws GENEException {
		//查询日期
		String queryDate = (String) context.get(fieldDate);
	    //处理状态
		String status = (String) context.get(fieldStatus);
		IndexedCollection kindIcoll = (IndexedCollection) context.get(iCollName);
		if (kindIcoll == null) {
			kindIcoll = new IndexedCollection(iCollName);
			// 新建的集合放入上下文，否则其中的种类丢失
			context.addDataElement(kindIcoll);
		}
		if ("0".equals(status)) {
			KeyedCollection kcoll = new KeyedCollection();
			KeyedCollection kcoll2 = new KeyedCollection();
			kcoll.addDataField("status","2");
			kcoll2.addDataField("status","3");
			kindIcoll.addDataElement(kcoll);
			kindIcoll.addDataElement(kcoll2);
			
		} else if  ("1".equals(status)) {
			if(validWorkDay(queryDate)){
				KeyedCollection kcoll = new KeyedCollection();
				KeyedCollection kcoll2 = new KeyedCollection();
                   kcoll.addDataField("status","2");
			    kcoll2.addDataField("status","3");
				kindIcoll.addDataElement(kcoll);
				kindIcoll.addDataElement(kcoll2);
			}
		} else if (validWeekAndWorkDay(queryDate)) {
			KeyedCollection kcoll = new KeyedCollection();
			KeyedCollection kcoll2 = new KeyedCollection();
			kcoll.addDataField("status","2");
			kcoll2.addDataField("status","3");
			kindIcoll.addDataElement(kcoll);
			kindIcoll.addDataElement(kcoll2);
		}
		//status为0时直接加入；为1时判断当前时间是否在查询日期的08:30-16:30之外；其他时判断是否为周末或在该时段之外
		return "1";
	}
	
	/**
	 * Parses the yyyyMMdd query date into the 08:30:00 and 16:30:00 bounds and returns false when
	 * now lies inside them, bounds included, and true otherwise. Example: query date today at
	 * 12:00 gives false, at 17:00 true; any past query date gives true. A date that cannot be
	 * parsed prints the ParseException and then throws IllegalArgumentException.
	 */
	public Boolean validWorkDay(String queryDate) {
		Calendar calendar=Calendar.getInstance();  
		Date date=calendar.getTime();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date beginDate = null;
		Date endDate = null;
		try {
			beginDate = sdf.parse(queryDate + " 08:30:00");
		    endDate = sdf.parse(queryDate + " 16:30:00");
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		if (beginDate == null || endDate == null)
			throw new IllegalArgumentException("invalid query date, expected yyyyMMdd: " + queryDate);
		if (!date.before(beginDate) && !date.after(endDate))
			return false;
		
		return true;
	}

	public Boolean validWeekAndWorkDay(String queryDate) {
		Calendar cal = Calendar.getInstance();  
		Date date=cal.getTime();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date beginDate = null;
		Date endDate = null;
		try {
			beginDate = sdf.parse(queryDate + " 08:30:00");
		    endDate = sdf.parse(queryDate + " 16:30:00");
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives 0 for Sunday and 6
		// for Saturday. This is today's weekday, not the query date's, and on weekends it returns
		// true before the date is validated.
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week == 0 || week == 6)
			return true;
		if (beginDate == null || endDate == null)
			throw new IllegalArgumentException("invalid query date, expected yyyyMMdd: " + queryDate);
		if (!date.before(beginDate) && !date.after(endDate))
			return false;
		return true;
	}
	
	/**
	 * Gets the 查询日期字段名.
	 * 
	 * @return the 查询日期字段名
	 */
	public String getFieldDate() {
		return fieldDate;
	}

	/**
	 * Sets the 查询日期字段名.
	 * 
	 * @param fieldDate the new 查询日期字段名
	 */
	public void setFieldDate(String fieldDate) {
		this.fieldDate = fieldDate;
	}
	
	/**
	 * Gets the 状态字段名.
	 * 
	 * @return the 状态字段名
	 */
	public String getFieldStatus() {
		return fieldStatus;
	}

	/**
	 * Sets the 状态字段名.
	 * 
	 * @param fieldStatus the new 状态字段名
	 */
	public void setFieldStatus(String fieldStatus) {
		this.fieldStatus = fieldStatus;
	}
	
	/**
	 * Gets the 结果集合名.
	 * 
	 * @return the 结果集合名
	 */
	public String getICollName() {
		return iCollName;
	}

	/**
	 * Sets the 结果集合名.
	 * 
	 * @param iCollName the new 结果集合名
	 */
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

}
