/*
 * Renders before-and-after text for display from a context shaped like the one
 * CompareGenerator.generate returns: submitted values plus an "originalData" map of stored values.
 * Single fields are looked up by name in both maps. List fields are paired with their stored
 * counterparts either by primary-field values or by splitting the list on each element's opType.
 * When the values differ, the result is LoafConfig.CHANGE_TIP_TEMPLATE filled with the old and new
 * text. An optional IFormater turns raw values into display text first.
 */
package com.aldarex.life.loaf.compare;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.loaf.LoafConfig;

import java.util.List;
import java.util.Map;

public class CompareTool {
	private Map context = null;

	/**
	 * @return Returns the context.
	 */
	public Map getContext() {
		return context;
	}

	/**
	 * @param context
	 *            The context to set.
	 */
	public void setContext(Map context) {
		this.context = context;
	}

	public CompareTool(Map context) {
		this.context = context;
	}

	/**
	 * Replaces every $originalValue placeholder in the template, then every $newValue placeholder.
	 * Callers substitute a fixed placeholder for empty values before calling.
	 */
	private String getChangeTip(String fieldName, String originalValue,
			String changedValue) {
		return LoafConfig.CHANGE_TIP_TEMPLATE.replace("$originalValue",
				originalValue).replace("$newValue", changedValue);
	}

	/**
	 * 
	 * @param icoll1
	 * @param icoll2
	 * @param fields
	 *            格式如：对私账户|账户性质|账户关系|
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean judgeICollEqual(IndexedCollection icoll1,
			IndexedCollection icoll2, String fields) {
		// Requires equal sizes, then sums the hashCodes of the listed fields over all elements of
		// each list and compares the two totals. Empty names are skipped; for example, "a||b"
		// checks only a and b. Two empty lists compare equal with totals of zero, and element
		// order does not affect the outcome.
		String[] fieldArray = fields.split("\\|");
		boolean flag = false;
		if (icoll1.size() != icoll2.size()) {
			return false;
		}
		int hashValue1 = 0;
		int hashValue2 = 0;
		for (int i = 0; i < icoll1.size(); i++) {
			KeyedCollection kcoll1 = (KeyedCollection) icoll1.getElementAt(i);
			KeyedCollection kcoll2 = (KeyedCollection) icoll2.getElementAt(i);
			for (int j = 0; j < fieldArray.length; j++) {
				if (fieldArray[j].length() > 0) {
					hashValue1 += kcoll1.get(fieldArray[j]).hashCode();
					hashValue2 += kcoll2.get(fieldArray[j]).hashCode();
				}
			}
		}
		if (hashValue1 == hashValue2) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 按各记录自身的opType拆分为原始记录与变更记录后取值
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getChangedValueForSimpleIColl(IndexedCollection icoll,
			String field, IFormater formater) {
		// Elements whose opType is "2" go to the original list and those with "1" go to the
		// changed list. Any other element is left out of both.
		IndexedCollection originalIColl = new IndexedCollection();
		IndexedCollection changeIColl = new IndexedCollection();
		for (int i = 0; i < icoll.size(); i++) {
			KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
			String opType = (String) kcoll.get("opType");
			if ("2".equals(opType)) {
				originalIColl.add(kcoll);
			} else if ("1".equals(opType)) {
				changeIColl.add(kcoll);
			}
		}
		// Here field serves as the pipe-separated field list, so only that one field is compared.
		// When the lists match, the stored values are shown with no tip.
		if (judgeICollEqual(originalIColl, changeIColl, field)) {
			return getICollValue(originalIColl, field, formater);
		}

		return getChangedValueForSimpleIColl(originalIColl, changeIColl, field,
				formater);
	}

	/**
	 * The stored list is empty when originalData has no entry under this name. With
	 * CompareGenerator that happens when no element was an update or a renew.
	 */
	@SuppressWarnings("unchecked")
	public String getChangedValueForSimpleIColl(String icollName, String field,
			IFormater formater) {
		Map context = getContext();
		Map map = (Map) context.get("originalData");
		IndexedCollection originalIColl = (IndexedCollection) map
				.get(icollName);
		if (originalIColl == null) {
			originalIColl = new IndexedCollection();
		}
		IndexedCollection changeIColl = (IndexedCollection) context
				.get(icollName);
		return getChangedValueForSimpleIColl(originalIColl, changeIColl, field,
				formater);
	}

