/*
 * Sets firstReqFlag in the context and always returns "0". The flag is "1" when corReqList is
 * empty, or when that list's first entry has the same reqNo and financeId as the context. In every
 * other case it is "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class CheckCorFirstReq extends LifeAction {

	public String execute(Context context) throws GENEException {
		IndexedCollection reqIcoll = new IndexedCollection();
		reqIcoll = (IndexedCollection)context.getDataElement("corReqList");
		//申请列表为空时，直接判定为首条申请
		if(reqIcoll.size()==0){
			context.setDataValue("firstReqFlag", "1");
			return "0";
		}
		KeyedCollection kColl = (KeyedCollection)reqIcoll.getElementAt(0);
		String reqNo = (String)kColl.getDataValue("reqNo");
		String reqCtx = (String)context.getDataValue("reqNo");
		String financeId = (String)kColl.getDataValue("financeId");
		String financeIdCtx = (String)context.getDataValue("financeId");
		// Only element 0 is compared. A null reqNo or financeId in that entry raises a
		// NullPointerException here.
		if(reqNo.equals(reqCtx)&&financeId.equals(financeIdCtx)){
			context.setDataValue("firstReqFlag", "1");
		}else{
			context.setDataValue("firstReqFlag", "0");
		}
		return "0";
	}
}
