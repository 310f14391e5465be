/*
 * Builds one new row for a context indexed collection by cloning its element template and filling
 * each key from the context entry of the same name, then appends the row. A GENEException anywhere
 * is logged through Trace and rethrown.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;

/**
 * 以iColl的元素结构为模板，用上下文中同名数据填充一条新记录并追加到iColl中.<br>
 * 上下文中的同名数据为iColl时，将其记录合并到新记录的同名iColl中；
 * 上下文中不存在的数据则忽略.
 */
public class AddContextDataToICollAction extends LifeAction {
	
	/**
	 * icoll名字
	 */
	private String iCollName;

	@Override
	public String execute(Context context) throws GENEException {
		
		try {
			
			IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
			// Cloning the template gives the new row every key of the collection's structure, so
			// keys with no context data keep the template's values.
			KeyedCollection kColl = (KeyedCollection) iColl.getDataElement().clone();
			Iterator iter = kColl.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if(context.containsKey(key)) {
					DataElement temp = context.getDataElement(key);
					if(temp instanceof IndexedCollection) {
						// The key's element in the cloned row is cast to IndexedCollection, so the
						// template must declare a collection wherever the context holds one.
						IndexedCollection subIColl = (IndexedCollection) kColl.getDataElement(key);
						IndexedCollection contextIColl = (IndexedCollection)temp;
						int size = contextIColl.size();
						for(int i = 0; i < size; i++) {
							subIColl.addDataElement((KeyedCollection) contextIColl.get(i));
						}
					}else {
						kColl.setDataValue(key, context.getDataValue(key));
					}
				}
			}
			// The row is appended only after every key is filled, so an exception part way leaves
			// iColl without a new row.
			iColl.addDataElement(kColl);
			return "0";	
		} catch (GENEException empe) {
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
		
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

}
