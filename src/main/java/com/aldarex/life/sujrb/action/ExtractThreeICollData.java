/*
 * Appends the records of two source indexed collections to a target collection: all records of
 * iCollName2 first, then those of iCollName1. A source that is missing (null) or empty is skipped.
 * The target named by iCollName must exist, and its existing records stay in front of the appended
 * ones. Only the three collection names are read by execute.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;

/**
*
* 功能描述：提取ICollection数据拼接
*/
public class ExtractThreeICollData extends LifeAction {
	private String iCollName;
	private String iCollName1;
	private String iCollName2;
	private String KeyCollName1;
	private String KeyCollName2;
	private String keySetName1;
	private String keySetName2;
	private String keyDefaultName;

	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll1 = (IndexedCollection) context.getDataElement(iCollName1);
			IndexedCollection icoll2 = (IndexedCollection) context.getDataElement(iCollName2);
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			
			// The second source is appended before the first, so its records come earlier in the
			// target.
			if(icoll2 != null && icoll2.size() > 0) {
				Iterator it2 = icoll2.iterator();
				while(it2.hasNext()) {
					KeyedCollection kcoll2 = (KeyedCollection) it2.next();
					icoll.addDataElement(kcoll2);
				}
			}
			
			
			// Records are added in the source's iteration order, one addDataElement call each.
			if(icoll1 != null && icoll1.size() > 0) {
				Iterator it = icoll1.iterator();
				while(it.hasNext()) {
					KeyedCollection kcoll1 = (KeyedCollection) it.next();
					icoll.addDataElement(kcoll1);
				}
			} 

			return "0";
		} catch (GENEException empe) {
			// The error is logged with its cause and rethrown unchanged, so the caller still sees
			// the failure.
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
	}

	public void setKeySetName1(String keySetName1) {
		this.keySetName1 = keySetName1;
	}

	public void setKeySetName2(String keySetName2) {
		this.keySetName2 = keySetName2;
	}

	public void setKeyDefaultName(String keyDefaultName) {
		this.keyDefaultName = keyDefaultName;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setICollName1(String iCollName1) {
		this.iCollName1 = iCollName1;
	}

	public void setICollName2(String iCollName2) {
		this.iCollName2 = iCollName2;
	}

	public void setKeyCollName1(String keyCollName1) {
		KeyCollName1 = keyCollName1;
	}

	public void setKeyCollName2(String keyCollName2) {
		KeyCollName2 = keyCollName2;
	}
	
	
}
