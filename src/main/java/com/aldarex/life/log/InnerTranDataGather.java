/*
 * Reads database records for the current context and returns them as a KeyedCollection (one
 * record) or an IndexedCollection (a list), for the data before and after a change. The table
 * configuration id comes from getLoafeId, and both change methods choose a path by the inherited
 * dataType and IcollQueryType. With "iColl" and "single", getIcollBatch runs getKcollCommon once
 * per submitted row; with any other "iColl" setting, getDataIcoll runs; otherwise
 * getCommonDataElement runs. Each path copies only the fields named in the getDesc map, stores
 * them under the mapped alias and formats them with formateByMap. Most failures are printed and
 * lead to a null or partly filled result.
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.TableConfig;
import com.aldarex.life.loaf.jdbc.DataTypeConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedData;
import com.aldarex.life.loaf.jdbc.LoafPreparedQuery;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 内部交易数据采集类
 */
public class InnerTranDataGather extends DataGather
{
	
	/**
	 * 根据类型Map和字段名处理字添加变量中变量值：目前处理了两类，currency和date
	 */
	public String formateByMap(String paramStruct,String paramValue) {

		// 处理单字段数据，先检查FieldType配置，再处理目标字段值
		if (paramTypeMap != null) {
			// The type lookup is keyed by the original data field name, not by its getDesc alias.
			// Type names match case-insensitively, and any other type returns the value unchanged.
			if (paramTypeMap.containsKey(paramStruct)) {
				String formateType = (String) paramTypeMap
						.get(paramStruct);
				if ("currency".equalsIgnoreCase(formateType)) {
					return LifeFormat.formatCurrency(paramValue);
				} else if ("date".equalsIgnoreCase(formateType)) {
					// The pattern yyyyMMdd is passed to LifeFormat.formatDate for every field
					// typed "date".
					return LifeFormat.formatDate(paramValue,
							"yyyyMMdd");
				}else{
					return paramValue;
				}
			}else {
				return paramValue;
			}
		}else{
			return paramValue;
		}

	}
	
	
	/**
	 * @return the desc
	 */
	public HashMap getDesc() {
		// loafDesc is read as "name=alias" pairs separated by "|", so "a=x|b=y" gives {a→x, b→y}.
		// The pipe is escaped because split takes a regex.
		String[] desc = loafDesc.split("\\|");
		HashMap descMap = new HashMap();
		for(int i=0;i<desc.length;i++){
			// Each pair must contain "=", or index 1 throws. For "a=x=z" only "x" is kept, and a
			// repeated name keeps its last alias.
			descMap.put(desc[i].split("=")[0], desc[i].split("=")[1]);
		}
		return descMap;
	}
	
