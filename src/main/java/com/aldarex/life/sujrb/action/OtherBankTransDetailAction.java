/*
 * Flattens transfer details: the nested transList of each row in accountTransDetailList is
 * appended, row by row, to the top-level transList collection in the context. The order of the
 * details and of the rows within each is kept.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * 
 * <pre>
 * 功能：查询跨行转账明细
 * </pre>
 */

public class OtherBankTransDetailAction  extends LifeAction{

	@Override
	public String execute(Context context) throws GENEException {
		
		IndexedCollection accountTransDetailList = (IndexedCollection)context.getDataElement("accountTransDetailList");
		IndexedCollection transList = (IndexedCollection)context.getDataElement("transList");
		// A missing or empty detail list leaves transList unchanged and still returns "0".
		if(accountTransDetailList != null && accountTransDetailList.size() > 0){
			KeyedCollection accountTransDetail;
			for (int i = 0; i < accountTransDetailList.size() ; i++) {
				accountTransDetail = (KeyedCollection)accountTransDetailList.get(i);
				IndexedCollection trans = (IndexedCollection)accountTransDetail.getDataElement("transList");
				for(int j = 0; j < trans.size(); j++) {
					transList.addDataElement((KeyedCollection)trans.get(j));
				}
				
			}	
		}
		
		return "0";
	}
	

}
