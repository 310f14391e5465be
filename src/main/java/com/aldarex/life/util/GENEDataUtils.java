/*
 * Copies nested Java maps and lists into the framework's keyed and indexed collections, and
 * renders a keyed collection as XML text. The two putAll overloads recurse into each other: a map
 * entry holding a list becomes an indexed collection, one holding a map becomes a keyed
 * collection, and any other value is stored as a field value. Each list element must itself be a
 * map. getXML walks the tree depth-first and escapes field values through formatXML.
 */
package com.aldarex.life.util;

import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GENEDataUtils {
	public GENEDataUtils() {
	}

	/**
	 * Map的字段键值向KeyColletion中赋值
	 * List值转为IndexedCollection，Map值转为KeyedCollection
	 * 
	 * @param kColl
	 * @param map
	 */
	public static final void putAll(KeyedCollection kColl, Map map) {
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object obj = map.get(key);

			DataElement de = null;
			try {
				// An existing collection of the matching kind under this key is reused and filled
				// further; otherwise a new one is created and added.
				if (kColl.containsKey(key)) {
					de = kColl.getDataElement(key);
				}
			} catch (InvalidArgumentException e) {

			}
			if (obj instanceof List) {

				IndexedCollection innerIColl = null;
				List innerList = (List) obj;
				if (de instanceof IndexedCollection) {
					innerIColl = (IndexedCollection) de;
				} else {
					innerIColl = new IndexedCollection(key);
					try {
						kColl.addIndexedCollection(innerIColl);
					} catch (Exception e) {
					}
				}
				GENEDataUtils.putAll(innerIColl, innerList);

			} else if (obj instanceof Map) {
				KeyedCollection innerKColl = null;
				Map innerMap = (Map) obj;
				if (de instanceof KeyedCollection) {
					innerKColl = (KeyedCollection) de;
				} else {
					innerKColl = new KeyedCollection(key);
					try {
						kColl.addKeyedCollection(innerKColl);
					} catch (Exception e) {
					}
				}
				GENEDataUtils.putAll(innerKColl, innerMap);

			} else {
				kColl.put(key, obj);
			}
		}
	}

	/**
	 * List 中的Map向IndexedCollection内增加KeyedCollection
	 * 
	 * @param iColl
	 *            底层GENE的数据类型
	 * @param list
	 *            元素为Map的数据集合
	 */
	public static final void putAll(IndexedCollection iColl, List list) {

		// Rows are appended, not replaced, so filling a reused collection keeps its earlier rows.
		for (int i = 0; i < list.size(); i++) {
			KeyedCollection kColl;

			Map map = (Map) list.get(i);
			kColl = new KeyedCollection();
			GENEDataUtils.putAll(kColl, map);
			iColl.addDataElement(kColl);
			// The first row's clone becomes the template only when none is set yet.
			if (iColl.getDataElement() == null) {
				iColl.setDataElement((KeyedCollection) kColl.clone()); // 设置缺省模板
			}
		}
	}

	/**
	 * 获得一个 KeyedCollection 的XML格式
	 * 
	 * @param kColl
	 * @param sb
	 * @param filter
	 */
	public static final void getXML(StringBuffer sb, KeyedCollection kColl,
			KeyedCollection filter) {
		String value;
		for (Iterator iterator = kColl.values().iterator(); iterator.hasNext();) {
			DataElement de = (DataElement) iterator.next();
			String name = de.getName();
			// The filter applies only at the top level; nested calls pass null and emit every
			// child.
			if (filter != null) {
				if (!filter.containsKey(name)) {
					continue;
				}
			}

			if (de instanceof IndexedCollection) {
				// 有记录时标签名为result
				if (((IndexedCollection) de).size() != 0)
					name = "result";
			}
			// Example: a field name="A&B" and a one-row list rows=[{x=1}] produce
			// <name>A&amp;B</name><result><kColl><x>1</x></kColl></result>. An empty list keeps
			// its own name and has no content, and tag names are not escaped.
			sb.append("<").append(name).append(">");
			if (de instanceof KeyedCollection) {
				GENEDataUtils.getXML(sb, (KeyedCollection) de, null);
			} else if (de instanceof IndexedCollection) {
				IndexedCollection iColl = (IndexedCollection) de;
				for (int i = 0; i < iColl.size(); i++) {
					KeyedCollection innerKColl = (KeyedCollection) iColl.get(i);
					sb.append("<kColl>");
					GENEDataUtils.getXML(sb, innerKColl, null);
					sb.append("</kColl>");
				}
			} else {
				DataField field = (DataField) de;
				Object obj = field.getValue();
				if (obj != null) {
					value = obj.toString();
				} else {
					value = "";
				}
				sb.append(formatXML(value));
			}
			sb.append("</").append(name).append(">");
		}
	}

	private static String formatXML(String str) {
		// Null or empty input is returned as it is; otherwise all five XML special characters are
		// replaced with entities.
		if (str == null || str.length() == 0)
			return str;

		// & must be replaced first. Done later, it would hit the & in the other entities, and <
		// would end up as &amp;lt;.
		String amp = str.replaceAll("\\&", "&amp;");
		String apos = amp.replaceAll("\\'", "&apos;");
		String quot = apos.replaceAll("\\\"", "&quot;");
		String lt = quot.replaceAll("\\<", "&lt;");
		String gt = lt.replaceAll("\\>", "&gt;");

		return gt;
	}
}
