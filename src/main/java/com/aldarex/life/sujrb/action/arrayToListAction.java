/*
 * Adds "/" in front of the "path" entry of every keyed collection in the indexed collection named
 * by inputField, changing the entries in place, and returns "0". For example "img/a.png" becomes
 * "/img/a.png".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class arrayToListAction  extends LifeAction{
	
	String inputField; 
	String outField; 
	
	public String execute(Context context) throws GENEException {
		IndexedCollection ic = (IndexedCollection)context.getDataElement(inputField); 
		
		context.getDataElement(outField);
		for(int i=0;i<ic.size();i++) {
			// Each element must be a KeyedCollection, or the cast throws.
			KeyedCollection kc = (KeyedCollection)ic.get(i);
			String path = (String)kc.get("path");
			kc.put("path", "/"+path);
		}
		
		return "0";
	}

	public String getInputField() {
		return inputField;
	}

	public void setInputField(String inputField) {
		this.inputField = inputField;
	}

	public String getOutField() {
		return outField;
	}

	public void setOutField(String outField) {
		this.outField = outField;
	}

}
