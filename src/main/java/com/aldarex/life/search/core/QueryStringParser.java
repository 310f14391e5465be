/*
 * Splits a query string of space-separated field:text pairs into three parallel arrays of field
 * names, search texts and Lucene occur flags. A leading + on the field means MUST, a leading -
 * means MUST_NOT, and no sign means SHOULD. Pairs without a colon or with an empty side are
 * dropped. Call parse before the getters, which return null until then.
 */
package com.aldarex.life.search.core;

import java.util.Arrays;

import org.apache.lucene.search.BooleanClause;

/**
 * 检索内核：检索引擎查询语句动态构造引擎，包括多查询串构架拼接、语句解析分析构造和语句解析
 * 
 * 
 */
public class QueryStringParser {

	private static final String	QUERY_SEPERATOR	= " ";
	private static final String	FIELD_SEPERATOR	= ":";
	
	private static final String	MUST = "+";
	private static final String	MUST_NOT = "-";
	
	private String[]			fields;
	private String[]   			queries;
	private BooleanClause.Occur[]	occurs;

	/**
	 * 根据查询字符串动态解析出Query查询的三个参数
	 * @param queryString
	 */
	public void parse(String queryString) {
		// A single space separates pairs, so search text cannot contain spaces; extra spaces give
		// empty pieces, which have no colon and are skipped.
		String[] multiField = queryString.split(QUERY_SEPERATOR);
		
		String[] fieldBuf = new String[multiField.length];
		String[] queryBuf = new String[multiField.length];
		int k = 0;
		for (int i=0; i<multiField.length; i++) {
			int index = -1;
			if ((index=multiField[i].indexOf(FIELD_SEPERATOR)) != -1) {
				// Splitting at the first colon keeps any later colons in the text: "a:b:c" gives
				// field "a" and text "b:c".
				String field = multiField[i].substring(0, index);
				String content = multiField[i].substring(index+1, multiField[i].length());
				if ( null != field && null != content ) {
					field = field.trim();
					content = content.trim();
					// 过滤查询内容的空值和字段标识符为(+、-)的字段名称
					if ( 0 != field.length() && 0 != content.length() &&
							(1 != field.length() || (!MUST.equals(field) && !MUST_NOT.equals(field))) ) {
						fieldBuf[k] = field;
						queryBuf[k] = content;
						k++;
					}
				}
			}
		}
		
		fields = new String[k]; 
		queries = new String[k];
		occurs = new BooleanClause.Occur[k];
		
		String start;
		for (int i=0; i<k; i++) {
			// Every kept field is non-empty, so its first character always exists; "-bankType:314"
			// gives field "bankType", text "314" and MUST_NOT.
			start = fieldBuf[i].substring(0, 1);
			if (MUST.equals(start)) {
				fields[i] = fieldBuf[i].substring(1);
				occurs[i] = BooleanClause.Occur.MUST;
			} else if (MUST_NOT.equals(start)) {
				fields[i] = fieldBuf[i].substring(1);
				occurs[i] = BooleanClause.Occur.MUST_NOT;
			} else {
				fields[i] = fieldBuf[i];
				occurs[i] = BooleanClause.Occur.SHOULD;
			}
			
			queries[i] = queryBuf[i];
		}
		
	}

	/**
	 * 返回查找字段名称(字段数组0,字段数组fields.length-1)
	 * @return
	 */
	public String[] getFields() {
		// Returns the internal array, so changes made by the caller alter this parser's result.
		return fields;
	}

	/**
	 * 返回检索字段查询内容
	 * @return
	 */
	public String[] getQueries() {
		return queries;
	}

	/**
	 * 返回查询条件分析标识符(必须存在，可选，可不存在)
	 * @return
	 */
	public BooleanClause.Occur[] getOccurs() {
		return occurs;
	}

	/**
	 * 测试：多字段检索查询语句分析
	 */
	public static void main(String[] args) {
		// Expected result: fields bankType, cityCode, provinceCode and fullContents, with occurs
		// MUST_NOT, SHOULD, MUST and MUST.
		String queryString = "-bankType:314 cityCode:3052 +provinceCode:320 +fullContents:农村商业银行";

		QueryStringParser queryParser = new QueryStringParser();
		queryParser.parse(queryString);

		System.out.println("Fields: " + Arrays.toString(queryParser.getFields()));
		System.out.println("Queries: " + Arrays.toString(queryParser.getQueries()));
		System.out.println("Occurs: " + Arrays.toString(queryParser.getOccurs()));
	}
	
}
