/*
 * Filters terminalSaveList in place, keeping only rows whose ywzlm value is "103"; rows with no
 * ywzlm key are kept. The inner loop walks the keys only to find ywzlm before deciding.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.util.Iterator;

/**
 * 终端收款缴费查询返回list处理
 * 				
 * 
 */
public class TerminalQueryListValidAction extends LifeAction {
	public String execute(Context context) throws GENEException {
		//终端收款缴费查询结果
		IndexedCollection terminalSaveList= (IndexedCollection) context.getDataElement("terminalSaveList");
		// size() is re-read on each pass because a removal shrinks the list.
		for(int i=0;i<terminalSaveList.size();i++){
			KeyedCollection kcoll = (KeyedCollection) terminalSaveList.get(i);
			Iterator it=kcoll.keySet().iterator(); 
			while(it.hasNext()){
			String key=(String)it.next(); 
				if("ywzlm".equals(key)) {
					if(!"103".equals(kcoll.get("ywzlm"))) {
						terminalSaveList.remove(i);
						// 删除后后续元素前移,需重新检查当前位置
						i--;
						break;
					}
				}
			}
			
		}
		return "0";
	}

}
