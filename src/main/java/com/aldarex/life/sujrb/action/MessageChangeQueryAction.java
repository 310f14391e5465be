package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class MessageChangeQueryAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {
		
		IndexedCollection icoll1 = (IndexedCollection)context.getDataElement("xixiTongAccountOpen");
		IndexedCollection icoll2 = (IndexedCollection)context.getDataElement("xixiTongAccountNotOpen");
		IndexedCollection icoll3 = (IndexedCollection)context.getDataElement("xixiTongAccountOpenSum");
		KeyedCollection kcoll = null;
		// Rows from xixiTongAccountOpen are appended first with czlx "1", then rows from
		// xixiTongAccountNotOpen with czlx "0". The source rows themselves are modified.
		for(int i=0;i<icoll1.size();i++){
			kcoll = (KeyedCollection)icoll1.get(i);
			kcoll.put("czlx", "1");
			icoll3.addDataElement(kcoll);
		}
		for(int i=0;i<icoll2.size();i++){
			kcoll = (KeyedCollection)icoll2.get(i);
			kcoll.put("czlx", "0");
			icoll3.addDataElement(kcoll);
		}
		
		return "0";
	}
	
	
}
