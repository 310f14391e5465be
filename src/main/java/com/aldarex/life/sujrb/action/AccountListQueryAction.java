/*
 * Rebuilds the context's "myAccountList" from an account collection and returns "0". When the
 * self-defined setting cacheServiceFlag is exactly "true", the source is the session collection
 * "session_iAccountInfo". Otherwise it is the "iAccountInfo" entry of the "bsnDataMap" map in the
 * context.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

import java.util.Map;

/**
 * 主账号列表查询
 */
public class AccountListQueryAction extends LifeAction {

	public String execute(Context context) throws GENEException {

		String  cacheServiceFlag=LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
		IndexedCollection accountIcoll = new IndexedCollection();
		IndexedCollection myAccountList=(IndexedCollection)context.getDataElement("myAccountList");
		// Clearing first stops repeated runs in the same context from accumulating duplicate
		// entries.
		myAccountList.clear();
	
		Map bsnDataMap=null;
		// Any other value, including a missing setting (null), takes the bsnDataMap branch.
		if("true".equals(cacheServiceFlag)){	
			accountIcoll	=(IndexedCollection)context.getDataElement("session_iAccountInfo");
		}else{
			bsnDataMap = (Map)context.get("bsnDataMap");
			accountIcoll	=(IndexedCollection)bsnDataMap.get("iAccountInfo");
		}
		for(int i=0;i<accountIcoll.size();i++){
			KeyedCollection kcoll=(KeyedCollection)accountIcoll.get(i);
			myAccountList.addDataElement(kcoll);
		}
		
		return "0";
	}

	

}