	/**
	 * Stores the formatted value under the alias descMap.get(dataName), not under dataName. An
	 * existing field is updated and a new one is added, so a later write to the same alias
	 * overwrites the earlier one. On failure the exception is printed and the value is dropped.
	 */
	public void setDataToKcoll(KeyedCollection kcoll, String dataName, String dataValue, HashMap descMap) {
		String toKcollValue = formateByMap(dataName, dataValue);
		if(kcoll.containsKey((String)descMap.get(dataName))){
			try {
				kcoll.setDataValue((String)descMap.get(dataName), toKcollValue);
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			} catch (ObjectNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			try {
				kcoll.addDataField((String)descMap.get(dataName), toKcollValue);
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			} catch (DuplicatedDataNameException e) {
				e.printStackTrace();
			}
		}
		
	}
	

	/**
	 * Uses the same dispatch as getDataAfterChange, so the before and after snapshots are read in
	 * the same way.
	 */
	@Override
	public DataElement getDataBeforeChange(Context context) {
		String loafeId = getLoafeId(context);
		if ("iColl".equals(dataType)){
			if("single".equals(IcollQueryType))
				return getIcollBatch(context,loafeId);
			else
				return getDataIcoll(context, loafeId);
		}else {
			return getCommonDataElement(context, loafeId);
		}
		
	}


	/**循环取Icoll
	 * @param context
	 * @param loafeId
	 * @return
	 */
	public DataElement getIcollBatch(Context context, String loafeId) {
		// Builds one KeyedCollection per submitted row by querying each row separately. A null or
		// empty submitted collection returns null rather than an empty result.
		IndexedCollection resultIcoll = new IndexedCollection();
		String primaryKeyValue = null;
		HashMap descMap = getDesc();
		IndexedCollection submitIcoll=(IndexedCollection) context.get(submitIcollName);
		if(submitIcoll==null){
			return null;
		}
		int size=submitIcoll.size();
		if(size==0){
			return null;
		}
		for(int i=0;i<size;i++) {
			KeyedCollection kColl=(KeyedCollection) submitIcoll.get(i);
			// The key is reset for each row so that a row whose key lookup fails does not reuse
			// the previous row's key.
			primaryKeyValue = null;
			try {
				primaryKeyValue=(String) kColl.getDataValue(primaryKey);
			} catch (ObjectNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
			if(primaryKeyValue!=null) {
				try {
					// getKcollCommon finds its search keys with context.get. Writing this row's
					// key into the context first is what makes the next query select this row.
					context.setDataValue(primaryKey, primaryKeyValue);
				} catch (ObjectNotFoundException e) {
					e.printStackTrace();
				} catch (InvalidArgumentException e) {
					e.printStackTrace();
				}
				KeyedCollection singleKcoll=(KeyedCollection) getKcollCommon(context, loafeId);
				// getKcollCommon returns null when no search key is set, no row matches or SQL
				// fails, and that null is added as it is.
				resultIcoll.add(singleKcoll);
			}
		}
		return resultIcoll;

	}


	/**
	 * Runs one query built from the IcollName collection and the table configuration, then returns
	 * one KeyedCollection per result row. Fields are copied, aliased and formatted as in
	 * getKcollCommon.
	 */
	public DataElement getDataIcoll(Context context, String loafeId) {
		HashMap descMap = getDesc();
		IndexedCollection input=(IndexedCollection) context.get(IcollName);
		Connection connection = null;
		TableConfig tableConfig = null;
		boolean serachTag = false;
		LoafQueryInterface query = null;
		IndexedCollection iCollResult = new IndexedCollection();
		try {
			tableConfig = DataMappingProvider.getTableConfig(loafeId);
		} catch (TranFailException e) {
			e.printStackTrace();
			return null;
		}
		// The method returns null unless at least one configured search key has a non-null value
		// in the context.
		Iterator it=tableConfig.getSearchKeySet().iterator();
		while (it.hasNext()) {
			String temp=(String)it.next();
			if(context.get(temp) != null){
				serachTag = true;
				break;
			}
		}
		if(!serachTag)
			return null;
		try {
			query = LoafQueryFactory.createQueryEntity(context, tableConfig,
					(KeyedCollection)input.getDataElement(), "");
		} catch (TranFailException e) {
			e.printStackTrace();
			return null;
		}
		List inputList = null;
		// 获得查询输入的KeyedCollection
		inputList = DataMappingProvider.getQueryInputList(tableConfig, context);
		PreparedStatement preparedStatement = null;
		try {
			connection = LifeDBAccess.getConnection();
			preparedStatement = query.getQueryStatement(connection,
					inputList);

			ResultSet resultSet = preparedStatement.executeQuery();
			// The context collection is cleared once the query has run, and its data element then
			// supplies the list of fields to read.
			input.clear();
			KeyedCollection inputData = (KeyedCollection)input.getDataElement();
			Map dataToTableMap = tableConfig.getDataToTableFieldHashMap();
			LoafPreparedData data = null; // 放取数据的AbstractFieldConfig
			while (resultSet.next()) {
				KeyedCollection singleRecord = new KeyedCollection();
				for (Iterator iter = inputData.keySet().iterator(); iter
						.hasNext();) {
					String dataFieldName = (String) iter.next();
					// A field with no mapped column is skipped. A column is copied only when
					// descMap names the field, and it is stored under the field's alias.
					String tableFieldName = (String) dataToTableMap
							.get(dataFieldName);
					if (tableFieldName != null) {
						data = DataTypeConfig.getData(tableConfig
								.getTableName(), tableFieldName);
						data.fetchResult(resultSet, tableFieldName);
						if(descMap.containsKey(dataFieldName)){
							setDataToKcoll(singleRecord, dataFieldName, (String)data.getDataValue(), descMap);
						}
						

					}
				}
				iCollResult.addDataElement(singleRecord);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A SQL failure returns null, while a TranFailException keeps the rows gathered so
			// far.
			iCollResult = null;
		} catch (TranFailException e) {
			e.printStackTrace();
		} finally {
			// The statement and the connection are released on every path that reaches the try
			// block.
			LifeDBAccess.cleanResources(preparedStatement);
			try {
				LifeDBAccess.releaseConnection(connection);
			} catch (TranFailException tfe) {
				tfe.printStackTrace();
			}
		}
		return iCollResult;
	}
	
	/**
	 * Follows the same steps as getDataIcoll but reads only the first result row. It returns null
	 * when no search key is set, no row matches or SQL fails.
	 */
	public DataElement getKcollCommon(Context context, String loafeId) {
		Connection connection = null;
		TableConfig tableConfig = null;
		
		LoafQueryInterface query = null;
		
		KeyedCollection singleRecord = null;
		HashMap descMap = getDesc();
		IndexedCollection input=(IndexedCollection) context.get(IcollName);
		try {
			tableConfig = DataMappingProvider.getTableConfig(loafeId);
		} catch (TranFailException e) {
			e.printStackTrace();
			return null;
		}
		boolean serachTag = false;
		Iterator it=tableConfig.getSearchKeySet().iterator();
		while (it.hasNext()) {
			String temp=(String)it.next();
			if(context.get(temp) != null){
				serachTag = true;
				break;
			}
		}
		if(!serachTag)
			return null;
		try {
			query = LoafQueryFactory.createQueryEntity(context, tableConfig,
					(KeyedCollection)input.getDataElement(), "");
		} catch (TranFailException e) {
			e.printStackTrace();
			return null;
		}
		List inputList = null;
		// 获得查询输入的KeyedCollection
		inputList = DataMappingProvider.getQueryInputList(tableConfig, context);
		PreparedStatement preparedStatement = null;
		try {
			connection = LifeDBAccess.getConnection();
			preparedStatement = query.getQueryStatement(connection,
					inputList);

			ResultSet resultSet = preparedStatement.executeQuery();
			input.clear();
			KeyedCollection inputData = (KeyedCollection)input.getDataElement();
			Map dataToTableMap = tableConfig.getDataToTableFieldHashMap();
			LoafPreparedData data = null; // 放取数据的AbstractFieldConfig
			// A query that finds no row leaves singleRecord null.
			if (resultSet.next()) { // 目前只取一条记录
				// 放置在KeyedCollection中的键值，目前为将一个表作为一个keyedcollection...
				singleRecord = new KeyedCollection();
				for (Iterator iter = inputData.keySet().iterator(); iter
						.hasNext();) {
					String dataFieldName = (String) iter.next();
					String tableFieldName = (String) dataToTableMap
							.get(dataFieldName);
					if (tableFieldName != null) {
						data = DataTypeConfig.getData(tableConfig
								.getTableName(), tableFieldName);
						data.fetchResult(resultSet, tableFieldName);
						if (descMap.containsKey(dataFieldName)) {
							setDataToKcoll(singleRecord, dataFieldName,
									(String) data.getDataValue(), descMap);
						}
					}
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
			singleRecord = null;
		} catch (TranFailException e) {
			e.printStackTrace();
		} finally {
			LifeDBAccess.cleanResources(preparedStatement);
			try {
				LifeDBAccess.releaseConnection(connection);
			} catch (TranFailException tfe) {
				tfe.printStackTrace();
			}
		}
		return singleRecord;
	}

	/**
	 * Reads the main table by primary key, then reads each business code from getShowBusinessList
	 * by primary key as well, and merges all first-row values into one KeyedCollection. One
	 * connection is shared by all these queries.
	 */
	public DataElement getCommonDataElement(Context context, String loafeID) {
		Connection connection = null;
		TableConfig tableConfig = null;
		List businessList = null;	
		LoafPreparedQuery query = null;
		Map tableFieldHashMap = null;
		KeyedCollection kColl = null;
		HashMap descMap = getDesc();
		try {
			tableConfig = DataMappingProvider.getTableConfig(loafeID);
			businessList = tableConfig.getShowBusinessList();
		} catch (TranFailException e1) {
			e1.printStackTrace();
			return null;
		}		
		// 取本表主要内容
		query = DataMappingProvider.getQueryUsingPK(tableConfig,
				context);
		try {
			connection = LifeDBAccess.getConnection();
		} catch (TranFailException e) {
			e.printStackTrace();
			return null;
		}
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			ps = query.getPreparedStatement(connection);
			resultSet = ps.executeQuery();
			/**
			 * 取数据放入KeyedCollection中
			 */
			if (resultSet.next()) {
				try {
					// The keys of this map are column names and its values are data field names.
					// descMap is checked against the data field name.
					tableFieldHashMap = DataMappingProvider.getTableConfig(loafeID)
							.getTableFieldToDataHashMap();
				} catch (TranFailException e) {
					e.printStackTrace();
				}
				if (tableFieldHashMap != null) {
					kColl = new KeyedCollection();
					for (Iterator iter = tableFieldHashMap.keySet()
							.iterator(); iter.hasNext();) {
						String dataKey = (String) iter.next();
						String fieldName = (String) tableFieldHashMap.get(dataKey);
						LoafPreparedData data = DataTypeConfig.getData(
								tableConfig.getTableName(), dataKey);
						data.fetchResult(resultSet, dataKey);
						if(descMap.containsKey(fieldName)){
							setDataToKcoll(kColl, fieldName, (String) data.getDataValue(), descMap);
						}
						
					}
				}
			}
			// 取其他表内容
			for (int i = 0; i < businessList.size(); i++) {
				String businessCode = (String) businessList.get(i);
				Trace
						.logDebug("LOAF", lofId + "的显示用辅助数据" +
								businessCode + "查询开始");
				TableConfig showTableConfig = null;
				try {
					showTableConfig = DataMappingProvider
							.getTableConfig(businessCode);
				} catch (TranFailException e1) {
					e1.printStackTrace();
				}
				query = DataMappingProvider.getQueryUsingPK(
						showTableConfig, context);
				// Each previous statement is closed before a new one is prepared, which leaves
				// only the last one for cleanResources in finally.
				ps.close();
				ps = query.getPreparedStatement(connection);
				resultSet = ps.executeQuery();
				/**
				 * 取数据放入KeyedCollection中
				 */
				if (resultSet.next()) {
					try {
						tableFieldHashMap = DataMappingProvider.getTableConfig(
								businessCode).getTableFieldToDataHashMap();
					} catch (TranFailException e) {
						e.printStackTrace();
					}
					if (tableFieldHashMap != null) {
						for (Iterator iter = tableFieldHashMap.keySet()
								.iterator(); iter.hasNext();) {
							String dataKey = (String) iter.next();
							String fieldName = (String) tableFieldHashMap.get(dataKey);
							LoafPreparedData data = DataTypeConfig.getData(
									showTableConfig.getTableName(), dataKey);
							data.fetchResult(resultSet, dataKey);
							// When the main table had no row, kColl is null and the auxiliary
							// values are discarded.
							if(kColl != null && descMap.containsKey(fieldName)){
								setDataToKcoll(kColl, fieldName, (String) data.getDataValue(), descMap);
							}
						}
					}
				}
			}
		} catch (SQLException se) {
			// After a SQL error, kColl is returned as far as it was built, which may be null or
			// partial.
			se.printStackTrace();
		} finally {
			LifeDBAccess.cleanResources(ps);
			try {
				LifeDBAccess.releaseConnection(connection);
			} catch (TranFailException tfe) {
				tfe.printStackTrace();
			}
		}
		return kColl;
	}

	@Override
	public DataElement getDataAfterChange(Context context) {
		String loafeId = getLoafeId(context);
		if ("iColl".equals(dataType)) {
			if ("single".equals(IcollQueryType))
				return getIcollBatch(context, loafeId);
			else
				return getDataIcoll(context, loafeId);
		} else {
			return getCommonDataElement(context, loafeId);
		}
	}

	/**
	 * Starts from the inherited lofId. When functionIDMap is set, the business code is read from
	 * bsnCodeField, or from "currentBusinessCode" if that field is null, and mapped to an id. With
	 * {"T01"→"L1"}, the code "T01" gives "L1" and the code "T02" gives null, even when lofId has a
	 * value.
	 */
	public String getLoafeId(Context context) {
		String lofId = super.lofId;
		if (super.functionIDMap != null) {
			String functionId = null;
			try {
				if (bsnCodeField == null) {
					functionId = (String) context
							.getDataValue("currentBusinessCode");
				} else {
					functionId = (String) context.getDataValue(bsnCodeField); // 交易码

				}
			} catch (ObjectNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
			lofId = (String) functionIDMap.get(functionId);
		}
		return lofId;
	}
	
	/* (non-Javadoc)
	 * @see com.aldarex.life.log.DataGather#getPrimaryKeyOfIColl(java.lang.String)
	 */
	@Override
	public String getPrimaryKeyOfIColl(String iCollId) {
		// Returns null for every iCollId, since the row key used by getIcollBatch comes from the
		// inherited primaryKey field.
		return null;
	}
	
	public String execute(Context context) throws GENEException {
		return null;
	}
	
}
