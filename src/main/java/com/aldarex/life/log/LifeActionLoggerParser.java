/*
 * Expands a log template in two passes against a request Context: first each ${...} variable is
 * replaced by a data value, then each @...) function tag is evaluated on the already substituted
 * text. Both passes share searchTag, which finds the next prefix and the first suffix after it,
 * and trimTag, which strips the markers. Each pass walks the text left to right, copying literal
 * text and appending replacements. Running variables first lets a condition test substituted
 * values: "@IF(${amt}>100, BIG)" becomes "@IF(500>100, BIG)" and then "BIG".
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;

public class LifeActionLoggerParser {
	
	private static final String FIELD_VAR_PREFIX    = "${"; // 变量前缀
	private static final String FIELD_VAR_SUFFIX    = "}"; // 变量后缀
	private static final String FIELD_VAR_ICOLL     = "."; // 集合标志
	private static final String FIELD_VAR_ICOLL_RET = "|"; // 集合递归后取出值分隔符

	private static final String FIELD_FUN_PREFIX = "@"; // 函数前缀
	private static final String FIELD_FUN_SUFFIX = ")"; // 函数后缀
	private static final String FIELD_FUN_ARGFIX = "("; // 函数参数前缀
	
	/**
	 * Sentinel returned by searchTag when no complete tag remains; a real tag starts with "${" or
	 * "@", so it can never equal this text.
	 */
	private static final String FIELD_EXP_NOTAG  = "NOTAG"; // 不带有标签的固定字符串
	
	/**
	 * 对日志字符串进行解释
	 * @param logStr
	 * @return
	 */
	public static String parser(Context context, String logStr) {
		// Order matters: the function pass sees the output of variable substitution, so a function
		// tag that comes from a variable's value is evaluated too.
		String valueStr = logStr;
		// 对日志中的变量进行解析，获取value
		valueStr = variableAnalyzer(context, valueStr);
		// 对日志中的函数进行解析，获取value
		valueStr = functionAnalyzer(valueStr);
		
		return valueStr;
	}
	
	/**
	 * 从Field对象中获取值
	 * @param context
	 * @param fieldName
	 * @return
	 */
	public static String getDataValue(Context context, String fieldName) {
		String fieldValue = null;
		// A GENEException is swallowed and, like a null value, yields an empty string, so a
		// missing field simply vanishes from the log text.
		try {
			fieldValue = (String)context.getDataValue(fieldName);
		} catch (GENEException e) {
		}
		if (fieldValue == null)
			return "";
		return fieldValue;
	}
	
	/**
	 * 从IndexedCollection对象递归获取值,最后以分隔符进行拼接
	 * @param context
	 * @param iCollName
	 * @param key
	 * @return
	 */
	public static String getICollValue(Context context, String iCollName, String key) {
		StringBuffer values = new StringBuffer();
		// Any exception is swallowed and whatever was gathered so far is returned; three records
		// with key values A, B, C give "A|B|C". If get returns null, StringBuffer writes the text
		// null for that record.
		try {
			IndexedCollection icoll = (IndexedCollection)context.getDataElement(iCollName);
			int icollSize = icoll.size();
			if (icollSize == 0)
				return "";
			for (int i=0; i<icollSize; i++) {
				KeyedCollection kcoll = (KeyedCollection)icoll.getElementAt(i);
				values.append((String) kcoll.get(key));
				if (i != icollSize -1)
					values.append(FIELD_VAR_ICOLL_RET);
			}
		} catch (Exception e) {
			
		}
		return values.toString();
	}
	/**
	 * 获取${}变量表达式对应的值
	 * @param logStr
	 * @return
	 */
	private static String variableAnalyzer(Context context, String logStr) {
		
		int index = 0;
		StringBuffer subContent = new StringBuffer();
		String tag = searchTag(logStr, index, FIELD_VAR_PREFIX, FIELD_VAR_SUFFIX);
		while (!tag.equals(FIELD_EXP_NOTAG)) {
			String fieldName = trimTag(tag, FIELD_VAR_PREFIX, FIELD_VAR_SUFFIX);
			
			// indexOf(tag, index) lands where searchTag matched, because no prefix occurs between
			// index and that tag; the text before it is copied unchanged.
			subContent.append(logStr.substring(index, logStr.indexOf(tag, index)));

			subContent.append(getVariableValue(context, fieldName));
			
			// Resume after the tag so a replacement value is never rescanned: for "a${x}b" index
			// moves from 0 to 5, and the final copy adds "b".
			index = logStr.indexOf(tag, index) + tag.length();
			
			tag = searchTag(logStr, index, FIELD_VAR_PREFIX, FIELD_VAR_SUFFIX);
		}
		subContent.append(logStr.substring(index, logStr.length()));
		return subContent.toString();
	}
	/**
	 * 获取变量值
	 * @param context
	 * @param fieldName
	 * @return
	 */
	private static String getVariableValue(Context context, String fieldName) {
		int dotIndex;
		// Only the first dot splits: "${accts.no}" reads key "no" from every record in collection
		// "accts", while a name without a dot is a plain field lookup.
		if ((dotIndex = fieldName.indexOf(FIELD_VAR_ICOLL, 0)) == -1)
			return getDataValue(context, fieldName);
		String iCollName = fieldName.substring(0, dotIndex).trim();
		String key = fieldName.substring(dotIndex + 1).trim();
		return getICollValue(context, iCollName, key);
	}
	/**
	 * 获取@()函数表达式对应的值
	 * @param logStr
	 * @return
	 */
	private static String functionAnalyzer(String logStr) {
		int index = 0;
		StringBuffer subContent = new StringBuffer();
		// A function tag runs from "@" to the first ")" after it, so neither the condition nor the
		// value can contain ")".
		String tag = searchTag(logStr, index, FIELD_FUN_PREFIX, FIELD_FUN_SUFFIX);
		while (!tag.equals(FIELD_EXP_NOTAG)) {
			String functionName = trimTag(tag, FIELD_FUN_PREFIX, FIELD_FUN_SUFFIX);
			
			subContent.append(logStr.substring(index, logStr.indexOf(tag, index)));
			
			subContent.append(getFunctionValue(functionName));
			
			index = logStr.indexOf(tag, index) + tag.length();
			
			tag = searchTag(logStr, index, FIELD_FUN_PREFIX, FIELD_FUN_SUFFIX);
		}
		subContent.append(logStr.substring(index, logStr.length()));
		return subContent.toString();
	}
	/**
	 * 根据函数名获取值
	 * @param functionName
	 * @return
	 */
	private static String getFunctionValue(String functionName) {
		// Text such as "mail@home)" in a value is no function and stays as it was.
		if (functionName.indexOf(FIELD_FUN_ARGFIX) == -1)
			return FIELD_FUN_PREFIX + functionName + FIELD_FUN_SUFFIX;
		// For functionName "IF(5>1, OK" the method is "IF" and the args are "5>1, OK"; the closing
		// ")" was already removed in functionAnalyzer.
		String method = trimTag(functionName, "", FIELD_FUN_ARGFIX);
		String args = trimTag(functionName, FIELD_FUN_ARGFIX);
		if ("IF".equals(method))
			return getFunctionValue_IF(args);
		// Any other method comes back without its markers, so "@SUM(1,2)" becomes "SUM(1,2".
		return functionName;
	}
	
	/**
	 * 处理IF函数
	 * 
	 * @param args
	 * @return
	 */
	private static String getFunctionValue_IF(String args) {
		String result = "";
		int separatorIndex;
		// Splits at the first comma only, so the value may itself contain commas; a missing comma,
		// a false condition or any parse or evaluation error all give an empty result.
		if ((separatorIndex = args.indexOf(",", 0)) == -1)
			return result;
		String expStr = args.substring(0, separatorIndex).trim();
		String trueValue = args.substring(separatorIndex +1).trim();
		LexicalAnalyser lexical = new LexicalAnalyser();
		try {
			lexical.parseTheFormula(expStr);
			CFormula valueFormula = new CFormula();
			valueFormula.setContent(lexical);
			FormulaValue value = valueFormula.getValue();
			if (value.bBooleanValue())
				result = trueValue;
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 搜索字符串中的标志位
	 * @param str
	 * @param index
	 * @param startWith
	 * @param endWith
	 * @return
	 */
	private static String searchTag(String str, int index, String startWith, String endWith) {
		int startPos;
		// The suffix is searched from the prefix's own position; a prefix with no later suffix
		// ends the scan and leaves the rest as literal text.
		if ((startPos = str.indexOf(startWith, index)) == -1)
			return FIELD_EXP_NOTAG;
		int endPos;
		if ((endPos = str.indexOf(endWith, startPos)) == -1)
			return FIELD_EXP_NOTAG;
		return str.substring(startPos, endPos + endWith.length());
	}
	
	/**
	 * 处理标志位
	 * @param tag
	 * @param startWith
	 * @param endWith
	 * @return
	 */
	private static String trimTag(String tag, String startWith, String endWith) {
		// Uses the first occurrence of each marker; an empty startWith matches at 0, which is how
		// getFunctionValue takes the text before "(".
		int startPos = tag.indexOf(startWith);
		int endPos = tag.indexOf(endWith);
		String trimmed = tag.substring(startPos + startWith.length(), endPos);
		return trimmed.trim();
	}
	
	/**
	 * 处理标志位
	 * @param tag
	 * @param startWith
	 * @return
	 */
	private static String trimTag(String tag, String startWith) {
		int startPos = tag.indexOf(startWith);
		String trimmed = tag.substring(startPos + startWith.length());
		return trimmed.trim();
	}
}
