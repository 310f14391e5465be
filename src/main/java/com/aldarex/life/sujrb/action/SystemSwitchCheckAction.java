/*
 * Blocks login unless the runtime parameter PB_SYSTEM_SWITCH is null, empty or "1"; any other
 * value throws EBPB9999 with a paused-service message.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.base.PBStandard;

/**
 * 系统总开关，值为1时可以正常登陆，其他非空值不能正常登陆
 * 
 * 
 */
public class SystemSwitchCheckAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		try {
			String systemState = PBStandard.getRuntimeParam("PB_SYSTEM_SWITCH","");
			if(systemState!=null && systemState.length()>0 && !"1".equals(systemState)){
				throw new TranFailException("EBPB9999","系统已暂停服务,请稍后再登陆!"); 
			}
			return "0";
		} catch (TranFailException e) {
			// Rethrowing here keeps the paused message from being replaced by the generic one
			// below, which covers any other failure while reading the parameter.
			throw e;
		} catch (Exception e) {
			throw new TranFailException("EBPB9999","系统暂时异常,请稍后登陆!");
		}

	}
	
}