	private String getChangedValueForSimpleIColl(
			IndexedCollection originalIColl, IndexedCollection changeIColl,
			String field, IFormater formater) {
		Map context = getContext();
		String opType = (String) context.get("opType");
		// Context opType "2" shows only the stored list and "1" only the changed list. Any other
		// value joins both lists and always returns the tip, with empty text replaced by a fixed
		// placeholder.
		if ("2".equals(opType)) {
			return getICollValue(originalIColl, field, formater);
		} else if ("1".equals(opType)) {
			return getICollValue(changeIColl, field, formater);
		}
		String oValue = getICollValue(originalIColl, field, formater);
		String nValue = getICollValue(changeIColl, field, formater);
		if (oValue == null || oValue.length() == 0) {
			oValue = "\u7a7a";
		}
		if (nValue == null || nValue.length() == 0) {
			nValue = "\u7a7a";
		}
		return getChangeTip(field, oValue, nValue);
	}

	/**
	 * Joins each element's formatted field with ", " and adds no trailing separator. For example,
	 * values x and y give "x, y", and an empty list gives "". formater is called without a null
	 * check, so it must be supplied.
	 */
	@SuppressWarnings("unchecked")
	private String getICollValue(IndexedCollection icoll, String field,
			IFormater formater) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < icoll.size(); i++) {
			KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
			if (i == icoll.size() - 1) {
				sb.append(formater.format((String) kcoll.get(field)));
			} else {
				sb.append(formater.format((String) kcoll.get(field))).append(
						", ");
			}
		}
		return sb.toString();
	}

	/**
	 * The submitted value takes precedence; the stored value in originalData is used only when the
	 * submitted one is null or empty.
	 */
	@SuppressWarnings("unchecked")
	public String getOriginalValue(String fieldName) {
		Map context = getContext();
		String fieldValue = (String) context.get(fieldName);
		if (fieldValue == null || fieldValue.length() == 0) {
			Map map = (Map) context.get("originalData");
			fieldValue = (String) map.get(fieldName);
		}
		return fieldValue;
	}

	public String getChangedValue(String fieldName) {
		return getChangedValue(fieldName, true);
	}

	/**
	 * No formater is applied on this path.
	 */
	public String getChangedValue(String fieldName, boolean hasTips) {
		return getChangedValue(fieldName, null, hasTips);
	}

	/**
	 * showMap is wrapped in a MapFormater, so its keys are raw values and its values are display
	 * text.
	 */
	public String getChangedValue(String fieldName, Map showMap) {
		IFormater formater = new MapFormater(showMap);
		return getChangedValue(fieldName, formater, true);
	}

	public String getChangedValue(String fieldName, IFormater formater) {
		return getChangedValue(fieldName, formater, true);
	}

	@SuppressWarnings("unchecked")
	public String getChangedValue(String fieldName, IFormater formater,
			boolean hasTips) {
		Map context = getContext();
		Map originalMap = (Map) context.get("originalData");
		return getChangedValue(fieldName, context, originalMap,formater,hasTips);
	}
	/**
	 * changeMap must carry opType whenever hasTips is true.
	 */
	public String getChangedValue(String fieldName,Map changeMap,Map originalMap, IFormater formater, boolean hasTips) {
		String opType = (String) changeMap.get("opType");
		String changeValue = (String) changeMap.get(fieldName);
		String originalValue = (String) originalMap.get(fieldName);
		// Without tips, the result is the submitted value, or the stored value when the submitted
		// one is null or empty, formatted.
		if (!hasTips) {
			String fieldValue = changeValue;
			if (changeValue == null || fieldValue.length() == 0) {
				fieldValue = originalValue;
			}
			if (formater != null) {
				fieldValue = formater.format(fieldValue);
			}
			return fieldValue;
		}
		// Only opType "3" or "4" can produce a tip. containsKey is true even for a stored null,
		// because the original map stores every mapped column.
		if (opType.equals("3")||opType.equals("4")) {
			if (originalMap.containsKey(fieldName)) {
				if (changeValue==null) {
					if (formater != null) {
						originalValue = formater.format(originalValue);
					}
					return originalValue;
				}
				if (changeValue.length() == 0) {
					changeValue = "\u7a7a";
				} else {
					if (formater != null) {
						changeValue = formater.format(changeValue);
					}
				}
				if (originalValue != null && originalValue.length() != 0) {
					if (formater != null) {
						originalValue = formater.format(originalValue);
					}
				} else {
					originalValue = "\u7a7a";
				}
				// Both sides are compared after formatting and placeholder substitution. Two raw
				// values with the same display text count as unchanged. Stored "A" with submitted
				// "B" gives the tip; submitted "" gives the placeholder against A.
				if (changeValue.equals(originalValue)) {
					return originalValue;
				}
				return getChangeTip(fieldName, originalValue, changeValue);
			}else{
				// With no stored entry for the field, the submitted value is shown as is,
				// formatted.
				if (formater != null) {
					changeValue = formater.format(changeValue);
				}
				return changeValue;
			}
		}else{
			// Other opTypes never show a tip: the result is the submitted value when non-null,
			// otherwise the stored value.
			if (changeValue!=null) {
				if (formater != null) {
					changeValue = formater.format(changeValue);
				}
				return changeValue;
			}else{
				if (formater != null) {
					originalValue = formater.format(originalValue);
				}
				return originalValue;
			}
		}
	}
	/**
	 * 
	 * @param icollName  某些情况下，该icollName可能也是context中的字段名
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public IndexedCollection getChangedIColl(String icollName) {
		Map context = getContext();
		return (IndexedCollection) context
				.get(icollName);
	}

	/**
	 * 
	 * @param icollName
	 * @param fieldName
	 * @param primaryFieldList
	 * @param index
	 * @param hasTips
	 *            是否需要显示简单处理后的tips
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getICollChangedValue(String icollName, String fieldName,
			List primaryFieldList, int index, IFormater formater, boolean hasTips) {
		// The element at index is taken from the submitted list and searched for in the stored
		// list. The first stored entry with the same primary-field key is compared through
		// getChangedValue, using the element's own opType.
		String returnValue = null;
		boolean isModify = false;
		Map context = getContext();
		Map originalMap = (Map) context.get("originalData");
		IndexedCollection originalIColl = (IndexedCollection) originalMap
				.get(icollName);
		IndexedCollection changeIColl = (IndexedCollection) context
				.get(icollName);
		// 获取原始值，当原始值不存在时，直接返回修改后的值
		KeyedCollection changeKColl = (KeyedCollection) changeIColl
				.get(index);
		if (originalIColl != null && originalIColl.size() > 0) {
			for (int i = 0; i < originalIColl.size(); i++) {
				KeyedCollection originalKColl = (KeyedCollection) originalIColl
						.getElementAt(i);
				if (getPrimaryFieldValue(primaryFieldList, originalKColl)
						.equals(
								getPrimaryFieldValue(primaryFieldList,
										changeKColl))) {
					returnValue = getChangedValue(fieldName, changeKColl, originalKColl,
							formater, hasTips);
					isModify = true;
					break;
				}
			}
		}
		// With no match, or no stored list, the submitted value is shown formatted and without a
		// tip.
		if (!isModify) {
			returnValue = (String) changeKColl.get(fieldName);
			if (formater != null) {
				returnValue = formater.format(returnValue);
			}
		}
		return returnValue;
	}

	/**
	 * 
	 * @param icollName
	 * @param fieldName
	 * @param primaryFieldList
	 * @param index
	 * @param formater
	 *            有些显示值不需要直接从数据库表中取，而需要显示值，此参数用来将数据库取出的值转换为页面显示的值
	 * @return
	 */
	public String getICollChangedValue(String icollName, String fieldName,
			List primaryFieldList, int index, IFormater formater) {
		return getICollChangedValue(icollName, fieldName, primaryFieldList,
				index, formater, true);
	}

	public String getICollChangedValue(String icollName, String fieldName,
			List primaryFieldList, int index) {
		return getICollChangedValue(icollName, fieldName, primaryFieldList,
				index, null);
	}

	@SuppressWarnings("unchecked")
	private String getPrimaryFieldValue(List primaryFieldList, Map map) {
		// Concatenates the listed fields' values in list order with no separator, treating null as
		// empty. For example, fields [no, type] with values "7" and null give "7".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < primaryFieldList.size(); i++) {
			String field = (String) primaryFieldList.get(i);
			String value = null;
			if ((value = (String) map.get(field)) == null) {
				value = "";
			}
			sb.append(value);
		}
		return sb.toString();
	}
}
