/*
 * Prepares each row of iTranDetailCore for download. Amount is parsed as a double and formatted to
 * two decimals; it goes to inputAmt when DCFlag is "2" and to outputAmt when it is "1", and
 * neither is set otherwise. TransDate is rebuilt from TransTime.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * 网银转账明细下载数据处理
 * 				
 * 
 */
public class TransferDetailDownLoadAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		
		IndexedCollection transferList =
				(IndexedCollection) context.getDataElement("iTranDetailCore");
		for(int i=0;i<transferList.size();i++){
			KeyedCollection kcoll = (KeyedCollection) transferList.get(i);
			double amount = Double.valueOf((String) kcoll.get("Amount"));  
			String value = String.format("%.2f", amount);  
			if(kcoll.get("DCFlag").equals("2")){
				kcoll.setDataValue("inputAmt",value);
			}else if(kcoll.get("DCFlag").equals("1")){
				kcoll.setDataValue("outputAmt",value);
			}
			String time =(String) kcoll.get("TransTime");
			// Keeps characters 0–9 and 11–18 with a space between them, so TransTime needs at
			// least 19 characters; every dot in the result then becomes a colon.
			String transDate = time.substring(0,10)+" "+time.substring(11,19);
			transDate = transDate.replaceAll("\\.", "\\:"); 
			kcoll.setDataValue("TransDate",transDate);
			transferList.set(i, kcoll);
		}
				return "0";
	}


}
