/*
 * Splits a transfer amount into records of at most 50000.00 each and appends them to an indexed
 * collection in the context. Each record copies the context values of the keys in the collection's
 * element template, then gets its own payAmount. New records go after whatever the collection
 * already holds.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;
import java.util.Iterator;

public class SplitTransferDataAction extends LifeAction {

	// 转账金额
	private String tranAmt;
	
	private String splitIColl;

	/**
	 * 按单笔上限拆分转账金额,每笔生成一条记录加入列表
	 */
	public String execute(Context context) throws GENEException {
		String totalAmt = (String) context.getDataValue(tranAmt);
		BigDecimal payAmountBd = new BigDecimal(totalAmt);
		String maxAmt = "50000.00";
		BigDecimal maxAmountBd = new BigDecimal(maxAmt);
		BigDecimal[] operArray = new BigDecimal[2];
		int count = 0;
		boolean hasRemainder = false;
		// An amount up to and including 50000.00 makes one record with the original string. Above
		// that, count is the quotient plus one when a remainder exists: 120903.98 gives quotient 2
		// and remainder 20903.98, so three records, while 100000.00 gives exactly two.
		if(payAmountBd.compareTo(maxAmountBd) == 1){//金额超过5万
			operArray = payAmountBd.divideAndRemainder(maxAmountBd);//operArray[0]商,operArray[1]余数
			hasRemainder = operArray[1].signum() != 0;
			count = operArray[0].intValue() + (hasRemainder ? 1 : 0);
		}
		else count = 1;
		IndexedCollection iColl = (IndexedCollection) context.get(splitIColl);
		// Only the clone's key set is read, so record fields follow the template while their
		// values come from the context; keys absent from the context are left out.
		KeyedCollection kColl = (KeyedCollection)iColl.getDataElement().clone();
		for(int i=0;i<count;i++){
			KeyedCollection targetColl = new KeyedCollection();
			Iterator iterator = kColl.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if(context.containsKey(key)){
					targetColl.addDataField(key,context.getDataValue(key));
				}
			}
			if(count == 1){
				targetColl.setDataValue("payAmount", totalAmt);
			}else if(i == count -1 && hasRemainder){
				// Only the last record carries the remainder; the others carry maxAmt.
				targetColl.setDataValue("payAmount", operArray[1].toString());
			}else{
				targetColl.setDataValue("payAmount", maxAmt);
			}
			iColl.addDataElement(targetColl);
		}
		return "0";
	}
	
	public static void main(String[] args){
		String totalAmt = "120903.98";
		BigDecimal payAmountBd = new BigDecimal(totalAmt);
		String maxAmt = "50000.00";
		BigDecimal maxAmountBd = new BigDecimal(maxAmt);
		BigDecimal[] operArray = new BigDecimal[2];
        if(payAmountBd.compareTo(maxAmountBd) == 1){//金额超过5万
        	operArray = payAmountBd.divideAndRemainder(maxAmountBd);//operArray[0]商,operArray[1]余数
        }
        System.out.println(operArray[0].toString());
        System.out.println(operArray[1].toString());
	}
	
	
	public String getTranAmt() {
		return tranAmt;
	}

	public void setTranAmt(String tranAmt) {
		this.tranAmt = tranAmt;
	}

	public String getSplitIColl() {
		return splitIColl;
	}

	public void setSplitIColl(String splitIColl) {
		this.splitIColl = splitIColl;
	}

}
