/*
 * Fills a named list in the context with date rows that count back from a current date to a fixed
 * project start date. Each row is a keyed collection with one "currDate" value. The calType
 * setting picks the shape of the rows: daily yyyyMMdd dates, monthly yyyyMM values, or month-end
 * dates followed by the ten most recent days. The fields hold context names set through the
 * setters before execute runs. Parse errors are printed rather than thrown, and "0" is returned
 * whenever the method completes.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalculateDayAction extends LifeAction {
	
	/**
	 * Holds the context key under which the current date string is found, not the date itself.
	 */
	private String currDate;
	
	private String calType;
	
	/**
	 * Names the context element that receives the rows; it must already exist as an
	 * IndexedCollection, and rows are appended to whatever it holds.
	 */
	private String iCollName;
	
	private static final String TYPE_D = "1";//日
	
	private static final String TYPE_M = "2";//月
	
	private static final String TYPE_B = "3";
	
	/**
	 * Lower bound for every sequence; characters 0-4 and 4-6 are read as its year and month.
	 */
	private static final String PRO_STARTDATE = "20151101";//项目起始时间

	@Override
	public String execute(Context context) throws GENEException {
		IndexedCollection returnIcoll = (IndexedCollection) context.getDataElement(iCollName);
		String currDateStr = (String) context.getDataValue(currDate);
		if(TYPE_D.equals(calType))
		{
			try {
				SimpleDateFormat dateSf = new SimpleDateFormat("yyyyMMdd");
				Date currDateD = dateSf.parse(currDateStr);
				Date startDateD = dateSf.parse(PRO_STARTDATE);
				// Whole days between the two dates, from the millisecond difference divided by the
				// length of a day; e.g. 20151103 gives 2.
				int day = (int) ((currDateD.getTime()-startDateD.getTime())/86400000);
				
				// Inclusive bound: 20151103 yields 3 rows, 20151103, 20151102 and 20151101; a date
				// before the start makes day negative and adds no rows.
				for(int i=0;i<=day;i++)
				{
					KeyedCollection retKcoll = new KeyedCollection();
					Calendar c = Calendar.getInstance();
					c.setTime(currDateD);
					// A lenient Calendar turns a day below 1 into a day in the earlier month, so
					// subtracting i days crosses month ends.
					c.set(Calendar.DATE, c.get(Calendar.DATE)-i);
					retKcoll.put("currDate", dateSf.format(c.getTime()));
					returnIcoll.add(retKcoll);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}else if(TYPE_M.equals(calType))
		{
			try {
				// parse reads only the leading year and month, so a full yyyyMMdd input also
				// parses, and the day comes out as 1.
				SimpleDateFormat dateSf = new SimpleDateFormat("yyyyMM");
				Date currDateM = dateSf.parse(currDateStr);
				int currMonth = Integer.parseInt(currDateStr.substring(4,6));
				int startMonth = Integer.parseInt(PRO_STARTDATE.substring(4,6));
				int currYear = Integer.parseInt(currDateStr.substring(0,4));
				int startYear = Integer.parseInt(PRO_STARTDATE.substring(0,4));
				// Month distance, e.g. 201612 against 20151101: (2016-2015)*12 + 12 - 11 = 13, so
				// the loop writes 14 rows from 201612 back to 201511.
				int month = (currYear-startYear)*12 + currMonth-startMonth;
				
				for(int i=0;i<=month;i++)
				{
					KeyedCollection retKcoll = new KeyedCollection();
					Calendar c = Calendar.getInstance();
					c.setTime(currDateM);
					c.set(Calendar.MONTH, c.get(Calendar.MONTH)-i);
					retKcoll.put("currDate", dateSf.format(c.getTime()));
					returnIcoll.add(retKcoll);
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if(TYPE_B.equals(calType))
		{
			try {
				SimpleDateFormat dateSf = new SimpleDateFormat("yyyyMMdd");
				Date currDateM = dateSf.parse(currDateStr);
				int currMonth = Integer.parseInt(currDateStr.substring(4,6));
				int startMonth = Integer.parseInt(PRO_STARTDATE.substring(4,6));
				int currYear = Integer.parseInt(currDateStr.substring(0,4));
				int startYear = Integer.parseInt(PRO_STARTDATE.substring(0,4));
				int month = (currYear-startYear)*12 + currMonth-startMonth;

				// Writes month+2 rows: the current date unchanged, then the last day of each
				// earlier month, then the start date; for 20161221, month is 13, i=1 gives
				// 20161130, i=13 gives 20151130 and i=14 gives 20151101.
				for(int i=0;i<=month+1;i++)
				{
					KeyedCollection retKcoll = new KeyedCollection();
					if(i==0)
					{
						retKcoll.put("currDate",currDateStr);
					}else if(i==month+1)
					{
						retKcoll.put("currDate",PRO_STARTDATE);
					}else
					{
						Calendar c = Calendar.getInstance();
						c.setTime(currDateM);
						// 先置为月初，避免月末日期在月份回退时溢出到下个月
						c.set(Calendar.DATE, 1);
						c.set(Calendar.MONTH, c.get(Calendar.MONTH)-i);
						// Number of days in the target month, e.g. 29 for February 2016; it is
						// always two digits, so the joined value stays eight characters.
						String maxDate = c.getActualMaximum(c.DAY_OF_MONTH) + "";
						String cuMonth = dateSf.format(c.getTime());
						retKcoll.put("currDate", cuMonth.substring(0,6)+maxDate);
					}
					returnIcoll.add(retKcoll);
				}
				
				// Appends the ten days ending at the current date after the month rows, so the
				// list holds month rows first and then daily rows.
				for(int i=0;i<10;i++)
				{
					KeyedCollection retKcoll = new KeyedCollection();
					Calendar c = Calendar.getInstance();
					c.setTime(currDateM);
					c.set(Calendar.DATE, c.get(Calendar.DATE)-i);
					retKcoll.put("currDate", dateSf.format(c.getTime()));
					returnIcoll.add(retKcoll);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}

	public String getCurrDate() {
		return currDate;
	}

	public void setCurrDate(String currDate) {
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
	
	/**
	 * Prints the month-end sequence for a fixed date to standard output, with no Context involved.
	 */
	public static void main(String[] args) throws ParseException {
		SimpleDateFormat dateSf = new SimpleDateFormat("yyyyMMdd");
		Date currDateM = dateSf.parse("20161221");
		int currMonth = Integer.parseInt("201612".substring(4,6));
		int startMonth = Integer.parseInt(PRO_STARTDATE.substring(4,6));
		int currYear = Integer.parseInt("201612".substring(0,4));
		int startYear = Integer.parseInt(PRO_STARTDATE.substring(0,4));
		int month = (currYear-startYear)*12 + currMonth-startMonth;

		for(int i=0;i<=month+1;i++)
		{
			if(i==0)
			{
				System.out.println("20161221");
			}else if(i==month+1)
			{
				System.out.println(PRO_STARTDATE);
			}else
			{
				Calendar c = Calendar.getInstance();
				c.setTime(currDateM);
				c.set(Calendar.MONTH, c.get(Calendar.MONTH)-i);
				String maxDate = c.getActualMaximum(c.DAY_OF_MONTH) + "";
				String cuMonth = dateSf.format(c.getTime());
				System.out.println(cuMonth.substring(0,6)+maxDate);
			}
		}
	}
}
