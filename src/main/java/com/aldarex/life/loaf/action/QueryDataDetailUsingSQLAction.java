/*
 * Runs a configured SQL query that is expected to return one row, and puts that row's columns into
 * the context under the configured output names. LoafTools.parseQuerySql rewrites querySql from
 * context values and fills the bind-value list, which the query from LoafQueryFactory binds into a
 * PreparedStatement. Exactly one row returns "0", no row logs a warning and returns "1", and a
 * second row or an SQLException raises TranFailException with code EBLN0000. The statement and
 * result set are cleaned in the inner finally block, and the connection is released in the outer
 * one.
 */
package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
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

public class QueryDataDetailUsingSQLAction extends LifeJDBCAction {
    private static final String FIELD_SEPERATOR = "||";

    private String querySql;

    /**
     * Column i of the row, counted from 1, is stored under entry i-1, so the names must follow the
     * order of the SELECT list.
     */
    private List outputFields = new ArrayList();

    private String sortParam;

    /**
     * Thrown when querySql is null or empty.
     */
    private final static String ERROR_CODE_POOL = "EBLN0011"; // 查询SQL语句不能为空

    @SuppressWarnings("unchecked")
    public String execute(Context context) throws GENEException {
        Connection connection = null;
        // This check sits outside the try, so the failure is neither logged there nor followed by
        // a connection release, and no connection has been taken yet.
        if (querySql == null || "".equals(querySql)) {
            throw new TranFailException(ERROR_CODE_POOL, "查询sql语句不能为空");
        }
        try {
            List input = new LinkedList();

            // 从context中获得前台传入的参数，替换查询sql语句中所需要的条件,并将前台传入的值加入sql预编译参数列表
            String finalSQL = LoafTools.parseQuerySql(context, querySql, input);
            LoafQueryInterface query = LoafQueryFactory.getNewQuery("", sortParam, finalSQL);
            PreparedStatement ps = null;
            ResultSet resultSet = null;
            try {
                connection = LifeDBAccess.getConnection(getDataSource());
                ps = query.getQueryStatement(connection, input);
                resultSet = ps.executeQuery();
                // Columns beyond the configured names are ignored. More names than columns makes
                // getString fail with an SQLException, which is then wrapped.
                int dateSize = outputFields.size();
                // Values are put into the context before the second-row check, so when several
                // rows exist the first row's values are already in the context when the exception
                // is thrown.
                if (resultSet.next()) {
                    for (int i = 1; i <= dateSize; i++) {
                        String dataFieldValue = resultSet.getString(i);
                        context.put((String) outputFields.get(i - 1), dataFieldValue);
                        Trace.logDebug("LOAF", "输出参数--->\n" + dataFieldValue);
                    }

                    // 检查是否有多条记录
                    if (resultSet.next()) {
                        throw new TranFailException("EBLN0000", "在数据库中查询到多条记录");
                    }
                } else {
                    Trace.logWarn("LifeJDBC", "在数据库中未查询到相关记录,请检查查询SQL语句");
                    // Both finally blocks still run on this early return, so the statement is
                    // cleaned and the connection released.
                    return "1";
                }
            } catch (SQLException ex) {
                throw new TranFailException("EBLN0000", ex);
            } finally {
                LifeDBAccess.cleanResources(ps, resultSet);
            }
        } catch (GENEException empe) {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw empe;
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return "0";
    }

    /**
     * 设置排序参数
     *
     * @param sortParam
     */
    public void setSortParam(String sortParam) {
        this.sortParam = sortParam;
    }

    /**
     * 设置输出字段
     *
     * @param outputFields
     */
    public void setOutputFields(String outputFields) {
        // Appends to the existing list, so a second call adds names after the first call's names;
        // "a||b" adds a then b.
        StringTokenizer toke = new StringTokenizer(outputFields, QueryDataDetailUsingSQLAction.FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            this.outputFields.add(input);
        }
    }

    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }
}
