package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;

/**
 * Moves the first row of the indexed collection named iCollName into the context, putting each
 * entry under its own key, and then removes that row. Repeated calls in a flow walk the collection
 * front to back. "0" means a row was consumed, "1" means the collection was already empty, and
 * errors are logged and rethrown.
 */
public class ExtractICollDataToContextAction extends LifeAction {

	private String iCollName;
	
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			
			//数据集本身没有数据时，直接返回“1”，上层节点跳转
			if (icoll.size() == 0) {
				return "1";
			}
			
	        KeyedCollection kcoll = (KeyedCollection)icoll.getElementAt(0);

			Iterator iterator = kcoll.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				context.put(key, kcoll.get(key));
			}
			// The row is removed only after its entries are copied, so its values are read before
			// it leaves the collection.
			icoll.remove(0);

			return "0";
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}

	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

}
