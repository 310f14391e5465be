/*
 * Writes every record of an indexed collection in the context to the table configured for a
 * business code, reusing one prepared statement across the batch. The statement's SQL is built
 * from the first record; each later record only supplies parameter values, which prepareInputData
 * binds by position before executeUpdate. In renew mode a record that updates no row is then
 * written with a separate add operation. The statement is closed and the connection released in
 * finally blocks.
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
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.LoafConstants;
import com.aldarex.life.loaf.TableConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * Title: UpdateChangedDataBatchAction.java
 * </p>
 * <p>
 * Description: LOAF批量更新数据时使用的Action类
 * </p>
 */
public class UpdateChangedDataBatchAction extends LifeJDBCAction
{
    // 分隔符
    private static final String FIELD_SEPERATOR = "||";
    
    /**
     * Operation code converted from its configured name by DataMappingProvider.getOpType; it
     * selects the SQL built for each record and whether the renew fallback applies.
     */
    private int opType;

    private String businessCodeField;

    private String businessCode;

    private String iCollName;

    /**
     * Decides whether a failed executeUpdate aborts the batch or is stored in the context while
     * the loop continues.
     */
    private boolean throwException = true;
    
    private List copyFields;
    

    public String execute(Context context) throws GENEException
    {
        Connection connection = null;
        try
        {
            String currentBusinessCode = businessCodeField != null ? (String) context.get(businessCodeField)
                    : businessCode;
            IndexedCollection inputIColl = (IndexedCollection) context.get(iCollName);
            int size = inputIColl.size();
            if (size == 0)
            {
                // An empty collection returns before any connection is taken.
                return "0";
            }
            connection = LifeDBAccess.getConnection(getDataSource());
            // Looked up once, since every record in the batch goes to the same business code's
            // table.
            TableConfig tableConfig = DataMappingProvider.getTableConfig(currentBusinessCode);
            PreparedStatement ps = null;
            try
            {
                KeyedCollection kColl;
                for (int i = 0; i < size; i++)
                {
                    kColl = (KeyedCollection) inputIColl.get(i);
                    copyFieldsIntoKeyedCollection(context,kColl);
                    List inputList = new LinkedList();
                    // Only the first record builds SQL text; later calls pass true and just fill
                    // inputList, so each record must yield parameters in the same order and count
                    // as the first.
                    if (ps == null)
                    {
                        String preparedSQL = DataMappingProvider.getPrepareSQLAndData(tableConfig,
                                this.opType,
                                kColl,
                                inputList,
                                false);
                        Trace.logDebug("LOAF", "批量操作SQL--->" + preparedSQL);
                        ps = connection.prepareStatement(preparedSQL);
                    }
                    else
                    {
                        DataMappingProvider.getPrepareSQLAndData(tableConfig,
                                this.opType,
                                kColl,
                                inputList,
                                true);
                    }
                    // inputList is rebuilt for each record, so every placeholder is bound again
                    // with this record's values before executing.
                    prepareInputData(inputList, ps);
                    Trace.logDebug("LOAF", "输入参数列表--->" + inputList);
                    // Stays 0 when the update throws and throwException is false, so in renew mode
                    // the add below still runs for that record.
                    int updateCount = 0;
                    try
                    {
                        updateCount = ps.executeUpdate();
                    }
                    catch (SQLException se)
                    {
                        // With throwException false the exception is stored in the context under
                        // the key GENEException and processing moves on to the renew check and the
                        // next record.
                        if (this.throwException)
                        {
                            throw new TranFailException("EBLN0000", se);
                        }
                        // 不抛的话，将SQLException放入到Context中
                        context.put("GENEException", se);
                    }
                    // 在更新的时候需要增加判断如果没有更新到数据就执行一下插入操作
                    if (LoafConstants.OP_TYPE_RENEW == this.opType && updateCount == 0)
                    {
                        // Renew works as update-or-insert: a record whose values match no existing
                        // row updates 0 rows and is inserted here through an add operation on the
                        // same connection.
                        DataMappingProvider.doTableOperation(connection,
                                tableConfig,
                                LoafConstants.OP_TYPE_ADD,
                                kColl);
                    }
                }
            }
            finally
            {
                // A failure while closing is only logged as a warning, so it does not replace an
                // exception already leaving the loop.
                try
                {
                    if (ps != null)
                    {
                        ps.close();
                    }
                }
                catch (SQLException se)
                {
                    Trace.logWarning("LOAF", "JDBC对象关闭异常", se);
                }
            }
        }
        catch (SQLException se)
        {
            Trace.logError("LOAF", se.getMessage(), se);
            // SQLExceptions from looking up the connection, preparing or binding the statement, or
            // the add step arrive here and are rethrown as TranFailException after logging.
            throw new TranFailException(se);
        }
        finally
        {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return "0";
    }
    
    private void copyFieldsIntoKeyedCollection(Context context,KeyedCollection kColl){
        if(copyFields!=null){
            Iterator iterator = copyFields.iterator();
            while(iterator.hasNext()){
                String fieldName = (String)iterator.next();
                kColl.put(fieldName,context.get(fieldName));
            }
            return;
        }
    }

    /**
     * JDBC parameters are 1-based, so list element i - 1 fills placeholder i; a list of three
     * values binds placeholders 1, 2 and 3 in list order.
     */
    private void prepareInputData(List inputList, PreparedStatement statement) throws SQLException
    {
        int inputSize = inputList.size();
        for (int i = 1; i <= inputSize; i++)
        {
            LoafPreparedData data = (LoafPreparedData) inputList.get(i - 1);
            data.fillStatement(statement, i);
        }
    }

    public void setOpType(String opType)
    {
        this.opType = DataMappingProvider.getOpType(opType);
    }

    public void setBusinessCodeField(String businessCodeField)
    {
        this.businessCodeField = businessCodeField;
    }

    public void setBusinessCode(String businessCode)
    {
        this.businessCode = businessCode;
    }

    public void setICollName(String collName)
    {
        iCollName = collName;
    }

    public void setThrowException(String throwException)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, or null,
        // sets false.
        this.throwException = Boolean.valueOf(throwException).booleanValue();
    }
    
    /**
     * Each '|' is a delimiter for StringTokenizer, so "a||b" and "a|b" both give [a, b], with
     * tokens trimmed and empty ones dropped.
     */
    public void setCopyFields(String inputFields)
    {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(inputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements())
        {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.copyFields = result;
    }

}
