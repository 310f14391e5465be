/*
 * Builds a single SELECT from a table, a field list, a LoafQueryCondition and an optional order,
 * then binds the condition's LoafPreparedData inputs to the placeholders. Inputs are bound in list
 * order, so the list must follow the order of the ? marks in the condition text. toString produces
 * a readable copy of the SQL with values spliced in place of the markers.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 根据条件查询任务
 * <pre>
 * 程序名称 : LoafPreparedQuery.java
 * 程序内容描述 : 根据条件查询任务的sql组装类
 * </pre>
 */
public class LoafPreparedQuery {

	// 表名
	private String itsQueryTable;
	
	// 查询字段
	private String itsQueryFields;
	
	// 排序
	private String itsQueryOrder;
	
	// 查询条件
	private LoafQueryCondition itsCondition;
	
	public LoafPreparedQuery(String table, String fields, LoafQueryCondition condition, String order) {
		itsQueryTable = table;
		itsQueryFields = fields;
		itsCondition = condition;
		itsQueryOrder = order;
	}
	
	/**
	 * The table name and the select list come from the TableConfig, and the list is used exactly
	 * as TableConfig returns it.
	 */
	public LoafPreparedQuery(TableConfig tableConfig, LoafQueryCondition condition, String order) {
		itsQueryTable = tableConfig.getTableName();
		itsQueryFields = tableConfig.getFields();
		itsCondition = condition;
		itsQueryOrder = order;
	}
	
	/**
	 * 此方法可以返回一个拼装好的参数Statement
	 * @return Statement对象
	 * @throws SQLException
	 */
	public PreparedStatement getPreparedStatement(Connection conn)  throws SQLException {
		PreparedStatement result;
		List input;
		int size;
		
		result = conn.prepareStatement(getQuerySQL());
		boolean bound = false;
		try {
			input = itsCondition.getInputList();
			size = input.size();
			
			// Placeholders are numbered from 1 while the list is indexed from 0, hence index - 1.
			for (int index = 1; index <= size; index++) {
				LoafPreparedData data = (LoafPreparedData) input.get(index - 1);
				
				data.fillStatement(result, index);
			}
			bound = true;
		} finally {
			// If any bind throws, the statement is closed before the exception propagates. On
			// success, the caller owns the returned statement and must close it.
			if (!bound) {
				try {
					result.close();
				} catch (SQLException ignored) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 此方法用于复原sql
	 * @return sql语句
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Splits the SQL on ? and appends the next input's toString after each piece while inputs
		// remain. For example, "... WHERE X=? AND Y=?" with inputs 'a' and 5 gives "... WHERE
		// X='a' AND Y=5".
		StringTokenizer toke = new StringTokenizer(getQuerySQL(), "?");
		int i = 0;
		
		while (toke.hasMoreElements()) {
			result.append(toke.nextElement());
			
			if (i < itsCondition.getInputList().size()) {
				result.append(itsCondition.getInputList().get(i++));
			}
		}
		
		return result.toString();
	}
	
	private String getQuerySQL() {
		StringBuffer querySql = new StringBuffer("SELECT ");

		querySql.append(itsQueryFields).append(" FROM ").append(itsQueryTable);

		// The condition text is inserted as is, after WHERE. ORDER BY is added only for a
		// non-empty order.
		querySql.append(" WHERE ").append(itsCondition.getCondition());

		if (itsQueryOrder != null && itsQueryOrder.length() > 0) {
			querySql.append(" ORDER BY ").append(itsQueryOrder);
		}

		System.out.println(querySql.toString());

		return querySql.toString();
	}
}
