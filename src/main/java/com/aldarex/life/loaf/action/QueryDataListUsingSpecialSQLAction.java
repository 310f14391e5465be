/*
 * Runs a configured SQL query against the action's data source and turns each result row into a
 * keyed record added to an indexed collection already in the context. execute first checks that
 * the collection name, SQL text and output field list are set, then lets LoafTools rewrite the SQL
 * and gather its parameters from the context. It builds the statement through a LoafQueryFactory
 * query object and hands the result set to fillResultIntoIcoll. The setters supply this
 * configuration and must run before execute.
 */
package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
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

/**
 * <p>
 * Title: QueryDataListUsingSpecialSQLAction.java
 * </p>
 * <p>
 * Description: LOAF查询数据列表时使用的Action类,可以根据自定义的sql语句来查询，所以在此ACTION类中不能取菜单编号
 * </p>
 */
public class QueryDataListUsingSpecialSQLAction extends LifeJDBCAction
{
    // 分隔符
    private static final String FIELD_SEPERATOR = "||";

    private String querySql;

    private List inputFields;

    private List outputFields;

    private String sortParam;

    private String iCollName;

    /**
     * Passed unchanged to the query object before its statement is built; stays 0 unless
     * setMaxNumber is called.
     */
    private int maxNumber;// 查询最多返回条数

    /**
     * When true, the default, rows are added after whatever the target collection already holds;
     * when false the collection is cleared first.
     */
    private boolean appendFlag = true;

    private static final String ERROR_CODE_POOL = "EBLN0011";

    public String execute(Context context) throws GENEException
    {
        Connection connection = null;
        // All three checks run before the try block and before any connection is taken, so a
        // misconfigured action fails without touching the database.
        if (iCollName == null || "".equals(iCollName))
        {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域集合名称不能为空");
        }
        if (querySql == null || "".equals(querySql))
        {
            throw new TranFailException(ERROR_CODE_POOL, "查询sql语句不能为空");
        }
        if (outputFields == null || "".equals(outputFields))
        {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域名称不能为空");
        }
        try
        {
            // The target collection must already exist in the context under iCollName; rows are
            // written into it in place.
            IndexedCollection outputIColl = (IndexedCollection) context.getDataElement(iCollName);
            List input = new LinkedList();
            // parseQuerySql returns the SQL text to run and fills input, which is then handed with
            // the connection to getQueryStatement.
            String finalSQL = LoafTools.parseQuerySql(context, querySql, input);
            LoafQueryInterface query = LoafQueryFactory.getNewQuery("", sortParam, finalSQL);
            query.setMaxNumber(maxNumber);
            PreparedStatement ps = null;
            ResultSet resultSet = null;
            try
            {
                connection = LifeDBAccess.getConnection(getDataSource());
                ps = query.getQueryStatement(connection, input);
                resultSet = ps.executeQuery();
                fillResultIntoIcoll(resultSet, outputIColl);
            }
            catch (SQLException ex)
            {
                // SQL failures are rewrapped under code EBLN0000; the outer catch then logs them
                // before rethrowing.
                throw new TranFailException("EBLN0000", ex);
            }
            finally
            {
                // Statement and result set are cleaned here, before the outer finally releases the
                // connection they were created on.
                LifeDBAccess.cleanResources(ps, resultSet);
            }
            Trace.logDebug("LOAF", "查询结果--->\n" + outputIColl);
        }
        catch (GENEException empe)
        {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw empe;
        }
        finally
        {
            // Runs after both success and a rethrown GENEException, so the connection is handed
            // back on either path; it is still null if getConnection itself failed.
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return "0";
    }

    /**
     * Columns are mapped by position: column i of each row is read as a string and stored under
     * outputFields.get(i - 1), so the query must return at least as many columns as there are
     * fields, and later columns are ignored. For fields [name, age] and a row (Bob, 30), one
     * record with name=Bob and age=30 is added.
     */
    private void fillResultIntoIcoll(ResultSet resultSet, IndexedCollection input) throws SQLException, GENEException
    {
        int dateSize = this.outputFields.size();
        if (!this.appendFlag)
        {
            input.clear();
        }

        while (resultSet.next())
        {
            KeyedCollection singleRecord = new KeyedCollection();
            for (int i = 1; i <= dateSize; i++)
            {
                String dataFieldValue = resultSet.getString(i);
                singleRecord.addDataField((String) outputFields.get(i - 1), dataFieldValue);
            }
            input.addDataElement(singleRecord);
        }
    }

    public void setICollName(String collName)
    {
        iCollName = collName;
    }

    public void setSortParam(String sortParam)
    {
        this.sortParam = sortParam;
    }

    /**
     * StringTokenizer treats each '|' character as a delimiter, so "a||b", "a|b" and "a|||b" all
     * give [a, b]; empty tokens are dropped and each token is trimmed.
     */
    public void setOutputFields(String outputFields)
    {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements())
        {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }

    public void setQuerySql(String querySql)
    {
        this.querySql = querySql;
    }

    public void setMaxNumber(int maxNumber)
    {
        this.maxNumber = maxNumber;
    }

    public boolean isAppendFlag()
    {
        return appendFlag;
    }

    public void setAppendFlag(boolean appendFlag)
    {
        this.appendFlag = appendFlag;
    }
}
