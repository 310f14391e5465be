/*
 * Removes from a named indexed collection every entry whose fieldName value equals the context
 * value named by equalField. Matching indexes are gathered in one pass and removed in a second. A
 * null comparison value leaves the collection unchanged and returns "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * @title: 根据筛选字段进行数据组的过滤
 */
public class RemoveFromICollAction extends LifeAction {

	private String iCollName;

	private String fieldName;

	private String equalField;

	public String execute(Context context) throws GENEException {
		String resultMsg = "0";
		try {
			String equalValue = (String) context.get(equalField);
			if (null == equalValue) {
				return resultMsg;
			}
			List<Integer> removeIndexList = new ArrayList<Integer>();
			IndexedCollection icoll = (IndexedCollection) context
					.getDataElement(iCollName);
			int size = icoll.size();
			for (int i = 0; i < size; i++) {
				KeyedCollection collection = (KeyedCollection) icoll.get(i);
				String compareValue = (String) collection.get(fieldName);
				if (equalValue.equals(compareValue)) {
					removeIndexList.add(Integer.valueOf(i));
				}
			}

			// Removal runs from the highest index down so that earlier indexes stay valid. With
			// matches at 1 and 3, removing 1 first would shift the entry at 3 to index 2.
			for (int i = removeIndexList.size() - 1; i >= 0; i--) {
				Integer removeIndex = removeIndexList.get(i);
				icoll.remove(removeIndex.intValue());
			}
		} catch (GENEException empe) {
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}

		return resultMsg;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setEqualField(String equalField) {
		this.equalField = equalField;
	}
}
