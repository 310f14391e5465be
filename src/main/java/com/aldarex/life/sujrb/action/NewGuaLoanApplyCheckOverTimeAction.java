/*
 * Flags guarantee-loan rows whose work-day count against today crosses the notice threshold, and
 * writes overFlag and overTime into each checked row. The op setting picks the mode: "a" measures
 * from each row's optime up to today, and any other value measures from today up to the row's
 * guaLimitDate. Both dates are rebuilt as yyyy-MM-dd from the first eight characters of a
 * yyyyMMdd-style string, then passed to WeekdayUtil.getWorkDay for the count.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewGuaLoanApplyCheckOverTimeAction extends LifeAction{

	private String iCollName;
	private String op;
	
	@Override
	public String execute(Context context) throws GENEException {
		try{
		Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
		Date date = cal.getTime();
		SimpleDateFormat formatCurrDate = new SimpleDateFormat("yyyy-MM-dd");
		String currDate = formatCurrDate.format(date);
		
		int beroreNotice = Integer.parseInt((String)context.getDataValue("beforeNoticeDay"));
        IndexedCollection icoll = null;
        icoll = (IndexedCollection) context.getDataElement(iCollName);
        // An empty collection returns "1" without touching anything; the other paths return "0".
        if(icoll.size() == 0) {
        return "1" ;
        }
    	if("a".equals(op)){
    		for(int i=0;i<icoll.size();i++){
    			String guaStt  = (String)((KeyedCollection)icoll.getElementAt(i)).getDataValue("guaStt");
    			// Only statuses 0, 2 and 4 are checked; other rows keep whatever overFlag and
    			// overTime they already had.
    			if(guaStt.equals("0")||guaStt.equals("2")||guaStt.equals("4")){
    				String optime = (String)((KeyedCollection)icoll.getElementAt(i)).getDataValue("optime");
    				String optDate = optime.substring(0, 4)+"-"+optime.substring(4,6)+"-"+optime.substring(6,8);
    				
    				int workDayNum = WeekdayUtil.getWorkDay(optDate, currDate);
    				// Example: with beforeNoticeDay 3 and a count of 5, overFlag becomes "1" and
    				// overTime 5; a count of 2 gives "0" and an empty overTime.
    				if(workDayNum>=beroreNotice){
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "1");
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", workDayNum);
    	    		}else{
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "0");
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", "");
    	    		}
    			}
    		}
    		return "0";
    	}else{
    		for(int i=0;i<icoll.size();i++){
    			String fianceClassNo =(String)((KeyedCollection)icoll.getElementAt(i)).getDataValue("financeClassNo");
    			if(fianceClassNo.equals("000001")){
    				String guaLimitDate = (String)((KeyedCollection)icoll.getElementAt(i)).getDataValue("guaLimitDate");
    				String limitDate = guaLimitDate.substring(0, 4)+"-"+guaLimitDate.substring(4,6)+"-"+guaLimitDate.substring(6,8);
    				
    				int workDayNum = WeekdayUtil.getWorkDay(currDate,limitDate);
    				// The test is reversed here: a count of 2 against a threshold of 3 means the
    				// limit date is near, so the row is flagged.
    				if(workDayNum<=beroreNotice){
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "1");
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", workDayNum);
    	    		}else{
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "0");
    	    			((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", "");
    	    		}
    			}
    		}
    		return "0";
    	}
    	}
		catch(GENEException e){
			// Framework exceptions are logged and rethrown; a non-numeric beforeNoticeDay or a
			// date string shorter than eight characters throws without being logged.
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}
		
	}

	public void setICollName(String collName) {
		iCollName = collName;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getOp() {
		return op;
	}
	
	
	
}
