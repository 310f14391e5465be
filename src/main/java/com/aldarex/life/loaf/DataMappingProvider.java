/*
 * Maps business codes to table configurations and turns a map of context values into parameterized
 * INSERT, DELETE and UPDATE statements, which it runs one at a time or as JDBC batches.
 * initTableConfig must fill the static configuration map before any lookup by business code.
 * getPrepareSQLAndData builds both the SQL text and the ordered list of LoafPreparedData that fill
 * its placeholders, and doTableOperation and doBatchOperation prepare, bind and execute that
 * output. For reads, fillTableDataIntoContext loads one row by primary key into a context, and
 * queryResultSetByPage counts matching rows, fetches one page and stores the total.
 */
package com.aldarex.life.loaf;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.DataTypeConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedData;
import com.aldarex.life.loaf.jdbc.LoafPreparedQuery;
import com.aldarex.life.loaf.jdbc.LoafQueryCondition;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataMappingProvider {
    
    
    /**
     * Business code to TableConfig, shared by every caller. It stays null until initTableConfig
     * runs and is replaced whole on each later call.
     */
    protected static Map TABLE_CONFIG_MAP = null;
    
    /**
     * One instance is shared by all calls and thrown whenever a primary key query finds no row.
     */
    private static final TranFailException EXCEPTION_DATA_NOT_FOUND = new TranFailException("EBLN5001", "要查询的记录不存在");
    
    /**
     * Subclasses may be declared, but every method here is static.
     */
    protected DataMappingProvider(){
        
    }
    
    public static void initTableConfig(String filePathName) throws TranFailException{
        TABLE_CONFIG_MAP = TableConfig.initFormFile(filePathName);
    }
    
    /**
     * Returns the parsed value if it is one of the four known operation types. Any other number
     * logs a warning and falls back to ADD, so "99" becomes OP_TYPE_ADD. Text that is not a number
     * makes parseInt throw NumberFormatException.
     */
    public static int getOpType(String param) {
        int opType = Integer.parseInt(param);
        switch (opType) {
            case LoafConstants.OP_TYPE_ADD:
            case LoafConstants.OP_TYPE_DELETE:
            case LoafConstants.OP_TYPE_UPDATE:
            case LoafConstants.OP_TYPE_RENEW:
                
                return opType;
                
            default:
                Trace.logWarning("LOAF", "错误的操作类型：" + param);
                return LoafConstants.OP_TYPE_ADD;
            
        }
        
    }
    
    public static void doTableOperation(Connection connection, TableConfig tableConfig, int opType, Map context) throws TranFailException {
        List inputList = new LinkedList();
        String resultSql = getPrepareSQLAndData(tableConfig, opType, context, inputList, false);
        // An UPDATE or RENEW with no non-key field in the context leaves the text ending in " SET
        // ", and an unknown op type leaves it empty. In either case no statement runs.
        if (resultSql.length() <= 0 || resultSql.endsWith(" SET ")) {
            return;
        }
        PreparedStatement statement = null;
        try {
            Trace.logDebug("LOAF", "执行SQL--->" + resultSql);
            Trace.logDebug("LOAF", "输入参数列表--->" + inputList);
            statement = connection.prepareStatement(resultSql.toString());
            // JDBC parameter indexes start at 1, while the list is read from index 0, so the first
            // LoafPreparedData fills placeholder 1.
            for (int i = 1, size = inputList.size(); i <= size; i++) {
                LoafPreparedData data = (LoafPreparedData) inputList.get(i - 1);
                data.fillStatement(statement, i);
            }
            int excutedCount = statement.executeUpdate();
            // operation 4 inserts the record when no existing row was updated
            if (LoafConstants.OP_TYPE_RENEW == opType && excutedCount == 0) {
                // Uses the same context, so the insert builds its own SQL from the same values.
                doTableOperation(connection, tableConfig, LoafConstants.OP_TYPE_ADD, context);
            }
        }
        catch (SQLException se) {
            Trace.logError("LOAF", se.getMessage(), se);
            // The statement is still closed in the finally block. A failure to close is only
            // logged, so it never replaces this exception.
            throw new TranFailException(se);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException ex) {
                Trace.logWarning("LifeJDBC", "JDBC对象关闭异常", ex);
            }
        }
    }
    
    /**
     * ADD and DELETE run the whole collection as one batch. For other types, rows are grouped by
     * their own "opType" string, and rows without one use the call's type; for example, under an
     * UPDATE call, a row with no opType joins the UPDATE group. ADD and DELETE groups are batched,
     * while UPDATE and RENEW rows run one by one so a RENEW can fall back to an insert per row.
     * Groups run in HashMap order, a group with any other type is skipped, and a non-numeric
     * opType makes parseInt throw.
     */
    public static void doTableBatchOperation(Connection connection, TableConfig tableConfig, int opType, IndexedCollection icoll) throws TranFailException {
        if (opType == LoafConstants.OP_TYPE_ADD || opType == LoafConstants.OP_TYPE_DELETE) {
            doBatchOperation(connection, tableConfig, opType, icoll);
        }
        else {
            Map opTypeDataMap = new HashMap();
            for (int i = 0; i < icoll.size(); i++) {
                KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
                String subOpTypeStr = (String) kcoll.get("opType");
                if (subOpTypeStr == null) {
                    subOpTypeStr = String.valueOf(opType);
                }
                IndexedCollection subIcoll = (IndexedCollection) opTypeDataMap.get(subOpTypeStr);
                if (subIcoll == null) {
                    subIcoll = new IndexedCollection();
                    opTypeDataMap.put(subOpTypeStr, subIcoll);
                }
                subIcoll.add(kcoll);
            }
            for (Iterator iterator = opTypeDataMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int subOpType = Integer.parseInt((String) entry.getKey());
                IndexedCollection subIcoll = (IndexedCollection) entry.getValue();
                if (subOpType == LoafConstants.OP_TYPE_ADD || subOpType == LoafConstants.OP_TYPE_DELETE) {
                    doBatchOperation(connection, tableConfig, subOpType, subIcoll);
                }
                else if (subOpType == LoafConstants.OP_TYPE_UPDATE || subOpType == LoafConstants.OP_TYPE_RENEW) {
                    for (int j = 0; j < subIcoll.size(); j++) {
                        KeyedCollection kcoll = (KeyedCollection) subIcoll.getElementAt(j);
                        doTableOperation(connection, tableConfig, subOpType, kcoll);
                    }
                }
            }
        }
    }
    
    
    /**
     * Prepares the first row's SQL once. Each later row's SQL is rebuilt and compared as text:
     * matching rows are bound into the batch, while others run at once through doTableOperation,
     * before the batch itself executes after the loop. An empty collection prepares nothing and
     * runs nothing.
     */
    public static void doBatchOperation(Connection connection, TableConfig tableConfig, int opType, IndexedCollection icoll) throws TranFailException {
        List inputList = new LinkedList();
        PreparedStatement statement = null;
        String firstSql = null;
        try {
            for (int i = 0; i < icoll.size(); i++) {
                KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
                String resultSql;
                // Only the first row's SQL is prepared. A later row with other non-empty fields
                // runs on its own statement, as its values don't match those placeholders.
                if (i == 0) {
                    // firstSql keeps this text for the comparison made for every later row.
                    resultSql = firstSql = getPrepareSQLAndData(tableConfig, opType, kcoll, inputList, false);
                    statement = connection.prepareStatement(resultSql.toString());
                    if (statement == null) {
                        Trace.logError("LifeJDBC", "数据库异常");
                        throw new TranFailException("EBLN0036", "数据库异常");
                    }
                    Trace.logDebug("LOAF", "执行批量SQL--->" + resultSql);
                }
                else if (!firstSql.equals(getPrepareSQLAndData(tableConfig, opType, kcoll, inputList, false))) {
                    // The comparison call has already added this row's values to inputList. They
                    // are dropped here so they don't leak into the next batched row.
                    inputList.clear();
                    doTableOperation(connection, tableConfig, opType, kcoll);
                    continue;
                }
                Trace.logDebug("LOAF", "输入参数列表--->" + inputList);
                for (int j = 1, size = inputList.size(); j <= size; j++) {
                    LoafPreparedData data = (LoafPreparedData) inputList.get(j - 1);
                    data.fillStatement(statement, j);
                }
                // Each row must start with an empty list, or its values would be bound after the
                // previous row's values.
                inputList.clear();
                statement.addBatch();
            }
            if (statement != null) {
                statement.executeBatch();
            }
        }
        catch (SQLException se) {
            Trace.logError("LOAF", se.getMessage(), se);
            throw new TranFailException(se);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException ex) {
                Trace.logWarning("LifeJDBC", "JDBC对象关闭异常", ex);
            }
        }
    }
    
    
    /**
     * Appends bind values to inputList in placeholder order and returns the SQL text. With
     * prepareDataOnly set, the values are still collected but no INSERT, DELETE or UPDATE text is
     * built.
     */
    public static String getPrepareSQLAndData(TableConfig tableConfig, int opType, Map context, List inputList, boolean prepareDataOnly) throws TranFailException {
        StringBuffer resultSql = new StringBuffer();
        String tableName = tableConfig.getTableName();
        Map tableToDataHashMap = tableConfig.getTableFieldToDataHashMap();
        
        if (LoafConstants.OP_TYPE_ADD == opType) {
            //INSERT INTO tableName(field1, field2, field3)VALUES(?, ?, ?)
            if (!prepareDataOnly) {
                resultSql.append("INSERT INTO ").append(tableName).append('(');
            }
            StringBuffer insertTableFields = new StringBuffer();
            StringBuffer insertValues = new StringBuffer();
            // Field names, placeholders and values are all appended in the same key-set pass, so
            // their positions line up. For example, a context with a mapped to column A as "x" and
            // b mapped to column B as "" yields "INSERT INTO T(A)VALUES(?)" with one value.
            for (Iterator tableFieldIter = tableToDataHashMap.keySet().iterator(); tableFieldIter.hasNext();) {
                String tableFieldName = (String) tableFieldIter.next();
                Object contextFieldValue;
                // A joined primary key column takes a value that getJoinedValue builds from the
                // context, not a single context field.
                if (tableConfig.isJoinedPK(tableFieldName)) {
                    contextFieldValue = tableConfig.getJoinedValue(tableFieldName, context);
                }
                else {
                    String contextFieldName = (String) tableToDataHashMap.get(tableFieldName);
                    contextFieldValue = context.get(contextFieldName);
                }
                // Null and empty values are left out, so those columns are not named in the INSERT
                // at all.
                if (contextFieldValue != null && contextFieldValue.toString().length() > 0) {
                    if (!prepareDataOnly) {
                        insertTableFields.append(tableFieldName).append(',');
                        insertValues.append("?,");
                    }
                    inputList.add(DataTypeConfig.getData(tableName, tableFieldName, contextFieldValue));
                }
            }
            if (!prepareDataOnly) {
                // Strips the trailing comma left by the loop.
                LoafTools.removeLastComma(insertTableFields);
                LoafTools.removeLastComma(insertValues);
                if (insertTableFields.length() > 0) {
                    resultSql.append(insertTableFields).append(")VALUES(").append(insertValues).append(')');
                }
            }
        }
        else {
            // The key condition's values go in first. The UPDATE branch later puts the SET values
            // ahead of them.
            LoafQueryCondition condition = new LoafQueryCondition(tableConfig, context);
            inputList.addAll(condition.getInputList());
            if (LoafConstants.OP_TYPE_DELETE == opType && !prepareDataOnly) {
                resultSql.append("DELETE FROM ").append(tableName).append(" WHERE ").append(condition.getCondition());
            }
            else if (LoafConstants.OP_TYPE_UPDATE == opType || LoafConstants.OP_TYPE_RENEW == opType) {
                //UPDATE tableName SET field1 = ?, field2 = ?, field3 = ? WHERE ......
                boolean hasChange = false;
                if (!prepareDataOnly) {
                    resultSql.append("UPDATE ").append(tableName).append(" SET ");
                }
                List updateFieldList = new LinkedList();
                for (Iterator tableFieldIter = tableToDataHashMap.keySet().iterator(); tableFieldIter.hasNext();) {
                    String tableFieldName = (String) tableFieldIter.next();
                    // Primary key columns are never set. They only appear in the WHERE condition.
                    if (tableConfig.getPrimaryKeyHashMap().contains(tableFieldName)) {
                        continue;
                    }
                    String contextFieldName = (String) tableToDataHashMap.get(tableFieldName);
                    // The cast means any non-String value throws ClassCastException. Unlike ADD,
                    // an empty string is kept and written, and only null skips the column.
                    String contextFieldValue = (String) context.get(contextFieldName);
                    if (contextFieldValue == null) {
                        continue;
                    }
                    if (!prepareDataOnly) {
                        resultSql.append(tableFieldName).append("=?,");
                    }
                    updateFieldList.add(DataTypeConfig.getData(tableConfig.getTableName(), tableFieldName, contextFieldValue));
                    hasChange = true;
                }
                if (hasChange) {
                    // Inserting at index 0 matches the SET-then-WHERE placeholder order. Condition
                    // values [k1] plus SET values [v1, v2] become [v1, v2, k1].
                    inputList.addAll(0, updateFieldList);
                    if (!prepareDataOnly) {
                        LoafTools.removeLastComma(resultSql);
                        resultSql.append(" WHERE ").append(condition.getCondition());
                    }
                }
            }
        }
        return resultSql.toString();
    }
    
    /**
     * Reads the key from the same map it fills.
     */
    public static void fillTableDataIntoContext(Connection connection, String businessCode, Map context) throws TranFailException, SQLException {
        fillTableDataIntoContext(connection, businessCode, context, context);
    }
    
    /**
     * Runs a primary key query built from inputContext and copies every mapped column of the first
     * row into outputContext under its context field name. No row throws the shared not-found
     * exception. SQLException is not wrapped here, and both JDBC objects are released in the
     * finally block.
     */
    public static void fillTableDataIntoContext(Connection connection, String businessCode, Map inputContext, Map outputContext) throws TranFailException, SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        TableConfig config = getTableConfig(businessCode);
        LoafPreparedQuery query = getQueryUsingPK(config, inputContext);
        Trace.logDebug("LOAF", "查询SQL-->" + query);
        try {
            statement = query.getPreparedStatement(connection);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                Map tableFieldToDataHashMap = getTableConfig(businessCode).getTableFieldToDataHashMap();
                for (Iterator iterator = tableFieldToDataHashMap.keySet().iterator(); iterator.hasNext();) {
                    String tableField = (String) iterator.next();
                    String contextFieldName = (String) tableFieldToDataHashMap.get(tableField);
                    // DataTypeConfig supplies a typed holder for this column. The holder then
                    // reads the column from the result set by table field name.
                    LoafPreparedData resultData = DataTypeConfig.getData(config.getTableName(), tableField);
                    resultData.fetchResult(resultSet, tableField);
                    outputContext.put(contextFieldName, resultData.getDataValue());
                }
            }
            else {
                Trace.logError("LOAF", EXCEPTION_DATA_NOT_FOUND.getShowMessage(), EXCEPTION_DATA_NOT_FOUND);
                throw EXCEPTION_DATA_NOT_FOUND;
            }
        }
        finally {
            LifeDBAccess.cleanResources(statement, resultSet);
        }
    }
    
    /**
     * Loads each show business code's row into the same context, in list order. Later codes
     * overwrite names they share with earlier ones, and the first missing row stops the loop with
     * an exception.
     */
    public static void fillShowDataIntoContext(Connection connection, TableConfig tableConfig, Map context) throws SQLException, TranFailException {
        List showBusinessList = tableConfig.getShowBusinessList();
        for (int i = 0; i < showBusinessList.size(); i++) {
            String subBusinessCode = (String) showBusinessList.get(i);
            fillTableDataIntoContext(connection, subBusinessCode, context);
        }
    }
    
    /**
     * initTableConfig must already have run. An unknown code is logged and rejected with EBLN0000.
     */
    public static TableConfig getTableConfig(String businessCode) throws TranFailException {
        TableConfig tableConfig = (TableConfig) TABLE_CONFIG_MAP.get(businessCode);
        if (tableConfig == null) {
            Trace.logError("LOAF", "LOAF代码[" + businessCode + "]未定义");
            throw new TranFailException("EBLN0000", "LOAF代码[" + businessCode + "]未定义");
        }
        return tableConfig;
    }
    
    /**
     * Counts matching rows first with the values from getQueryInputList. Only when the count is
     * above zero is the page fetched and appended to input. The total is stored under
     * totalNumFieldName even when it is 0. beginPos and showNum are passed on to the query
     * unchanged.
     */
    public static void queryResultSetByPage(Connection connection, TableConfig tableConfig, Context context, IndexedCollection input, int beginPos, int showNum, String totalNumFieldName,
        String sortParam) throws TranFailException {
        com.aldarex.life.loaf.jdbc.LoafQueryInterface query = LoafQueryFactory.createQueryEntity(context, tableConfig, ((KeyedCollection) input.getDataElement()), sortParam);
        List inputList = getQueryInputList(tableConfig, context);
        Trace.logDebug("LOAF", "查询SQL--->" + query);
        Trace.logDebug("LOAF", "输入参数列表--->" + inputList);
        int totalNum = query.getCount(connection, inputList);
        if (totalNum > 0) {
            PreparedStatement ps = null;
            ResultSet resultSet = null;
            try {
                ps = query.getQueryByPageStatement(connection, inputList, beginPos, showNum);
                resultSet = ps.executeQuery();
                LoafTools.fillResultIntoIcoll(tableConfig, resultSet, input);
                Trace.logDebug("LOAF", "查询结果--->\n" + input);
            }
            catch (SQLException se) {
                Trace.logError("LOAF", se.getMessage(), se);
                // The SQLException is wrapped with code EBLN0000, and the statement and result set
                // are still released in the finally block.
                throw new TranFailException("EBLN0000", se);
            }
            finally {
                LifeDBAccess.cleanResources(ps, resultSet);
            }
        }
        try {
            // The count is stored as text, so 0 becomes "0".
            context.setDataValue(totalNumFieldName, String.valueOf(totalNum));
        }
        catch (GENEException empe) {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw new TranFailException("EBLN0000", empe);
        }
    }
    
    
    /**
     * Builds a query whose condition comes from the table's primary key values in the context.
     */
    public static LoafPreparedQuery getQueryUsingPK(TableConfig tableConfig, Map context) {
        LoafQueryCondition condition = new LoafQueryCondition(tableConfig, context);
        return new LoafPreparedQuery(tableConfig, condition, null);
    }
    
    /**
     * Uses the given SQL text as the condition unchanged.
     */
    public static LoafPreparedQuery getQueryUsingCondition(TableConfig tableConfig, String conditionSQL) {
        LoafQueryCondition condition = new LoafQueryCondition(conditionSQL);
        return new LoafPreparedQuery(tableConfig, condition, null);
    }
    
    /**
     * Returns the text form of the primary key condition built from the context.
     */
    public static String getPKFromContext(String businessCode, Map context) throws TranFailException {
        TableConfig tableConfig = getTableConfig(businessCode);
        LoafQueryCondition condition = new LoafQueryCondition(tableConfig, context);
        return condition.toString();
    }
    
    
    /**
     * A joined key concatenates its part values with no separator, so parts "A01" and "7" give
     * "A017". A part that cannot be read is logged and skipped. A plain key first maps the table
     * column to its data field name, then reads that single value.
     */
    public static String getPKFromKcoll(TableConfig config, String tableKey, KeyedCollection kcoll) {
        boolean isJoinedKey = config.isJoinedPK(tableKey);
        StringBuffer result = new StringBuffer();
        if (isJoinedKey) {
            List joinedFieldList = config.getJoinedPKList(tableKey);
            int size = joinedFieldList.size();
            for (int i = 0; i < size; i++) {
                String keyFieldName = (String) joinedFieldList.get(i);
                try {
                    String keyValue = (String) kcoll.getDataValue(keyFieldName);
                    result.append(keyValue);
                }
                catch (GENEException ex) {
                    Trace.logWarning("LOAF", "无法找到数据", ex);
                }
            }
        }
        else {
            String dataFieldName = (String) config.getTableFieldToDataHashMap().get(tableKey);
            try {
                String keyValue = (String) kcoll.getDataValue(dataFieldName);
                result.append(keyValue);
            }
            catch (GENEException ex) {
                Trace.logWarning("LOAF", "无法找到数据", ex);
            }
        }
        return result.toString();
    }
    
    /**
     * Collects values in the data-to-table map's key order. If the table has search keys, only
     * search-key fields present in the context are taken, even when empty or null. With no search
     * keys, every present non-empty value is taken; for example, x="a" and y="" give ["a"]. Values
     * are cast to String.
     */
    public static List getQueryInputList(TableConfig tableConfig, Map context) {
        List inputList = new ArrayList();
        Map dataToTableFieldHashMap = tableConfig.getDataToTableFieldHashMap();
        for (Iterator datafIter = dataToTableFieldHashMap.keySet().iterator(); datafIter.hasNext();) {
            String dataFieldName = (String) datafIter.next();
            if (context.containsKey(dataFieldName)) {
                String dataFieldValue = (String) context.get(dataFieldName);
                if ((tableConfig.getSearchKeySet().size() > 0 && tableConfig.getSearchKeySet().contains(dataFieldName))
                    || (tableConfig.getSearchKeySet().size() == 0 && (dataFieldValue != null && dataFieldValue.length() > 0))) {
                    inputList.add(dataFieldValue);
                }
            }
        }
        return inputList;
    }
    
    
    
    
}
