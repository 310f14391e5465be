/*
 * Runs a configured SQL query and copies the first row's columns into context data fields,
 * returning whether none, one or several rows matched. setQuerySql must run first: it swaps each
 * input-field match for "?" and records the field names in order. execute passes those with the
 * context to LoafTools.preProcessSql to get the final SQL and the bind list, prepares and runs the
 * statement, lets fillResultIntoContext copy column i into outputFields element i-1, and releases
 * the connection in finally.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.LoafConstants;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

/**
 *
 * QueryDataPutIntoCtxUsingSpecialSQLAction.java
 * <br>Description:用配置的SQL查询一条记录，并将各列填充到共享区的数据域
 */
public class QueryDataPutIntoCtxUsingSpecialSQLAction extends LifeJDBCAction {

    private static final String FIELD_SEPERATOR = "||";

    private static final String MULTI_RECORD = "1"; // 返回多条记录的返回值

    private static final String ZERO_RECORD = "-1"; // 无满足查询条件的记录的返回值

    private String querySql; // 其中“?”开头的必须与inputFields中配置的需要替换的数据域一一对应

    private List inputFields; // 待填充到sql的查询条件

    private List outputFields; // 配置的输出到共享区的数据域名

    /**
     * @param context
     * @return 0--单条；1--多条；-1--无记录
     * @throws TranFailException
     */
    public String execute(Context context) throws TranFailException {
        // 0) 生成动态SQL
        // context:key=values
        Connection connection = LifeDBAccess.getConnection(getDataSource());

        // 是否存在多条记录标志：0--单条；1--多条；-1--无记录
        int paramFlag = 0;
        try {
            // 1) 解析sql，动态生成对应的sql
            // 2) 用上面生成的sql，取查询结果集，
            //		调用fillResultIntoContext填充到context
            List input = new LinkedList();
            // input starts empty and is shared by preProcessSql and getQueryStatement, so whatever
            // preProcessSql puts into it is what gets bound.
            String finalSQL = LoafTools.preProcessSql(context, querySql, inputFields,
                    input);
            LoafQueryInterface query = LoafQueryFactory.getNewQuery("", null, finalSQL);

            PreparedStatement queryStatement = null;
            ResultSet resultSet = null;
            try {
                queryStatement = query.getQueryStatement(connection,
                        input);
                resultSet = queryStatement.executeQuery();
                paramFlag = fillResultIntoContext(resultSet, context);
            } catch (SQLException ex) {
                // An SQLException becomes a TranFailException; cleanResources in finally closes
                // statement and result set either way.
                throw new TranFailException("EBLN0000", ex);
            } finally {
                LifeDBAccess.cleanResources(queryStatement, resultSet);
            }
        } catch (GENEException e) {
            // A GENEException reaching here is logged and not rethrown, so execute still returns a
            // code from paramFlag.
            Trace.logError("LOAF", "查询异常", e);
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }

        // paramFlag 1 returns "1", -1 returns "-1", and anything else returns "0".
        if (Integer.valueOf(paramFlag) == 1) {
            return MULTI_RECORD;
        } else if (Integer.valueOf(paramFlag) == -1) {
            return ZERO_RECORD;
        }
        return "0";
    }

    private int fillResultIntoContext(ResultSet rs, Context context) throws SQLException,
            GENEException {
        // Columns are read by position, so the select list order must match outputFields; with
        // outputFields [name, age], column 1 goes to name and column 2 to age.
        int dataSize = outputFields.size();
        if (rs.next()) {
            for (int i = 1; i <= dataSize; i++) {
                String dataFieldValue = rs.getString(i);
                context.setDataValue((String) outputFields.get(i - 1), dataFieldValue);
            }
            // The second next() only checks for more rows; the first row's values are already
            // written, so a multi-row result still fills the context before returning 1.
            if (rs.next()) {
                return 1;
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 说明：按“||”分隔配置输出到共享区的数据域名
     * 
     * @param outputFields
     */
    public void setOutputFields(String outputFields) {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }

    /**
     * 说明：将sql中的输入域替换为“?”，并记录对应的输入域名
     * 
     * @param querySql
     */
    public void setQuerySql(String querySql) {
        // The stored SQL has every match replaced by "?", while the matcher below runs on the
        // unmodified parameter rather than the field, so the names are still found.
        this.querySql = LoafConstants.PATTERN_INPUT_FIELD.matcher(querySql).replaceAll("?");

        List result = new LinkedList();
        Matcher matcher = LoafConstants.PATTERN_INPUT_FIELD.matcher(querySql);
        String fieldName;
        while (matcher.find()) {
            fieldName = matcher.group();
            // substring(1) drops the first character of each match; names enter inputFields in the
            // order they appear, which is the order of the "?" placeholders.
            fieldName = fieldName.substring(1);
            result.add(fieldName);
        }

        this.inputFields = result;
    }
}
