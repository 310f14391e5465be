/*
 * Static helpers that move record data between a KeyedCollection, the transaction Context, the
 * database and an audit statement. Data fields named as prefix@field belong to an indexed
 * collection: getICollName finds that prefix, putIKCollToContext and removeIKCollFromContext add
 * and remove prefix@field context entries, and the two getKColl methods strip the prefix again.
 * For saving, getChangeField picks which table columns count as changed for an operation type, and
 * saveChangeField writes one row per picked column. TableConfig supplies every mapping between
 * column and data field names.
 */
package com.aldarex.life.loaf;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.LoafPreparedQuery;
import com.aldarex.life.loaf.jdbc.LoafQueryCondition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 描述：loaf数据操作辅助类</p>
 * 功能：
 * 1、加载从页面提交的数据到context中</p>
 * 2、将从数据库查询的结果集信息转换成KeyedCollection</p>
 */

public class LOAFHelper {

	/**
	 * 取出表对应的KeyedCollection名称
	 * 
	 * @param tableConfig
	 *            表配置
	 * @return 集合名称
	 */
	public static String getICollName(TableConfig tableConfig) {
		// Returns the part before the first '@' of the first data field, in the map's key order,
		// that contains one; e.g. keys {"name", "policy@no"} give "policy". A key starting with
		// '@' has pos 0 and is passed over; with no qualifying key the result is null.
		Object[] keys = tableConfig.getDataToTableFieldHashMap().keySet()
				.toArray();
		String[] fields = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			fields[i] = (String) keys[i];
		}
		String iCollName = null;
		for (int i = 0; i < fields.length; i++) {
			int pos;
			if ((pos = fields[i].indexOf(LoafConstants.ICOLL_FIELD_SEPARATOR)) > 0) {
				iCollName = fields[i].substring(0, pos);
				break;
			}
		}
		return iCollName;
	}

	/**
	 * 将KeyedCollection中的内容放到Context中
	 * 
	 * @param context
	 *            map对象
	 * @param tableConfig
	 *            表配置
	 * @param kColl
	 *            KeyedCollection对象
	 * @param iCollName
	 *            KeyedCollection对象名称
	 */
	public static void putIKCollToContext(Context context,
			TableConfig tableConfig, KeyedCollection kColl, String iCollName) {

		// Each value is stored under iCollName@field. When the context-field map has a non-empty
		// entry for that composed key, the value is taken from that other context entry instead of
		// kColl, and is null if the context lacks it.
		Iterator iterator = kColl.keySet().iterator();
		while (iterator.hasNext()) {
			String field = (String) iterator.next();
			String value = (String) kColl.get(field);
			String contextField;

			// 根据直接通过context中获取值填充（即当前交易中输入域中没有此域时，从context中取值）
			if ((contextField = (String) tableConfig.getContextFieldMap().get(iCollName + "@" + field)) != null
					&& contextField.length() > 0) {
				value = (String) context.get(contextField);
			}

			context.put(iCollName + "@" + field, value);
		}
	}

	public static void removeIKCollFromContext(Context context,
			KeyedCollection kColl, String iCollName) {
		// Only the keys of kColl are removed, so context entries for fields absent from kColl
		// stay.
		Iterator iterator = kColl.keySet().iterator();
		while (iterator.hasNext()) {
			String field = (String) iterator.next();
			String fieldName = iCollName + "@" + field;
			if (context.containsKey(fieldName)) {
				context.removeDataElement(fieldName);
			}
		}
	}

	/**
	 * 将变化的字段逐条写入预编译语句并执行
	 * 
	 * @param statement
	 *            预编译语句
	 * @param context
	 *            context对象
	 * @param tableConfig
	 *            表配置
	 * @param batchNo
	 *            批次
	 * @param opType
	 *            操作类型
	 * @param changFieldMap
	 *            变化字段图
	 * @throws java.sql.SQLException
	 *             sql异常
	 */
	public static void saveChangeField(PreparedStatement statement,
			Context context, TableConfig tableConfig, String batchNo,
			int opType, Map changFieldMap) throws SQLException,
			TranFailException {
		// The condition's string form is both logged and stored in every row as the record
		// identifier.
		LoafQueryCondition loafQueryCondition = new LoafQueryCondition(
				tableConfig, context);

		// 获取表名、主键
		String tableName = tableConfig.getTableName();

		Iterator iterator = changFieldMap.keySet().iterator();
		Trace
				.logDebug(
						"LOAF",
						"输入参数列表--->(batchNo="
								+ batchNo
								+ ", tableName="
								+ tableName
								+ ", primaryKey="
								+ loafQueryCondition.toString()
								+ ", opType="
								+ opType + ")");
		// Each row binds, in order: a fresh queue sequence number drawn on the statement's own
		// connection, batch, table, condition, operation type, column and new value. A column
		// whose mapped context value is null writes no row, and each row runs its own execute.
		while (iterator.hasNext()) {
			String field = (String) iterator.next();
			String mapperField = (String) changFieldMap.get(field);
			String fieldValue;
			if ((fieldValue = (String) context.get(mapperField)) != null) {
				Trace.logDebug("LOAF", "field=" + field + "       fieldValue="
						+ fieldValue);
				statement
						.setString(
								1,
								LifeDBAccess
										.getSequenceNo(
												statement
														.getConnection(),
												"IM_AUTH_QUEUE_BATCHNO"));
				statement.setString(2, batchNo);
				statement.setString(3, tableName);
				statement.setString(4, loafQueryCondition.toString());
				statement.setString(5, String.valueOf(opType));
				statement.setString(6, field);
				statement.setString(7, fieldValue);
				statement.execute();
			}
		}

	}

	/**
	 * 取得变化字段图
	 * 
	 * @param tableConfig
	 *            表配置
	 * @param context
	 *            context对象
	 * @param connection
	 *            连接对象
	 * @param opType
	 *            操作类型
	 * @return 变化字段图
	 */
	public static Map getChangeField(final Connection connection,
			Context context, TableConfig tableConfig, int opType)
			throws SQLException {
		
		// Op types other than the four constants match no branch and return this empty map.
		Map changeFieldMap = new HashMap();
		if (opType == LoafConstants.OP_TYPE_ADD
				|| opType == LoafConstants.OP_TYPE_RENEW) {
			// Add and renew treat every mapped column as changed, with no database read.
			changeFieldMap = tableConfig.getTableFieldToDataHashMap();
		} else if (opType == LoafConstants.OP_TYPE_DELETE) {
			changeFieldMap = getPrimaryKeyMap(tableConfig);
		} else if (opType == LoafConstants.OP_TYPE_UPDATE) {
							
			LoafQueryCondition condition = new LoafQueryCondition(tableConfig,
					context); 
			
			// Update reads the stored row by the same condition to compare old and new values;
			// only the first returned row is used.
			LoafPreparedQuery preparedQuery = new LoafPreparedQuery(tableConfig, condition, null);
			PreparedStatement statement = preparedQuery.getPreparedStatement(connection);
			ResultSet rs = null;
			try {
			rs = statement.executeQuery();
			if (rs.next()) {
				Map tableToDataMap = tableConfig.getTableFieldToDataHashMap();
				Iterator iterator = tableToDataMap.keySet().iterator();
				while (iterator.hasNext()) {
					String tableField = (String) iterator.next();
					String dataField = (String) tableToDataMap.get(tableField);
					String originalValue = rs.getString(tableField);
					String changedValue;
					// A non-empty context value is kept when the stored value is null or empty,
					// differs, or the column is a key; an empty-string context value is kept only
					// if the stored one is non-empty; a null one never. E.g. stored "Li": context
					// "Wang" or "" is kept, "Li" only for a key column.
					if ((changedValue = (String) context.get(dataField)) != null
							&& changedValue.length() > 0) {
						if (originalValue == null //数据库中该字段值为空
								|| originalValue.length() == 0 
								|| !changedValue.equals(originalValue) //上下文中该值与数据库中不同
								|| tableConfig.getPrimaryKeyHashMap().contains(tableField)) //主键
						{
							changeFieldMap.put(tableField, dataField);
						}
					} else if (changedValue != null && changedValue.length() == 0) //上下文中该值为空
					{
						if (originalValue != null && originalValue.length() > 0) //数据库中该字段不为空
						{
							changeFieldMap.put(tableField, dataField);
						}
					}
				}
			}
			} finally {
				// The nested finally closes the statement even when closing the result set throws.
				try {
					if (rs != null) {
						rs.close();
					}
				} finally {
					statement.close();
				}
			}
			
			// No matching row, or no changed column, falls back to the key columns.
			if (changeFieldMap.size() == 0) {
				changeFieldMap = getPrimaryKeyMap(tableConfig);
			}
		}
		return changeFieldMap;
	}

	/**
	 * 获取主键Map
	 * 
	 * @param tableConfig
	 *            表配置
	 * @return 主键Map
	 */
	private static Map getPrimaryKeyMap(final TableConfig tableConfig) {
		Map changeFieldMap = new HashMap();
		// Each key column is paired with its data field from the table-to-data map; a key without
		// a mapping gets null.
		Iterator iterator = tableConfig.getPrimaryKeyHashMap().iterator();
		while (iterator.hasNext()) {
			String tableField = (String) iterator.next();
			String dataField = (String) tableConfig
					.getTableFieldToDataHashMap().get(tableField);
			changeFieldMap.put(tableField, dataField);
		}
		return changeFieldMap;
	}

	/**
	 * 将loaf变更数据信息类里面的结果数据转换成keyedCollection
	 * 
	 * @param changeBean
	 *            数据变更信息
	 * @param tableConfig
	 *            表配置
	 * @param iCollName
	 *            KeyedCollection的名称
	 * @return KeyedCollection对象
	 */
	public static KeyedCollection getKCollOfChangeBean(
			final LoafDataChangeBean changeBean, final TableConfig tableConfig,
			final String iCollName) {
		KeyedCollection kcoll = new KeyedCollection();
		Map tableToDataMap = tableConfig.getTableFieldToDataHashMap();
		Iterator iterator = tableToDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String tableField = (String) iterator.next();
			String dataField = (String) tableToDataMap.get(tableField);
			String dataValue = (String) changeBean.getFieldMap().get(
					tableField);
			// With a collection name, only data fields with '@' past the first character are kept,
			// under the part after '@' (e.g. "policy@no" becomes "no"); the prefix is not compared
			// with iCollName. Without a name the full data field is the key.
			if (iCollName != null) {
				int pos;
				if ((pos = dataField.indexOf(LoafConstants.ICOLL_FIELD_SEPARATOR)) > 0) {
					kcoll.put(dataField.substring(pos + 1), dataValue);
				}
			} else {
				kcoll.put(dataField, dataValue);
			}
		}
		// The operation type is added as its decimal string, e.g. update gives "3".
		kcoll.put(LoafConstants.OP_TYPE_NAME, String.valueOf(changeBean
				.getOpType()));
		return kcoll;
	}

	/**
	 * 将结果集中的结果数据转换成keyedCollection
	 * 
	 * @param rs
	 *            结果集
	 * @param tableConfig
	 *            表配置
	 * @param iCollName
	 *            KeyedCollection的名称
	 * @return KeyedCollection对象
	 */
	public static KeyedCollection getKCollOfResultSet(final ResultSet rs,
			final TableConfig tableConfig, final String iCollName)
			throws java.sql.SQLException {

		KeyedCollection kcoll = new KeyedCollection();
		Map tableToDataMap = tableConfig.getTableFieldToDataHashMap();
		Iterator iterator = tableToDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String tableField = (String) iterator.next();
			String dataField = (String) tableToDataMap.get(tableField);
			// Reads the cursor's current row, so the caller must already have moved it onto a row
			// with next().
			String dataValue = rs.getString(tableField);
			if (iCollName != null) {
				int pos;
				if ((pos = dataField.indexOf(LoafConstants.ICOLL_FIELD_SEPARATOR)) > 0) {
					kcoll.put(dataField.substring(pos + 1), dataValue);
				}
			} else {
				kcoll.put(dataField, dataValue);
			}
		}
		return kcoll;
	}

}
