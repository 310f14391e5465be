/*
 * Copies each record of FeesInfoDetail into a new record with the field names that feesDetailList
 * uses, and appends it to that list. Both collections must already be in the context.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class FeeAccountFormatAction extends LifeAction {
	@Override
	public String execute(Context context) throws GENEException {
		IndexedCollection FeeInfoDetail = (IndexedCollection)context.getDataElement("FeesInfoDetail");
		IndexedCollection feesDetailList = (IndexedCollection)context.getDataElement("feesDetailList");
		for(int i=0;i<FeeInfoDetail.size();i++) {
			KeyedCollection kcoll = (KeyedCollection)FeeInfoDetail.get(i);
			KeyedCollection newKcoll = new KeyedCollection();
			// Maps feeamount to feeAmt and feeamount1 to initFeeAmt. The payer and payee names are
			// set to empty strings rather than copied.
			newKcoll.put("feeAmt",kcoll.get("feeamount"));
			newKcoll.put("initFeeAmt",kcoll.get("feeamount1"));
			newKcoll.put("feeType",kcoll.get("feeType"));
			newKcoll.put("feePayerName","");
			newKcoll.put("feePayeeName","");
			newKcoll.put("feepayeracc",kcoll.get("feepayeracc"));
			newKcoll.put("feepayeeacc",kcoll.get("feepayeeacc"));
			// New records are appended, so entries already in feesDetailList stay.
			feesDetailList.addDataElement(newKcoll);
		}
		return "0";
		}
}
