/*
 * Runs one INSERT, UPDATE or DELETE against a table, using field values collected through
 * addField, and first copies those values into a Context through the business code's TableConfig
 * mapping. The constructor parses the numeric operation type, and addField feeds both the parent
 * and a local map. doUpdate picks the statement to run; a renew type tries UPDATE first and falls
 * back to INSERT when no row changed. getPreparedStatement builds the SQL text and binds its
 * parameters in one pass over the field map. getTableConfig calls TableConfig.initFormFile on
 * every call and stores the result in a static map shared by all instances.
 */
package com.aldarex.life.loaf;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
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

public class LoafTOHostBean extends LoafDataChangeBean {

    /**
     * Error code used when doUpdate wraps a SQLException in a TranFailException.
     */
    private static final String UPDATE_ERROR_CODE = "EBIM6010";

    private String itsTableName;

    /**
     * Appended verbatim after WHERE in UPDATE and DELETE, so it must be a complete SQL predicate;
     * no parameters are ever bound for it.
     */
    private String itsTablePk;

    /**
     * One of the LoafConstants OP_TYPE values; doUpdate overwrites a renew type, so after it runs
     * this reads UPDATE or ADD.
     */
    private int itsOpType;

    /**
     * Maps column name to string value, and values may be null; SQL columns and bound parameters
     * come from the same iteration, so their order stays aligned.
     */
    private Map itsFieldMap;

    protected LoafTOHostBean() {
    }

    public LoafTOHostBean(String tableName, String tablePk, String opType) {
        // The parent holds the same table, condition, type and fields for its doUpdate(Connection).
        super(tableName, tablePk, opType);
        itsTableName = tableName;
        itsTablePk = tablePk;

        try {
            // A non-numeric type such as "X" does not fail construction: it is logged and treated
            // as an insert.
            itsOpType = Integer.parseInt(opType);
        } catch (NumberFormatException ex) {
            itsOpType = LoafConstants.OP_TYPE_ADD;
            Trace.logError("LOAF", ex.getMessage(), ex);
        }

        itsFieldMap = new HashMap();
    }

    @Override
    public void addField(String fieldName, String fieldValue) {
        super.addField(fieldName, fieldValue);
        // A repeated field name overwrites the earlier value here, so only the last value reaches
        // this class's SQL.
        itsFieldMap.put(fieldName, fieldValue);
    }

    @Override
    public String getTableName() {
        return itsTableName;
    }

    @Override
    public String getTablePk() {
        return itsTablePk;
    }

    @Override
    public Map getFieldMap() {
        return itsFieldMap;
    }

    public void doUpdate(Connection connection, Context context,
        String businessCode)
        throws TranFailException, ObjectNotFoundException, GENEException {

        // 加载数据
        TableConfig tc = getTableConfig(businessCode);
        // Each column is translated to the context data name configured for it, and the value is
        // written into the context before any SQL runs, so the context holds it even if the
        // statement later fails.
        Map dataMap = tc.getTableFieldToDataHashMap();
        Iterator it = itsFieldMap.keySet().iterator();
        while (it.hasNext()) {
            String tableField = (String) it.next();
            String tableValue = (String) itsFieldMap.get(tableField);
            String dataContextField = (String) dataMap.get(tableField);
            context.setDataValue(dataContextField, tableValue);
        }

        // 删除操作即使没有字段也执行, 其他操作没有字段则跳过
        if (itsOpType == LoafConstants.OP_TYPE_DELETE || itsFieldMap.size() != 0) {
            PreparedStatement ps = null;
            try {
                // 先执行更新, 如果更新记录为0, 则执行插入
                if (itsOpType == LoafConstants.OP_TYPE_RENEW) {
                    // The type is switched before building so getPreparedStatement emits UPDATE;
                    // the change is permanent, so calling doUpdate again on this bean will not
                    // repeat the renew logic.
                    itsOpType = LoafConstants.OP_TYPE_UPDATE;

                    ps = getPreparedStatement(connection);
                    int executedResult = ps.executeUpdate();
                    // Zero rows matched the WHERE predicate, so the first statement is closed and
                    // the same fields are inserted instead.
                    if (executedResult == 0) {
                        itsOpType = LoafConstants.OP_TYPE_ADD;
                        LifeDBAccess.cleanResources(ps);
                        ps = null;
                        ps = getPreparedStatement(connection);
                        ps.executeUpdate();
                    }
                } else {
                    ps = getPreparedStatement(connection);
                    ps.executeUpdate();
                }
            } catch (SQLException se) {
                Trace.logError("LOAF", se.getMessage(), se);
                // Any SQL failure is logged and rethrown with UPDATE_ERROR_CODE; the finally block
                // closes whichever statement is current.
                throw new TranFailException(UPDATE_ERROR_CODE, se);
            } finally {
                LifeDBAccess.cleanResources(ps);
            }
        }
    }

