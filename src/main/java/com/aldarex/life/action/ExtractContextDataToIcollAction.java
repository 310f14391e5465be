package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;

/**
 * Appends one row to the indexed collection named iCollName. The row is a clone of the
 * collection's template element, with every column whose key also exists in the context
 * overwritten by the context value. Columns without a match keep the template's values. A
 * GENEException is logged as a warning and yields "1"; success returns "0".
 */
public class ExtractContextDataToIcollAction extends LifeAction {

	private String iCollName;
	
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			// Cloning leaves the template itself unchanged, so it can seed later rows.
			KeyedCollection kcoll = (KeyedCollection)icoll.getDataElement().clone();
			Iterator iterator = kcoll.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				if (context.containsKey(key)) {
					kcoll.setDataValue(key, context.getDataValue(key));
				}
			}
			icoll.addDataElement(kcoll);
		} catch (GENEException e) {
			Trace.logWarn("LifeAction", e.getMessage(), e);
			return "1";
		}

		return "0";
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

}
