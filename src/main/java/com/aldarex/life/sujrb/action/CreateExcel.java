/*
 * Action whose execute does no work and returns the success code "0" every time.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

public class CreateExcel extends LifeAction {

	public String execute(Context ctx) throws GENEException {
    	return "0";
	}
	
	
    
}
