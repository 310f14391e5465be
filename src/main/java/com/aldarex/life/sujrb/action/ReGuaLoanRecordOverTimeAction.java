/*
 * Marks each record of a named collection by how close its guaLimitDate is to today. When the
 * count from WeekdayUtil.getWorkDay is at most the context value beforeNoticeDay, overFlag becomes
 * "1" and overTime holds that count; otherwise overFlag is "0" and overTime is empty. Returns "1"
 * for an empty collection and "0" after marking.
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

public class ReGuaLoanRecordOverTimeAction extends LifeAction{
	private String iCollName;//集合名称
	@Override
	public String execute(Context context) throws GENEException {
		try{
			Calendar c = Calendar.getInstance();
			Date date = c.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String sysTime = dateFormat.format(date);//系统当前日期
			// A missing or non-numeric beforeNoticeDay throws from parseInt, and the GENEException
			// catch below does not handle that.
			int preDay = Integer.parseInt((String) context.getDataValue("beforeNoticeDay"));
			IndexedCollection insideCol = (IndexedCollection) context.getDataElement(this.iCollName);
			if(insideCol.size()==0){
				return "1";
			}
			for(int i=0;i<insideCol.size();i++){
				KeyedCollection kcol = (KeyedCollection) insideCol.getElementAt(i);
				String guaLimitDate = (String) kcol.getDataValue("guaLimitDate");
				// guaLimitDate must be yyyyMMdd; it is rewritten as yyyy-MM-dd to match sysTime,
				// and a value shorter than eight characters throws
				// StringIndexOutOfBoundsException.
				String year = guaLimitDate.substring(0,4);
				String month = guaLimitDate.substring(4,6);
				String day = guaLimitDate.substring(6,8);
				String limitDateTime = year+"-"+month+"-"+day;
				int days = WeekdayUtil.getWorkDay(sysTime,limitDateTime);
				if(days <= preDay){ //小于等于提醒时间
					((KeyedCollection)insideCol.getElementAt(i)).setDataValue("overFlag", "1");
					((KeyedCollection)insideCol.getElementAt(i)).setDataValue("overTime", days);
				}else{
					((KeyedCollection)insideCol.getElementAt(i)).setDataValue("overFlag", "0");
					((KeyedCollection)insideCol.getElementAt(i)).setDataValue("overTime", "");
				}
			}
		}catch(GENEException e ){
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}
		return "0";
	}
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}
}
