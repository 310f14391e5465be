/*
 * Counts the finance flows in financeFlowList by their opStt status code into three nested totals,
 * so followNum ≥ checkNum ≥ creditNum. Each total is stored in the context as a decimal string.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import org.apache.commons.lang.StringUtils;

public class FinanceStatusCountAction extends LifeAction{

	public String execute(Context context) throws GENEException {
		IndexedCollection financeFlowIcoll=(IndexedCollection) context.getDataElement("financeFlowList");
		int followNum=0,checkNum=0,creditNum=0;
		KeyedCollection collection;
		if(financeFlowIcoll.size()>0){
			for(int i=0;i<financeFlowIcoll.size();i++){
				collection=(KeyedCollection) financeFlowIcoll.get(i);
				String opStt=(String) collection.get("opStt");
				// Codes 30, 301, 303, 304, 306, 40, 41, 42 and 60 raise all three counts. The
				// three branches that do this differ only in which codes they test.
				if(StringUtils.equals("30", opStt)||StringUtils.equals("301", opStt)||StringUtils.equals("303", opStt)||
						StringUtils.equals("304", opStt)||StringUtils.equals("306", opStt)){
					followNum++;//后续
					checkNum++;//审核
					creditNum++;//授信
				}else if(StringUtils.equals("40", opStt)||StringUtils.equals("41", opStt)){
					followNum++;//后续
					checkNum++;//审核
					creditNum++;//授信
					
				}else if(StringUtils.equals("42", opStt)||StringUtils.equals("60", opStt)){
					followNum++;//后续
					checkNum++;//审核
					creditNum++;//授信
					
				}else if(StringUtils.equals("20", opStt)||StringUtils.equals("21", opStt)||StringUtils.equals("23", opStt)){
					followNum++;//后续
					checkNum++;//审核
					
				}else if(StringUtils.equals("10", opStt)||StringUtils.equals("12", opStt)){
					followNum++;//后续
				}
			}
		}
		context.put("followNum",String.valueOf(followNum));
		context.put("checkNum",String.valueOf(checkNum));
		context.put("creditNum",String.valueOf(creditNum));
		return "0";
	}

}
