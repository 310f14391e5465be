/*
 * Appends each row of the context indexed collection named by icollB to the one named by icollA.
 * Rows are handed to addDataElement as they are, with no clone in this code, and icollB itself is
 * not modified here.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * 将icollB中的记录逐条追加到icollA中
 */
public class AddBicollToAicollAction extends LifeAction {
	
	public String icollA;
	
	public String icollB;
	
	@Override
	public String execute(Context context) throws GENEException {

		IndexedCollection icoll1 = (IndexedCollection)context.getDataElement(icollA);
		IndexedCollection icoll2 = (IndexedCollection)context.getDataElement(icollB);
		
		// Rows keep icollB's order and are added after icollA's existing rows.
		for (int i = 0; i < icoll2.size(); i++) {
			KeyedCollection kcoll = (KeyedCollection)icoll2.get(i);
			icoll1.addDataElement(kcoll);
		}
		return "0";
	}

	public String getIcollA() {
		return icollA;
	}

	public void setIcollA(String icollA) {
		this.icollA = icollA;
	}

	public String getIcollB() {
		return icollB;
	}

	public void setIcollB(String icollB) {
		this.icollB = icollB;
	}
}
