/*
 * Stores the string returned by GetRandom.generateString(32) under the context key "sessionKey"
 * for later steps, then returns "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import ocx.GetRandom;

public class GenerateSessionKeyAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {
		String sessionKey = GetRandom.generateString(32);
		context.put("sessionKey", sessionKey);
		return "0";
	}
	
}