    private PreparedStatement getPreparedStatement(Connection connection)
        throws SQLException {

        // 创建SQL语句
        StringBuffer preparedSQL = new StringBuffer();
        List inputList = new ArrayList();

        switch (itsOpType) {
        case LoafConstants.OP_TYPE_ADD:
            preparedSQL.append("INSERT INTO ").append(itsTableName).append('(');
            StringBuffer columns = new StringBuffer();
            StringBuffer values = new StringBuffer();

            String value;
            Iterator it = itsFieldMap.keySet().iterator();
            while (it.hasNext()) {
                String tableField = (String) it.next();
                value = (String) itsFieldMap.get(tableField);

                // Null values are left out of INSERT entirely; for example {A="1", B=null} on
                // table T gives INSERT INTO T(A,)VALUES(?,), which is then trimmed to INSERT INTO
                // T(A)VALUES(?).
                if (value != null) {
                    columns.append(tableField).append(',');
                    values.append("?,");

                    LoafPreparedData insertData = DataTypeConfig.getData(
                        itsTableName, tableField, value);
                    inputList.add(insertData);
                }
            }

            LoafTools.removeLastComma(columns);
            LoafTools.removeLastComma(values);

            if (columns.length() > 0)
                preparedSQL.append(columns).append(")VALUES(").append(values)
                    .append(')');
            break;
        case LoafConstants.OP_TYPE_UPDATE:
            preparedSQL.append("UPDATE ").append(itsTableName).append(" SET ");
            it = itsFieldMap.keySet().iterator();
            while (it.hasNext()) {
                String tableField = (String) it.next();
                value = (String) itsFieldMap.get(tableField);

                // 判断是否为NULL值
                preparedSQL.append(tableField).append("=");
                // In UPDATE a null becomes a literal assignment instead of a parameter; {A="1",
                // B=null} gives UPDATE T SET A=?,B=null WHERE pk with only A bound.
                if (value != null) {
                    preparedSQL.append('?');

                    LoafPreparedData updateData = DataTypeConfig.getData(
                        itsTableName, tableField, value);
                    inputList.add(updateData);
                } else {
                    preparedSQL.append("null");
                }

                preparedSQL.append(',');
            }
            LoafTools.removeLastComma(preparedSQL);
            preparedSQL.append(" WHERE ").append(itsTablePk);
            break;
        case LoafConstants.OP_TYPE_DELETE:
            preparedSQL.append("DELETE FROM ").append(itsTableName)
                .append(" WHERE ").append(itsTablePk);
            break;
        default:
            break;
        }

        PreparedStatement ps = connection.prepareStatement(preparedSQL
            .toString());

        Trace.logDebug("LOAF", new StringBuilder("执行sql语句---->").append(
            preparedSQL.toString()).toString());
        Trace.logDebug("LOAF", new StringBuilder("输入参数列表--->")
            .append(inputList).toString());

        // Parameters are bound from index 1 in the order they were added, which matches the order
        // of the '?' markers in the SQL text.
        int inputSize = inputList.size();
        for (int i = 1; i <= inputSize; i++) {
            LoafPreparedData preparedData = (LoafPreparedData) inputList
                .get(i - 1);
            // Each LoafPreparedData binds its value at index i using the column type that
            // DataTypeConfig chose for this table and field.
            preparedData.fillStatement(ps, i);
        }

        // The caller owns the statement and must close it; doUpdate does so through
        // LifeDBAccess.cleanResources.
        return ps;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("Table Name:").append(itsTableName).append("\n");
        result.append("Table PK:").append(itsTablePk).append("\n");
        result.append("Operation Type:");
        // A type that is not ADD, UPDATE or DELETE, such as renew before doUpdate has run, prints
        // only the label.
        switch (itsOpType) {
        case LoafConstants.OP_TYPE_ADD:
            result.append("INSERT\n");
            break;
        case LoafConstants.OP_TYPE_UPDATE:
            result.append("UPDATE\n");
            break;
        case LoafConstants.OP_TYPE_DELETE:
            result.append("DELETE\n");
            break;
        }

        return result.toString();
    }

    @Override
    public int getOpType() {
        return itsOpType;
    }

    // table config map
    protected static Map TABLE_CONFIG_MAP = null;

    private static final String LOAF_FILE_LOCATION = "/WEB-INF/LOAFConfig.xml";

    /**
     * Resolves the configuration file under the application root path and returns the TableConfig
     * for the business code; an unknown code is logged and raises EBLN0000.
     */
    public static TableConfig getTableConfig(String businessCode)
        throws TranFailException {
        String configName = LifeStandard.getRootPath() + LOAF_FILE_LOCATION;

        TableConfig tc;
        // The shared static map is reassigned on each call, so all instances see the most recently
        // loaded configuration.
        TABLE_CONFIG_MAP = TableConfig.initFormFile(configName);

        tc = (TableConfig) TABLE_CONFIG_MAP.get(businessCode);

        if (tc == null) {
            Trace.logError("LOAF", "LOAF代码[" + businessCode + "]未定义");
            throw new TranFailException("EBLN0000", "LOAF代码[" + businessCode
                + "]未定义");
        }

        return tc;
    }

}
