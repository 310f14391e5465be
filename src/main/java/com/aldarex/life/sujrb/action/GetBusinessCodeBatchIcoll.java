/*
 * Derives a batch-transfer business code from the transferType of every entry in the collection
 * named by iCollName, then stores it under businessCodeName. A single pass folds the types into
 * one flag: all "0" gives 002001, all "1" gives 002002, and anything else gives 002010.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

/**
 * 
 *批量转账交易码判断
 * 如果缓存中批量转让明细iColl中所有笔均为行内账户交易
 *则业务码为批量转让行内交易，
 *反之，所有笔均为他行交易，
 *业务码为批量转让他行交易
 *如果既有行内，也有他行，
 *业务码为混合交易
 *
 */
public class GetBusinessCodeBatchIcoll extends LifeAction{

	/**
	 * Name of the context element holding the batch detail collection; set through setICollName
	 * before execute runs.
	 */
	private String iCollName;
	private String businessCodeName;

	public String execute(Context context) throws GENEException {
		try {
			//获取批量转让批量信息集合缓存
			IndexedCollection batchIcoll = (IndexedCollection) context.getDataElement(iCollName);
			int iCollSize = batchIcoll.size();
			KeyedCollection kColl;
			String transferType = "" ;//转行属性 0-行内 1-他行
			String businessFlag = "";//业务码:0--批量转让行内交易；1--批量转让他行交易；2--批量转让混合交易
			for(int i=0;i<iCollSize;i++){
				kColl=(KeyedCollection) batchIcoll.getElementAt(i);
				transferType= (String) kColl.getDataValue("transferType");
				// The empty flag means no entry has been seen yet, so the first type seeds it and
				// any later differing type switches it to "2". For example, types 0, 0, 1 give
				// "0", then "0", then "2", which yields 002010.
				if("".equals(businessFlag)) {
					//第一笔业务
					businessFlag = transferType;
				} else if(!businessFlag.equals(transferType)){
					//既有行内，也有他行 混合
					businessFlag = "2";
				}
			}
			// An empty collection leaves the flag as "", which falls through to the mixed code
			// 002010.
			String businessCode = "";
			//批量转账
			if("0".equals(businessFlag)) {
				//所有笔行内
				businessCode = "002001";
			} else if("1".equals(businessFlag)) {
				//所有笔他行
				businessCode = "002002";
			} else {
				//既有行内，也有他行
				businessCode = "002010";
			}
			context.setDataValue(businessCodeName,businessCode);
		} catch (GENEException e) {
			// The exception is only logged and then rethrown, so no business code is written when
			// a lookup fails.
			Trace.logError("LifeAction", "获取交易码异常", e);
			throw e;
		}
		// Returns "0" on every successful run.
		return "0";
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}
	
	public void setBusinessCodeName(String businessCodeName) {
		this.businessCodeName = businessCodeName;
	}

}
