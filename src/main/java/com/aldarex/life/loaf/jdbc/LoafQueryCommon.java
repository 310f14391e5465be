/*
 * Abstract base for paged queries that holds the SQL pieces its subclasses assemble into
 * dialect-specific statements. One constructor takes a complete SQL string. The other derives the
 * select list from the data fields named in queryKeyMap and a WHERE of "column=?" tests from the
 * fields present in pagePublicMap, both translated to table columns through the TableConfig. The
 * row cap from setMaxNumber is stored here for subclasses to apply.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 翻页查询
 * <pre>
 * 程序名称 : LoafQueryCommon.java
 * 程序内容描述 : 翻页查询
 * </pre>
 */
public abstract class LoafQueryCommon implements LoafQueryInterface {
	
	// 表
	protected String itsQueryTable;
	
	// 字段
	protected String itsQueryFields;

	// 查询条件
	protected String itsQueryCondition;
	
	// 排序方式
	protected String itsQueryOrder;
	
	// 连接sql
	protected String itsQuerySql;
	
	// 单个表查询
	protected boolean isSingleTableQuery = true;
	
	// 最大N条
	protected int itsMaxNumber = 0;
	
	/**
	 * The SQL given is kept whole, and clearing the flag makes subclasses wrap it as a subquery
	 * instead of rebuilding it from a table and a condition.
	 */
	public LoafQueryCommon(String queryField, String queryOrder, String querySql) {
		itsQueryFields = queryField;
		itsQueryOrder = queryOrder;
		itsQuerySql = querySql;
		isSingleTableQuery = false;
	}
	
	public LoafQueryCommon(Map pagePublicMap, TableConfig tableConfig, Map queryKeyMap, String order) {
		Map dataToTableMap = tableConfig.getDataToTableFieldHashMap(); //数据字段到表字段的映射
		StringBuffer querySql = new StringBuffer("SELECT ");
		String dataField;
		String tableField;
		String tableName = tableConfig.getTableName();
		
		// Columns follow the iteration order of the map's keys. The condition loop below walks the
		// same key set, so callers' inputs must follow that order too.
		for (Iterator iterator = dataToTableMap.keySet().iterator(); iterator.hasNext();) {
			dataField = (String) iterator.next();
			
			if (queryKeyMap.containsKey(dataField)) { //此处取的是查询字段Key
				tableField = (String) dataToTableMap.get(dataField); //查找数据字段对应的表字段
				querySql.append(tableField).append(","); //写入查询sql语句的查询字段区
			}
		}
		
		LoafTools.removeLastComma(querySql);
		// itsQueryFields keeps the leading SELECT keyword, for example "SELECT NAME,AGE".
		// Subclasses rely on this when they use it to open outer queries.
		itsQueryFields = querySql.toString();
		itsQueryTable = tableName;
		querySql.append(" FROM ").append(tableName);

		//构成where子句（不含where关键字），所有构成的字段对应值都是以？占位
		StringBuffer conditionSql = new StringBuffer();
		String fieldName;
		String fieldValue;
		
		for (Iterator iterator = dataToTableMap.keySet().iterator(); iterator.hasNext();) {
			fieldName = (String) iterator.next();
			
			if (pagePublicMap.containsKey(fieldName)) {
				fieldValue = (String) pagePublicMap.get(fieldName); //返回键值
				
				// With search keys configured, a field qualifies by being in that set, even with
				// an empty value. With none configured, it qualifies only with a non-empty value.
				// For example, {name:"", age:"30"} with no search keys yields only AGE=?.
				if ((tableConfig.getSearchKeySet().size() > 0) && tableConfig.getSearchKeySet().contains(fieldName)
						|| ((tableConfig.getSearchKeySet().size() == 0) && ((fieldValue != null) && (fieldValue.length() > 0)))) {
				
					tableField = (String) dataToTableMap.get(fieldName);
					
					if (conditionSql.length() > 0) {
						conditionSql.append(" AND ");
					}
					
					conditionSql.append(tableField).append("=?");
				}
			}
		}
		
		// Stored without the WHERE keyword, which is added to the full SQL only when the condition
		// is non-empty.
		itsQueryCondition = conditionSql.toString();
		
		if (itsQueryCondition.length() > 0) {
			querySql.append(" WHERE ").append(conditionSql);
		}
		
		// The order is stored but not appended to itsQuerySql, because subclasses place it
		// themselves.
		itsQueryOrder = order;
		itsQuerySql = querySql.toString();
	}
	
	/**
	 * @see com.aldarex.life.loaf.jdbc.LoafQueryInterface#getQueryByPageStatement(java.sql.Connection, java.util.List, int, int)
	 */
	@Override
	public abstract PreparedStatement getQueryByPageStatement(Connection conn, List input, int startIndex, int pageSize) throws SQLException;

	/**
	 * @see com.aldarex.life.loaf.jdbc.LoafQueryInterface#setMaxNumber(int)
	 */
	@Override
	public void setMaxNumber(int maxNumber) {
		// The DB2 subclass applies only positive values, so zero or below means no cap.
		itsMaxNumber = maxNumber;
	}
	
	@Override
	public String toString() {
		return itsQuerySql;
	}
}
