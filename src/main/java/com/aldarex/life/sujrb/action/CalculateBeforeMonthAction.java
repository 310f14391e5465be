/*
 * Fills a named collection in the context with the year and month of a given date and of each
 * month before it. execute reads a yyyyMMdd string from the context entry named by currDate. When
 * calType is "1", it adds calMon+1 rows, each holding currDate as yyyyMM and currYear as yyyy,
 * stepping back one month per row. Every failure, including a bad date or a non-numeric calMon, is
 * reported as TranFailException "RZPT90013". main prints a similar 25-month list for a fixed date.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 输出指定个数的月份
 * @description: 
 * @gene.method className="CalculateBeforeMonthAction" methodDescription="计算前面指定个数月份"
 *  @gene.arg name="currDate" argumentType="java.lang.String"
 *    argumentChineseName="当前日期" mandatory="true"
 *    defaultValue="currDate" argumentDescription="当前日期"
 * @gene.arg name="calType" argumentType="java.lang.String"
 *    argumentChineseName="类型" mandatory="true"
 *    defaultValue="currDate" argumentDescription="1:月计算"
 */
public class CalculateBeforeMonthAction extends LifeAction {
	
	private String currDate;
	
	private String calType;
	
	/**
	 * Number of months to go back, as a decimal string; it is parsed on every execute.
	 */
	private String calMon;
	
	/**
	 * 结果放置集合
	 */
	private String iCollName;
	
	private static final String TYPE_M = "1";

	public String execute(Context context) throws GENEException {
	    try {
	    	//获取返回结果集合
	    	IndexedCollection returnIcoll = (IndexedCollection) context.getDataElement(this.iCollName);
	    	
	    	String currDateStr = (String) context.getDataValue(currDate);
	    	
	    	// Any calType other than "1" adds nothing and still returns "0".
	    	if (TYPE_M.equals(calType)) {
	    		try{
	    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	    			SimpleDateFormat MFormat = new SimpleDateFormat("yyyyMM");
	    			SimpleDateFormat YFormat = new SimpleDateFormat("yyyy");
	    			//当前日期
	    			Date currDateM = dateFormat.parse(currDateStr);
	    			int month = Integer.parseInt(calMon);
	    			// The bound is inclusive, so calMon "2" gives three rows. For a date in month
	    			// 02 of year Y, the rows are Y02, Y01 and (Y-1)12, and currYear drops to Y-1
	    			// on the third row.
	    			for(int i = 0;i<=month;i++) {
	    				KeyedCollection retKcoll = new KeyedCollection();
	    				// A fresh Calendar is set from the parsed date for each row, so every step
	    				// is counted from the original date and not from the previous row.
	    				Calendar now = Calendar.getInstance(); 
	    				now.setTime(currDateM); 
	    				// add会把日期限制在目标月的最后一天内，避免月末日期溢出到下个月
	    				now.add(Calendar.MONTH, -i);
	    				retKcoll.put("currDate", MFormat.format(now.getTime()));
	    				
	    				retKcoll.put("currYear", YFormat.format(now.getTime()));
	    				
	    				returnIcoll.add(retKcoll);
	    			}
	    		}catch (ParseException e) {
	    			// The parse error is logged here and rethrown; the outer handler then logs it
	    			// a second time and wraps it.
	    			Trace.log("LifeAction", "银行月报跑批日期处理异常");
	    			throw e;
	    		}
	    	}
	    	return "0";
	    } catch (Exception e) {
	      // Every exception, checked or unchecked, becomes TranFailException with code RZPT90013;
	      // the false argument is passed on as is.
	      Trace.logError("LifeAction", "银行月报跑批历史数据日期处理异常出错", e);
	      
	      throw new TranFailException("RZPT90013", "银行月报跑批历史数据日期处理异常出错", false);
	    }
	
	
	}
	  
	public String getCurrDate()
	  {
	    return this.currDate;
	  }
	  
  public void setCurrDate(String currDate)
  {
    this.currDate = currDate;
  }
  
  public String getICollName() {
	return iCollName;
  }
  
  public void setICollName(String iCollName) {
	this.iCollName = iCollName;
  }
  
  public String getCalType() {
	return calType;
  }
  
  public void setCalType(String calType) {
	this.calType = calType;
  }
  
  public String getCalMon() {
	return calMon;
  }
  
  public void setCalMon(String calMon) {
	this.calMon = calMon;
  }
  
  /**
   * Builds 25 rows for a fixed date by setting MONTH to the current month minus i. A lenient
   * Calendar, the default, carries negative months into earlier years, and the resulting list is
   * printed to standard output.
   */
  public static void main(String[] args) throws ParseException, InvalidArgumentException, DuplicatedDataNameException {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat MFormat = new SimpleDateFormat("yyyyMM");
	Date currDateM = dateFormat.parse("20170206");
	IndexedCollection icoll = new IndexedCollection();
	for(int i = 0;i<=24;i++) {
		KeyedCollection retKcoll = new KeyedCollection();
		Calendar now = Calendar.getInstance(); 
		now.setTime(currDateM); 
		now.set(Calendar.MONTH, now.get(Calendar.MONTH) - i);
		retKcoll.put("currDate", MFormat.format(now.getTime()));
		icoll.add(retKcoll);
	}
	System.out.println(icoll.toString());
}
}
