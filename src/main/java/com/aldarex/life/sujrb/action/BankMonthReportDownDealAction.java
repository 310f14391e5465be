/*
 * Marks every row of a named collection in the context by setting its overFlag field to "1". An
 * empty collection returns "1" and nothing is changed; otherwise each row is marked and "0" is
 * returned. A GENEException is logged and rethrown unchanged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

/**
  *@description:标记集合数据
  *@gene.method  className="BankMonthReportDownDealAction" 
  *              methodDescription="下调主营业务级别的集合"
  *	 @gene.arg   name="iCollName"          argumentType="java.lang.String" argumentChineseName="集合名称" 
  *				defaultValue="copyFormCollection" mandatory="true" 
  *				argumentDescription="待处理的IndexeddCollection"
  */
public class BankMonthReportDownDealAction extends LifeAction {
	
	/**
	 * Context name of the IndexedCollection to mark.
	 */
	private String iCollName;

	/**
	 * 将集合中每条数据的overFlag置为1
	 */
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll;
			//获取集合
			if ((icoll = (IndexedCollection) context.getDataElement(this.iCollName)).size() == 0) {
				return "1";
			}else {
				for (int i = 0; i < icoll.size(); i++) {
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
					((KeyedCollection)icoll.getElementAt(i)).setDataValue("overFlag", "1");
				}
			}
			return "0";
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}
	}
	
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

}
