/*
 * Flags overdue filing rows in the indexed collection named by iCollName. For each row it counts
 * working days from the row's optime (yyyyMMdd) to today using WeekdayUtil.getWorkDay, and
 * compares the count with the context's beforeNoticeDay. The method returns "1" when the
 * collection is empty and "0" after marking every row. A GENEException is logged and turned into
 * TranFailException RZPT90008.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 贷款备案办理时限
 */
public class BankLoanRecordReqOverTimeAction extends LifeAction {

	private String iCollName;
	
	@Override
	public String execute(Context context) throws GENEException {
		try {
			Calendar cal = Calendar.getInstance();
			Date curDate = cal.getTime();
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
			String currDay=sf.format(curDate);
			// beforeNoticeDay must be a numeric string. A NumberFormatException is not a
			// GENEException, so the catch below lets it pass.
			int beroreNotice = Integer.parseInt((String)context.getDataValue("beforeNoticeDay"));
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			if(icoll.size()==0){
				return "1";
			}else{
				for (int i = 0; i < icoll.size(); i++) {
					KeyedCollection element = (KeyedCollection) icoll.getElementAt(i);
					String optime = (String)element.getDataValue("optime");
					// This turns yyyyMMdd into yyyy-MM-dd to match currDay. An optime shorter than
					// 8 characters throws StringIndexOutOfBoundsException.
					optime = optime.substring(0, 4)+"-"+optime.substring(4, 6)+"-"+optime.substring(6, 8);
					int days = WeekdayUtil.getWorkDay(optime,currDay);
					// With a threshold of 3, a count of 5 sets overFlag "1" and overTime 5. A
					// count of 2 sets overFlag "0" and overTime "".
					if(days>=beroreNotice){
						((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "1");
						((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", days);
					}else{
						((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "0");
						((KeyedCollection)icoll.getElementAt(i)).setDataValue("overTime", "");
					}
				}
				return "0";
			}
		} catch (GENEException exceptn) {
			// The log tag is LifeAction's simple name, not this class's name.
			Trace.logError(LifeAction.class.getSimpleName(), exceptn.getMessage(), exceptn);
			throw new TranFailException("RZPT90008","\u5907\u6848\u8d85\u65f6\u63d0\u9192\u5224\u65ad\u51fa\u9519",false);
		}
	}
	

	/**
	 * @param collName 要设置的 collName
	 */
	public void setICollName(String collName) {
		iCollName = collName;
	}

}
