/*
 * Moves every element of the context's "reqCorTypeList" whose "fcf_type" equals "00" to the end of
 * the list. Both groups keep their relative order.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.life.base.LifeAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述：把fcf_type为00的元素移到列表末尾。
 */
public class OrderListAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		List list = (IndexedCollection) context
				.getDataElement("reqCorTypeList");
		List temp = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Map m = (Map) list.get(i);
			if ("00".equals(m.get("fcf_type"))) {
				temp.add(m);
				// Removal shifts later elements left, so i is decremented to examine the element
				// that moved into this slot.
				list.remove(i);
				i--;
			}
		}
		for (int j = 0; j < temp.size(); j++) {
			list.add(list.size(), temp.get(j));
		}

		return "0";
	}
}
