/*
 * Runs one parameterised update statement against the configured data source and returns the
 * affected row count as a string. setQuerySql turns each input-field reference in the SQL into a
 * "?" and records the field names in order. execute then reads those fields from the context in
 * the same order and binds them through a LoafQueryInterface. setQuerySql must be called before
 * execute, since it is what fills inputFields.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.LoafConstants;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

public class SQLAccessAction extends LifeJDBCAction {

    private String querySql;
    /**
     * Holds field names in the order their references appear in the SQL, one for each "?".
     */
    private List inputFields;

    public String execute(Context context) throws GENEException {
        Connection connection = null;
        int changeCount;
        try {
            List input = getInputList(context);
            PreparedStatement ps = null;
            try {
                LoafQueryInterface query = LoafQueryFactory.getNewQuery("","",querySql);
                connection = LifeDBAccess.getConnection(getDataSource());
                ps = query.getQueryStatement(connection, input);
                changeCount = ps.executeUpdate();

                Trace.logDebug("LOAF", "SQL执行影响的记录条数--->" + changeCount);
            } catch (SQLException se) {
                // The SQLException is wrapped in a TranFailException, which is also put into the
                // context under "GENEException" before it is thrown.
                TranFailException tfe = new TranFailException(se);
                Trace.logError("LOAF", se.getMessage(), se);
                context.put("GENEException", tfe);
                throw tfe;
            } finally {
                // The statement is released here first, and the outer finally then returns the
                // connection, even when getConnection failed and connection is still null.
                LifeDBAccess.cleanResources(ps);
            }
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return String.valueOf(changeCount);
    }

    private List getInputList(Context context) throws GENEException {
        List result = new ArrayList();
        for (Iterator iterator = inputFields.iterator(); iterator.hasNext();) {
            try {
                String fieldName = (String) iterator.next();
                // A missing value is added as null rather than skipped, so each value keeps the
                // position of its "?".
                String inputValue = context.getDataValue(fieldName) == null ? null : context.getDataValue(fieldName).toString();
                result.add(inputValue);
            } catch (GENEException empe) {
                Trace.logError("LOAF", "未定义的输入参数", empe);
                throw empe;
            }
        }
        return result;
    }

    public void setQuerySql(String querySql) {
        this.querySql = LoafConstants.PATTERN_INPUT_FIELD.matcher(querySql).replaceAll("?");
        List result = new LinkedList();
        Matcher matcher = LoafConstants.PATTERN_INPUT_FIELD.matcher(querySql);
        while (matcher.find()) {
            String group = matcher.group();
            // The first character of each match is dropped to get the context field name.
            String fieldName = group.substring(1);
            result.add(fieldName);
        }
        inputFields = result;
    }

}
