/*
 * Builds a before-and-after snapshot for one business operation. generate copies the submitted
 * values from the context into a new map. It then queries the database for the current stored
 * values and files them under "originalData" in that same map. Both passes walk the table
 * configuration recursively through its sub-business codes, so a parent and all its children fill
 * one shared change map and one shared original map. For list-backed configurations, each
 * element's opType decides whether its row is read and where the stored values go.
 */
package com.aldarex.life.loaf.compare;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.LOAFHelper;
import com.aldarex.life.loaf.LoafConstants;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.TableConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedQuery;
import com.aldarex.life.loaf.jdbc.LoafQueryCondition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompareGenerator {

	public static Map generate(Map context, String businessCode)
			throws TranFailException, SQLException {
		TableConfig tableConfig = DataMappingProvider
				.getTableConfig(businessCode);
		//变更前后的Map
		Map changeMap = new HashMap();
		Map originalMap = new HashMap();
		getChangeValue(context, tableConfig, changeMap);
		// The original map is registered before compare fills it. The same instance is filled
		// afterwards, so the returned map still exposes the database values.
		changeMap.put("originalData", originalMap);
		Connection conn = LifeDBAccess.getConnection();
		compare(conn, context, tableConfig, originalMap);
		return changeMap;
	}

	/**
	 * Copies the submitted values for one configuration into changeMap. For a list-backed table it
	 * copies the whole list under its name; otherwise it copies each mapped data field by name,
	 * and a field absent from the context is stored as null. It then recurses into sub-businesses,
	 * so a child key with the same name overwrites the parent's entry.
	 */
	@SuppressWarnings("unchecked")
	private static void getChangeValue(Map context, TableConfig tableConfig,
			Map changeMap) throws TranFailException {
		String iCollName = null;
		if ((iCollName = LOAFHelper.getICollName(tableConfig)) != null
				&& iCollName.length() > 0) {
			// 取context中的IndexedCollection
			changeMap.put(iCollName, context.get(iCollName));
			LoafTools.addContextFieldToIColl(context, tableConfig, changeMap);
		}
		// 否则取context中的Field
		else {
			Set keySet = tableConfig.getDataToTableFieldHashMap().keySet();
			for (Iterator iter = keySet.iterator(); iter.hasNext();) {
				String fieldName = (String) iter.next();
				changeMap.put(fieldName, context.get(fieldName));
			}
		}
		List subBusinessList = null;
		if ((subBusinessList = tableConfig.getSubBusinessList()) != null
				&& subBusinessList.size() > 0) {
			if (subBusinessList != null) {
				for (Iterator iter = subBusinessList.iterator(); iter.hasNext();) {
					String subBusinessCode = (String) iter.next();
					TableConfig subTableConfig = DataMappingProvider
							.getTableConfig(subBusinessCode);
					getChangeValue(context, subTableConfig, changeMap);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void compare(Connection conn, Map context,
			TableConfig tableConfig, Map originalMap) throws TranFailException,
			SQLException {
		String parentOpTypeStr = (String) context.get("opType");
		String opTypeStr = null;

		String iCollName = null;
		if ((iCollName = LOAFHelper.getICollName(tableConfig)) != null
				&& iCollName.length() > 0) {
			IndexedCollection icoll = (IndexedCollection) context
					.get(iCollName);
			for (int i = 0; i < icoll.size(); i++) {
				KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
				// icoll优先取自身的optype，否则取父的optype
				if ((opTypeStr = (String) kcoll.get("opType")) == null
						|| opTypeStr.length() == 0) {
					// An element without its own opType inherits the context's opType, and the
					// value is written back onto the element. CompareTool.getICollChangedValue
					// later reads opType from the element itself when it decides whether to show a
					// tip.
					opTypeStr = parentOpTypeStr;
					kcoll.put("opType", parentOpTypeStr);
				}
				// Integer.parseInt throws NumberFormatException when neither the element nor the
				// context carries an opType.
				int opType = Integer.parseInt(opTypeStr);
				Map resultMap = null;
				if (LoafConstants.OP_TYPE_DELETE == opType) {
					// 原始值直接并入当前记录
					resultMap = getOriginalValue(conn, kcoll, tableConfig);
					// For a delete, the stored values are merged into the element itself rather
					// than into originalData. They overwrite the submitted values of every mapped
					// field, keyed without the list prefix.
					kcoll.putAll(resultMap);
				} else if (LoafConstants.OP_TYPE_UPDATE == opType || LoafConstants.OP_TYPE_RENEW == opType) {
					resultMap = getOriginalValue(conn, kcoll, tableConfig);
					IndexedCollection originalIColl = null;
					// One original list per list name is created lazily and shared by all
					// elements. Only update and renew elements append to it, so its positions need
					// not line up with the submitted list; CompareTool therefore matches entries
					// by primary-field values.
					if ((originalIColl = (IndexedCollection) originalMap
							.get(iCollName)) == null) {
						originalIColl = new IndexedCollection();
						originalMap.put(iCollName, originalIColl);
					}
					KeyedCollection originalKColl = new KeyedCollection();
					originalKColl.putAll(resultMap);
					originalIColl.add(originalKColl);
				}
			}
		} else {
			// 不是list时，取所有field对应的原始值
			int opType = Integer.parseInt(parentOpTypeStr);
			// A non-list configuration reads the stored row for every opType except add. putAll
			// means a later sub-business field overwrites an earlier one with the same name.
			if (LoafConstants.OP_TYPE_ADD != opType) {
				// 新增时，不需要取原始数据
				originalMap.putAll(getOriginalValue(conn, context, tableConfig));
			}
		}
		List subBusinessList = null;
		if ((subBusinessList = tableConfig.getSubBusinessList()) != null
				&& subBusinessList.size() > 0) {
			if (subBusinessList != null) {
				for (Iterator iter = subBusinessList.iterator(); iter.hasNext();) {
					String subBusinessCode = (String) iter.next();
					TableConfig subTableConfig = DataMappingProvider
							.getTableConfig(subBusinessCode);
					compare(conn, context, subTableConfig, originalMap);
				}
			}
		}
	}

	/**
	 * Builds the configured select with the record's own values as the condition and maps only the
	 * first returned row back to data-field names. When no row is found, the result is an empty
	 * map.
	 */
	@SuppressWarnings("unchecked")
	private static Map getOriginalValue(Connection conn, Map context,
			TableConfig tableConfig) throws SQLException {
		Map originalMap = new HashMap();
		LoafTools.addICollField(context, tableConfig);
		LoafQueryCondition queryCondition = new LoafQueryCondition(tableConfig,
				context);
		LoafPreparedQuery query = new LoafPreparedQuery(tableConfig,
				queryCondition, null);
		PreparedStatement preparedStatement = query
				.getPreparedStatement(conn);
		try {
		// The nested finally blocks close the result set and the statement even if reading a
		// column throws.
		ResultSet resultSet = preparedStatement.executeQuery();
		try {

		if (resultSet.next()) {
			Map tableFieldMap = tableConfig.getTableFieldToDataHashMap();
			Set keySet = tableFieldMap.keySet();
			for (Iterator iter = keySet.iterator(); iter.hasNext();) {
				String tableField = (String) iter.next();
				String dataField = (String) tableFieldMap.get(tableField);
				// Columns are read by table-field name. A null column value is still stored, so
				// the key exists in the map, which CompareTool's containsKey check relies on.
				String originalValue = resultSet.getString(tableField);
				// 删除list的Name	前缀
				originalMap.put(getFieldNameWithoutICollName(dataField),
						originalValue);
			}
		}
		} finally {
			resultSet.close();
		}
		} finally {
			preparedStatement.close();
		}
		return originalMap;
	}
	/**
	 * Strips everything up to and including the first "@", so "accts@acctNo" becomes "acctNo". A
	 * name that starts with "@" is returned unchanged because the check requires an index greater
	 * than zero.
	 */
	private static String getFieldNameWithoutICollName(String fieldName){
		String fieldName_ = fieldName;
		if (fieldName!=null && fieldName.indexOf("@")>0) {
			fieldName_ = fieldName.substring(fieldName.indexOf("@")+1);	
		}
		return fieldName_;
	}
}
