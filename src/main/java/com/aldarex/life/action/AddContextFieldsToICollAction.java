/*
 * Appends one new keyed record to the indexed collection named by iCollName, filled with the
 * current context values of a configured list of field names. setStrDataName turns a
 * "||"-separated string into a list of trimmed names, and execute copies each named value into a
 * fresh KeyedCollection before adding it. Both setters must run before execute.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 该Action主要用于将上下文中的数据插入到数据集合中
 */
public class AddContextFieldsToICollAction extends LifeAction {

	// 数据项的分隔符
	private static final String FIELD_SEPERATOR = "||";
	// 目标数据集合名称
	private String iCollName;
	// 源数据项名
	private List strDataName;

	@SuppressWarnings("rawtypes")
	@Override
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll = (IndexedCollection) context
					.getDataElement(iCollName);
			KeyedCollection kcoll = new KeyedCollection();
			copyFieldsIntoKeyedCollection(context, kcoll);
			icoll.add(kcoll);
		} catch (GENEException ex) {
			Trace.logError("LifeAction", "添加数据集合异常", ex);
			throw ex;
		}
		return "0";
	}

	/**
	 * 向KeyedCollection中复制必要的数据
	 * 
	 * @param context
	 * @param kColl
	 */
	@SuppressWarnings({ "rawtypes" })
	private void copyFieldsIntoKeyedCollection(Context context,
			KeyedCollection kColl) {
		Iterator iterator = null;
		String fieldName = null;
		// With no names configured, an empty record is still added to the collection.
		if (strDataName != null) {
			iterator = strDataName.iterator();
			while (iterator.hasNext()) {
				fieldName = (String) iterator.next();
				kColl.put(fieldName, context.get(fieldName));
			}
		}

	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setStrDataName(String strDataName) {
		List result = new ArrayList();
		// StringTokenizer treats each '|' character as a delimiter and drops empty tokens, so "a
		// || b|c" yields "a ", " b" and "c".
		StringTokenizer toke = new StringTokenizer(strDataName, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = (String)toke.nextElement();
			// Spaces around the separators stay in the tokens, so they are trimmed to match
			// context field names.
			input = input.trim();
			result.add(input);
		}
		this.strDataName = result;
	}
}
