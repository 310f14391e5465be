/*
 * Maps the bank setting productMode to a branch code: "0" when it is exactly "true", and "1" for
 * any other value, including null.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

/**
 * 根据银行配置项productMode返回结果：为true时返回0，否则返回1
 */
public class CheckProductModeAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		String temp;
		if("true".equals(productMode)){
			temp = "0";
		}else{
			temp = "1";
		}
		return temp;
	}
}
