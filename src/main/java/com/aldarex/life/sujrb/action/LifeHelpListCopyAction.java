/*
 * Moves entries from the context list "myFeeList" into "myFeeListSum" when their systemId is one
 * of the codes in head, then clears myFeeList. Entries with any other systemId are removed without
 * being added anywhere.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.util.Arrays;
import java.util.List;

public class LifeHelpListCopyAction extends LifeAction{

	/**
	 * Only membership counts; the order of the codes has no effect.
	 */
	String [] head = {"005","007","006","001","010","002","008","004","009"};
	/**
	 * 将myFeeList中systemId在head内的条目加入myFeeListSum，然后清空myFeeList
	 */
	public String execute(Context context) throws GENEException {
		IndexedCollection myFeeList = (IndexedCollection)context.getDataElement("myFeeList");
		IndexedCollection myFeeListSum = (IndexedCollection)context.getDataElement("myFeeListSum");
		for(int i=0;i<myFeeList.size();i++){
			KeyedCollection eachCard = (KeyedCollection)myFeeList.get(i);
			String systemId = (String)eachCard.get("systemId");
			List CardHead = Arrays.asList(head);
			// A missing or null systemId is never matched, because head holds no null.
			if(CardHead.contains(systemId)){
				myFeeListSum.addDataElement(eachCard);
			}
		}
		myFeeList.clear();
		return "0";
	}

}
