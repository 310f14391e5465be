/*
 * DB2 form of the paged query. It counts rows by wrapping itsQuerySql in SELECT COUNT(*), runs the
 * full query with the order and an optional FETCH FIRST cap, and pages with ROW_NUMBER() aliased
 * ROW_ID, filtered to BETWEEN startIndex AND startIndex+pageSize-1. The caller's inputs fill the
 * query's own placeholders first, and the paged form binds its two bounds after them. Statements
 * returned from the getters belong to the caller.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 根据条件查询任务
 * <pre>
 * 程序名称 : LoafQueryDB2.java
 * 程序内容描述 : 根据条件查询任务的DB2 sql组装类
 * </pre>
 */
public class LoafQueryDB2 extends LoafQueryCommon {

	public LoafQueryDB2(Map pagePublicMap, TableConfig tableConfig, Map queryKeyMap, String order) {
		super(pagePublicMap, tableConfig, queryKeyMap, order);
	}
	
	public LoafQueryDB2(String queryField, String queryOrder, String querySql) {
		super(queryField, queryOrder, querySql);
	}

	/**
	 * @see com.aldarex.life.loaf.jdbc.LoafQueryInterface#getCount(java.sql.Connection, java.util.List)
	 */
	@Override
	public int getCount(Connection conn, List input) throws TranFailException {
		// Returns 0 when no row comes back. An SQLException is logged and rethrown as
		// TranFailException, and the statement and result set are released in finally on both
		// paths.
		int count = 0;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		
		try {
			ps = conn.prepareStatement(new StringBuilder("SELECT COUNT(*) FROM ( ")
					.append(itsQuerySql).append(") AS RESULT").toString());
			LifeDBAccess.fillStringInput(input, ps);
			resultSet = ps.executeQuery(); //执行查询

			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException ex) {
			Trace.logError("LOAF", "翻页查询获取总结果数量出错", ex);
			throw new TranFailException("EBLN0000", "翻页查询获取总结果数量出错", ex);
		} finally {
			LifeDBAccess.cleanResources(ps, resultSet);
		}
		
		return count;
	}

	/**
	 * 此方法可以返回一个拼装好的参数Statement
	 * @return Statement对象
	 * @throws SQLException
	 */
	@Override
	public PreparedStatement getQueryStatement(Connection conn, List input) throws SQLException {
		String finalQuery = null;
		
		// The order is appended after one space and also placed inside OVER(...), so it must carry
		// its own ORDER BY keyword. For example, with "ORDER BY ID" and cap 50 the query ends with
		// "ORDER BY ID FETCH FIRST 50 ROWS ONLY".
		if (itsQueryOrder != null) {
			finalQuery = new StringBuilder(String.valueOf(itsQuerySql)).append(" ").append(itsQueryOrder).toString();
		} else {
			finalQuery = itsQuerySql;
		}
		
		if (itsMaxNumber > 0) {
			finalQuery = new StringBuilder(String.valueOf(finalQuery)).append(" FETCH FIRST ").append(itsMaxNumber).append(" ROWS ONLY").toString();
		}
		
		PreparedStatement stmt = conn.prepareStatement(finalQuery);
		boolean bound = false;
		
		try {
			LifeDBAccess.fillStringInput(input, stmt); 
			bound = true;
		} finally {
			// The statement is closed only if binding failed. On success, the caller owns it.
			if (!bound) {
				LifeDBAccess.cleanResources(stmt);
			}
		}
		
		Trace.logDebug("LOAF", "查询SQL--->" + finalQuery);
		Trace.logDebug("LOAF", "输入参数列表--->" + input);
		
		return stmt;
	}
	
	/**
	 * 此方法可以返回一个拼装好的参数Statement
	 * @return Statement对象
	 * @throws SQLException
	 */
	@Override
	public PreparedStatement getQueryByPageStatement(Connection conn, List input, int startIndex, int pageSize) throws SQLException {
		// itsQueryFields already opens with SELECT, giving for example "SELECT A,B FROM (SELECT
		// A,B,ROW_NUMBER()OVER(ORDER BY ID) ROW_ID FROM T WHERE X=?) AS RESULT WHERE ROW_ID
		// BETWEEN ? AND ?". With the raw-SQL constructor, queryField must likewise start with
		// SELECT.
		StringBuffer resultSql = new StringBuffer(itsQueryFields);
		
		resultSql.append(" FROM (").append(itsQueryFields).append(",ROW_NUMBER()");
		
		if (itsQueryOrder != null) {
			resultSql.append("OVER(").append(itsQueryOrder).append(")");
		} else {
			resultSql.append("OVER()");
		}
		
		//第二次拼接
		if (isSingleTableQuery) {
			resultSql.append(" ROW_ID FROM ").append(itsQueryTable);
			
			if (itsQueryCondition != null && itsQueryCondition.length() > 0) {
				resultSql.append(" WHERE ").append(itsQueryCondition);
			}
			
			resultSql.append(") AS RESULT WHERE ROW_ID BETWEEN ? AND ?");
		} else {
			resultSql.append(" ROW_ID FROM (").append(itsQuerySql).append(") AS TGENE1");
			resultSql.append(") AS RESULT WHERE ROW_ID BETWEEN ? AND ?");
		}
		
		PreparedStatement stmt = conn.prepareStatement(resultSql.toString());
		boolean bound = false;

		try {
			int inputSize = input.size();
			int pos = 1;
			
			// Inputs are cast to String and fill positions 1..n, and the bounds take n+1 and n+2.
			// For example, with 2 inputs, startIndex 21 and pageSize 10, positions 3 and 4 get 21
			// and 30, since ROW_NUMBER counts from 1.
			for (; pos <= inputSize; pos++) {
				stmt.setString(pos, (String) input.get(pos - 1));
			}
			
			stmt.setInt(pos++, startIndex);
			stmt.setInt(pos, startIndex + pageSize - 1);
			bound = true;
		} finally {
			if (!bound) {
				// A failed close is only logged, so the original bind exception still propagates.
				try {
					stmt.close();
				} catch (SQLException closeEx) {
					Trace.logError("LOAF", "关闭Statement出错", closeEx);
				}
			}
		}

		return stmt;
	}
}
