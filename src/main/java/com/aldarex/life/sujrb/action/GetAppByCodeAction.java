/*
 * Looks up a display value for the configured appCode through LifeStandard.getAppDisplay, with "1"
 * as the second argument.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

public class GetAppByCodeAction extends LifeAction {

	private String appCode;
	private String storeField;
	
	public String execute(Context context) throws GENEException {
		String appDis=LifeStandard.getAppDisplay(appCode, "1");
		// The field name comes from storeField, so one class can fill different targets.
		context.setDataValue(storeField, appDis);
		return "0";
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setStoreField(String storeField) {
		this.storeField = storeField;
	}
	
}
