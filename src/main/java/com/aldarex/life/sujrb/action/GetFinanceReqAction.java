/*
 * Tallies the rows of the financeFlowList collection by their opStt value into three counters and
 * puts them into the context as strings. Counters nest: a state in the first group counts toward
 * all three, the second group toward followNum and checkNum, and "10" toward followNum only, so
 * creditNum ≤ checkNum ≤ followNum. Always returns "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import org.apache.commons.lang.StringUtils;

/**
 * 功能说明:按流程状态统计流水列表中各节点的数量
 */
public class GetFinanceReqAction extends LifeAction {
    
	@SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
		IndexedCollection financeFlowIcoll = (IndexedCollection)context.getDataElement("financeFlowList");
		
		int followNum = 0;
		int checkNum = 0;
		int creditNum = 0;
		
		//统计各节点流程
		if(financeFlowIcoll.size() > 0){
			for(int i=0; i < financeFlowIcoll.size(); i++){
				KeyedCollection flow = (KeyedCollection) financeFlowIcoll.get(i);
				String opStt = (String) flow.get("opStt");
				
				// Example: rows with opStt "10", "25" and "40" give followNum 3, checkNum 2 and
				// creditNum 1.
				if(StringUtils.equals("30", opStt) || StringUtils.equals("31", opStt)
						|| StringUtils.equals("34", opStt) || StringUtils.equals("35", opStt)
						|| StringUtils.equals("36", opStt) || StringUtils.equals("37", opStt)
						|| StringUtils.equals("38", opStt) || StringUtils.equals("39", opStt)
						|| StringUtils.equals("40", opStt) || StringUtils.equals("41", opStt)
						|| StringUtils.equals("42", opStt) || StringUtils.equals("43", opStt)
						|| StringUtils.equals("60", opStt) || StringUtils.equals("70", opStt)
						|| StringUtils.equals("71", opStt) || StringUtils.equals("80", opStt)
						|| StringUtils.equals("81", opStt) || StringUtils.equals("82", opStt)
						|| StringUtils.equals("83", opStt) || StringUtils.equals("84", opStt)
						|| StringUtils.equals("85", opStt) || StringUtils.equals("88", opStt)
						|| StringUtils.equals("90", opStt)){
					followNum += 1;
					checkNum += 1;
					creditNum += 1;
				}else if(StringUtils.equals("20", opStt) || StringUtils.equals("21", opStt)
						|| StringUtils.equals("24", opStt) || StringUtils.equals("25", opStt)
						|| StringUtils.equals("26", opStt) || StringUtils.equals("27", opStt)
						|| StringUtils.equals("28", opStt) || StringUtils.equals("29", opStt)){
					followNum += 1;
					checkNum += 1;
				}else if(StringUtils.equals("10", opStt)){
					followNum += 1;
				}
			}
		}
		
		context.put("followNum", String.valueOf(followNum));
		context.put("checkNum", String.valueOf(checkNum));
		context.put("creditNum", String.valueOf(creditNum));
		
		return "0";
	}
	
}
