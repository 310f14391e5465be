/*
 * Appends every row of the open-account collection, tagged with czlx "1", and then every row of
 * the not-open collection, tagged with czlx "0", to the combined sum collection, so the open rows
 * come first.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class MessageChangeQueryAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {
		
		IndexedCollection openIcoll = (IndexedCollection)context.getDataElement("xixiTongAccountOpen");
		IndexedCollection notOpenIcoll = (IndexedCollection)context.getDataElement("xixiTongAccountNotOpen");
		IndexedCollection openSumIcoll = (IndexedCollection)context.getDataElement("xixiTongAccountOpenSum");
		KeyedCollection kcoll = null;
		for(int i=0;i<openIcoll.size();i++){
			kcoll = (KeyedCollection)openIcoll.get(i);
			kcoll.put("czlx", "1");
			openSumIcoll.addDataElement(kcoll);
		}
		for(int i=0;i<notOpenIcoll.size();i++){
			kcoll = (KeyedCollection)notOpenIcoll.get(i);
			kcoll.put("czlx", "0");
			openSumIcoll.addDataElement(kcoll);
		}
		
		return "0";
	}
	
	
}
