/*
 * Marks rows of the list named by iCollName with an overdue flag and a day count, based on the
 * working days from each row's operation date to today. execute reads checkDayMax and
 * beforeNoticeDay from the Context, writes overFlag and overTime into the rows in place, and
 * returns "1" for an empty list, otherwise "0".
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

/** 
 * <pre>
 * 担保管理超时信息查询action
 * </pre>                                                    
 */
public class GuaCheckReqOverTimeAction extends LifeAction {
	
	private String iCollName ;

	/**
	 * action入口
	 */
	public String execute(Context context) throws GENEException {
		try{
			Calendar myTime = Calendar.getInstance();
			Date date = myTime.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = sdf.format(date);
			int checkDayMax = Integer.parseInt((String) context.getDataValue("checkDayMax"));
			int beforeNotDay = Integer.parseInt((String) context.getDataValue("beforeNoticeDay"));
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			
			if(icoll.size() == 0){
				return "1";
			}else{
				for(int i=0 ; i<icoll.size() ; i++){
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
					String guaStt = (String) kcoll.getDataValue("guaStt");
					String opStt = (String) kcoll.getDataValue("opStt");
					String opDate = (String) kcoll.getDataValue("optime");
					// optime must be a yyyyMMdd string of at least eight characters, reshaped to
					// yyyy-MM-dd to match currentDate; a shorter value throws
					// StringIndexOutOfBoundsException, which the GENEException handler does not
					// catch.
					String optime = opDate.substring(0,4)+"-"+opDate.substring(4,6)+"-"+opDate.substring(6,8);
					int workDay = WeekdayUtil.getWorkDay(optime, currentDate);
					// Example: checkDayMax 5, beforeNoticeDay 2 and workDay 4 give overDay -1,
					// noticeWorkDay 3 and remainWorkDay 1.
					int overDay = workDay - checkDayMax;
					int noticeWorkDay = checkDayMax - beforeNotDay; 
					int remainWorkDay = checkDayMax - workDay;
					// opStt "23" is tested first, so it wins over any guaStt; rows matching
					// neither branch keep their existing overFlag and overTime.
					if(opStt.equals("23")){
						((KeyedCollection) icoll.getElementAt(i)).setDataValue("overFlag", "2");
						((KeyedCollection) icoll.getElementAt(i)).setDataValue("overTime", overDay);
					}else if(guaStt.equals("24") || guaStt.equals("25") || guaStt.equals("26")){
						if(WeekdayUtil.compareWeekday(optime, currentDate, noticeWorkDay)){
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overFlag", "0");
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overTime", "");
						}else{
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overFlag", "1");
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overTime", remainWorkDay);
						}
					}
				}
			}
		}catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}
		return "0";
	}
	
	/**
	 * @param collName 流水经办表名
	 */
	public void setICollName(String collName) {
		iCollName = collName;
	}
}
