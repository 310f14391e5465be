/*
 * Flags rows of the list named by iCollName whose guaStt is "0", "2" or "4" once the working days
 * from their operation date to today reach beforeNoticeDay from the Context. Rows are updated in
 * place, and execute returns "1" for an empty list, otherwise "0".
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
 * 贷款申请(展期)复核信息查询action
 * </pre>                                                    
 */
public class GuaLoanApplyCheckOverTimeAction extends LifeAction {
	
	private String iCollName;
	

	/**
	 * action入口
	 */
	public String execute(Context context) throws GENEException {
		try{
			Calendar myTime = Calendar.getInstance();
			Date date = myTime.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = sdf.format(date);
			int beforeNotDay = Integer.parseInt((String) context.getDataValue("beforeNoticeDay"));
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			if (icoll.size() == 0){
				return "1";
			}else{
				for(int i=0 ; i<icoll.size() ; i++){
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
					String guaStt = (String) kcoll.getDataValue("guaStt");
					// Rows with any other guaStt are left unchanged; for matching rows optime must
					// be a yyyyMMdd string of at least eight characters.
					if (guaStt.equals("0") || guaStt.equals("2") || guaStt.equals("4")){
						String opDate = (String) kcoll.getDataValue("optime");
						String optime = opDate.substring(0,4)+"-"+opDate.substring(4,6)+"-"+opDate.substring(6,8);
						int workDay = WeekdayUtil.getWorkDay(optime,currentDate);
						// Inclusive: with beforeNoticeDay 3, workDay 3 sets overFlag "1" and
						// overTime 3, while workDay 2 sets "0" and an empty overTime.
						if (workDay>=beforeNotDay){
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overFlag", "1");
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overTime", workDay);
						}else{
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overFlag", "0");
							((KeyedCollection) icoll.getElementAt(i)).setDataValue("overTime", "");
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
