/*
 * Holds one pending change to one table: the table name, a WHERE-clause text used as is, an
 * operation type and a column-to-value map filled by addField. doUpdate turns these into one SQL
 * statement through getPreparedStatement and runs it, converting each value through DataTypeConfig
 * for its table and column. A renew first runs as an update and becomes an insert when no row was
 * updated, and the bean keeps the type that last ran.
 */
package com.aldarex.life.loaf;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.DataTypeConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述：loaf操作保存类(保存操作类型及表达式)</p>
 */

public class LoafDataChangeBean {
	
	/**
	 * 操作失败 错误码
	 */
	private static final String UPDATE_ERROR_CODE = "EBIM6010";

	/**
	 * 表名称
	 */
	private String itsTableName;

	/**
	 * 条件
	 */
	private String itsTablePk;

	/**
	 * 操作类型
	 */
	private int itsOpType;

	/**
	 * 字段组
	 */
	private Map itsFieldMap;

	/**
	 * 无参数构造函数
	 */
	protected LoafDataChangeBean() {

	}

	/**
	 * 构造函数
	 * 
	 * @param tableName
	 *            表名称
	 * @param tablePk
	 *            条件
	 * @param opType
	 *            操作类型
	 */
	public LoafDataChangeBean(String tableName, String tablePk, String opType) {
		itsTableName = tableName;
		itsTablePk = tablePk;
		try {
			// A non-numeric or null type string falls back to insert and is logged rather than
			// thrown.
			itsOpType = Integer.parseInt(opType);
		} catch (NumberFormatException ex) {
			itsOpType = LoafConstants.OP_TYPE_ADD;
			Trace.logError("LOAF", ex.getMessage(), ex);
		}
		itsFieldMap = new HashMap();
	}

	/**
	 * 添加字段
	 * 
	 * @param field
	 *            字段名称
	 * @param value
	 *            字段值
	 */
	public void addField(String field, String value) {
		itsFieldMap.put(field, value);
	}

	public String getTableName() {
		return itsTableName;
	}

	public String getTablePk() {
		return itsTablePk;
	}

	public Map getFieldMap() {
		return itsFieldMap;
	}

	/**
	 * 执行数据更新操作
	 * 
	 * @param connection
	 *            连接对象
	 */
	public void doUpdate(Connection connection) throws TranFailException {
		// Without fields only a delete has anything to do, so insert, update and renew return
		// without touching the database.
		if (itsOpType != LoafConstants.OP_TYPE_DELETE && itsFieldMap.size() == 0) {
			return;
		}

		PreparedStatement statement = null;
		try {
			if (itsOpType == LoafConstants.OP_TYPE_RENEW) {
				// Renew changes itsOpType in place, so getOpType and toString afterwards report
				// update or add, and a second doUpdate call does not repeat the fallback.
				itsOpType = LoafConstants.OP_TYPE_UPDATE;
				statement = getPreparedStatement(connection);
				int count = statement.executeUpdate();
				if (count == 0) {
					itsOpType = LoafConstants.OP_TYPE_ADD;
					// The update statement is released before the insert statement is prepared on
					// the same connection.
					LifeDBAccess.cleanResources(statement);
					statement = getPreparedStatement(connection);
					statement.executeUpdate();
				}
			} else {
				statement = getPreparedStatement(connection);
				statement.executeUpdate();
			}
		} catch (SQLException se) {
			Trace.logError("LOAF", se.getMessage(), se);
			// Any SQL failure, including in the fallback insert, is logged and rethrown as a
			// TranFailException with the fixed error code; the finally block still releases the
			// statement.
			throw new TranFailException(UPDATE_ERROR_CODE, se);
		} finally {
			LifeDBAccess.cleanResources(statement);
		}
	}

