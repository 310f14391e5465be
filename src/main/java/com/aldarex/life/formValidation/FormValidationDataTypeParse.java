/*
 * Turns a field's type string into a map from implementation class name to rule arguments,
 * resolving each rule id through the class map that FormValidationConfigXMLReader fills.
 */
package com.aldarex.life.formValidation;

import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 类的文字描述：业务验证规则类型解析
 */
public class FormValidationDataTypeParse {

	/** 属性前缀标签 */
	private static final String FIELD_DATA_PREFIX = "{";

	/** 属性后缀标签 */
	private static final String FIELD_DATA_SUFFIX = "}";

	/** 默认构造方法 */
	public FormValidationDataTypeParse() {
	}

	/**
	 * 功能描述： 业务验证属性拆分
	 * @param dataType 
	 *            String 业务验证短类型/范例{input|digits{4,false},
	 *            length{4,5,true},digits{2}}
	 * @return Map<类名：短类型>
	 */
	public Map parseDataType(String dataType) throws TranFailException {

		Map classNameMap = new HashMap();
		StringTokenizer toke = new StringTokenizer(dataType, FormValidationConstants.TYPE_SEPERATOR);
		while (toke.hasMoreElements()) {
			
			// For "length{4,5,true};digits{2}" the tokens give ids "length" and "digits" with
			// arguments "4,5,true" and "2"; an empty type string yields an empty map.
			String type = ((String)toke.nextElement()).trim();
			String classId = trimTag(type, FIELD_DATA_PREFIX);
			if (!FormValidationConfigXMLReader.isDefined(classId) ) {
				throw new TranFailException("EBLN0000","type = " + classId + "没有声明实现类");
			}
			
			/**classNameMap(类名：短类型)*/
			String className = FormValidationConfigXMLReader.getData(classId);
			String classAttrs = trimTag(type, FIELD_DATA_PREFIX, FIELD_DATA_SUFFIX);
			// Two rules resolving to the same class keep only the later arguments.
			classNameMap.put(className, classAttrs);
			
		}
		return classNameMap;
	}

	/**
	 * 功能描述：取出startWith与endWith之间的内容
	 * 
	 * @param tag
	 *            String 待处理字符串
	 * @return String 去除前后标签后的字符串，没有endWith时返回null
	 */
	private static String trimTag(String tag, String startWith, String endWith) {
		int index1 = tag.indexOf(startWith);
		int index2 = tag.indexOf(endWith);
		// Arguments run from the first "{" to the first "}", and are null when the token has no
		// "}".
		if (index2 == -1)
			return null;
		String s = tag.substring(index1 + startWith.length(), index2);
		return s.trim();
	}

	private static String trimTag(String tag, String startWith) {
		int index1 = tag.indexOf(startWith);
		// With no "{" the whole trimmed token is the id.
		if (index1 == -1)
			return tag.trim();
		String s = tag.substring(0, index1);
		return s.trim();
	}
	
}
