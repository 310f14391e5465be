/*
 * Calls PBStandard.syncParams with the context and returns "0" once it completes; any exception it
 * throws reaches the caller unchanged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.sujrb.base.PBStandard;

/**
 * 同步参数缓存
 * 
 * 
 */
public class SyncCacheAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		
		// 缓存同类操作
		PBStandard.syncParams(context);
		
		return "0";
	}
}