	/**
	 * 获取预编译statement语句
	 * 
	 * @param connection
	 *            连接对象
	 * @return 预编译statement语句
	 */
	private PreparedStatement getPreparedStatement(Connection connection)
			throws SQLException {
		StringBuffer preparedSQL = new StringBuffer();
		List inputList = new ArrayList();
		switch (itsOpType) {
		case LoafConstants.OP_TYPE_ADD:
			preparedSQL.append("INSERT INTO ").append(itsTableName).append('(');
			StringBuffer insertTableFields = new StringBuffer();
			StringBuffer insertValues = new StringBuffer();
			Iterator iterator = itsFieldMap.keySet().iterator();
			while (iterator.hasNext()) {
				String tableFieldName = (String) iterator.next();
				String tableFieldValue;
				// Insert leaves out columns whose value is null or empty, so e.g. {A="1", B=""}
				// yields one column A and one bind value.
				if ((tableFieldValue = (String) itsFieldMap.get(tableFieldName)) != null && !(""
						.equals(tableFieldValue))) {
					insertTableFields.append(tableFieldName).append(',');
					insertValues.append("?,");
					inputList.add(DataTypeConfig.getData(itsTableName,
							tableFieldName, tableFieldValue));
				}
			}

			LoafTools.removeLastComma(insertTableFields);
			LoafTools.removeLastComma(insertValues);

			if (insertTableFields.length() > 0) {
				preparedSQL.append(insertTableFields).append(")").append(
						"VALUES").append('(').append(insertValues).append(')');
			}
			break;
		case LoafConstants.OP_TYPE_DELETE:
			preparedSQL.append("DELETE FROM ").append(itsTableName).append(" WHERE ")
					.append(itsTablePk);
			break;
		case LoafConstants.OP_TYPE_UPDATE:
			preparedSQL.append("UPDATE ").append(itsTableName).append(" SET ");
			iterator = itsFieldMap.keySet().iterator();
			while (iterator.hasNext()) {
				String tableFieldName = (String) iterator.next();
				String tableFieldValue = (String) itsFieldMap
						.get(tableFieldName);
				preparedSQL.append(tableFieldName).append('=');
				// Update, unlike insert, keeps every column: null writes the literal null, while
				// an empty string is bound as a value.
				if (tableFieldValue != null) {
					preparedSQL.append('?');
					inputList.add(DataTypeConfig.getData(itsTableName,
							tableFieldName, tableFieldValue));
				} else {
					preparedSQL.append("null");
				}
				preparedSQL.append(',');
			}
			LoafTools.removeLastComma(preparedSQL);
			// itsTablePk is appended verbatim as the WHERE text, for both update and delete.
			preparedSQL.append(" WHERE ").append(itsTablePk);
			break;
		default:
			break;
		}

		PreparedStatement statement = connection.prepareStatement(preparedSQL
				.toString());
		Trace.logDebug("LOAF", "执行sql语句---->"
				+ preparedSQL.toString());
		Trace.logDebug("LOAF", "输入参数列表--->" + inputList);
		// Placeholders and inputList entries are added in the same pass, so the i-th '?' gets the
		// i-th value; JDBC indices start at 1, hence i - 1 for the list.
		for (int i = 1, size = inputList.size(); i <= size; i++) {
			LoafPreparedData preparedData = (LoafPreparedData) inputList
					.get(i - 1);
			preparedData.fillStatement(statement, i);
		}
		return statement;
	}

	/**
	 * 输出toString
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Table Name:").append(itsTableName).append("\n");
		result.append("Table PK:").append(itsTablePk).append("\n");
		result.append("Operation Type:");
		// Renew has no case here, so only the label is printed for it.
		switch (itsOpType) {
		case LoafConstants.OP_TYPE_ADD:
			result.append("INSERT\n");
			break;
		case LoafConstants.OP_TYPE_DELETE:
			result.append("DELETE\n");
			break;
		case LoafConstants.OP_TYPE_UPDATE:
			result.append("UPDATE\n");
			break;
		default:
			break;
		}
		return result.toString();
	}

	public int getOpType() {
		return itsOpType;
	}
}
