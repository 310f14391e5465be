/*
 * Fills in detail data for each record of an indexed collection in the context, one record at a
 * time over a single shared connection. execute resolves the business code, copies the configured
 * context fields into each record, then calls DataMappingProvider.fillTableDataIntoContext for
 * that record. Failures are logged and passed to the inherited handleException together with the
 * throwException flag, both per record inside the loop and around the loop as a whole.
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

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * Title: QureyDataDetailBatchAction.java
 * </p>
 * <p>
 * Description: 批量查询LOAF定义的表的详细信息的Action类
 * 数据项按照定义的字段映射关系及相关的规则直接分拣到Context中
 * </p>
 */
public class QureyDataDetailBatchAction extends LifeJDBCAction
{
    // 分隔符
    private static final String FIELD_SEPERATOR = "||";
    
    /**
     * When set, the business code is read from the context under this name and businessCode is not
     * used.
     */
    private String businessCodeField;

    private String businessCode;
    
    private String iCollName;
    
    /**
     * Names of context values copied into each record before it is filled; stays null until
     * setCopyFields is called, and then nothing is copied.
     */
    private List copyFields;

    /**
     * Defaults to true; handed to handleException on every failure.
     */
    private boolean throwException = true;


    public String execute(Context context) throws GENEException
    {
        Connection connection = null;
        try
        {
            
            String currentBusinessCode = businessCodeField != null ? (String) context.get(businessCodeField)
                    : businessCode;
            IndexedCollection inputIColl = (IndexedCollection) context.get(iCollName);
            int size = inputIColl.size();
            // An empty collection returns before any trace is written or connection taken.
            if(size==0){
                
                return "0";
            }
            Trace.logDebug("LOAF", currentBusinessCode + "批量明细查询开始");// 在此处需要先输出一句trace
            connection = LifeDBAccess.getConnection(getDataSource());
            // 批量调用查询方法将数据查询出来
            KeyedCollection kColl;
            for (int i = 0; i < size; i++)
            {
                kColl = (KeyedCollection) inputIColl.get(i);
                // Copying happens before the fill, so the copied context values are already in the
                // record when fillTableDataIntoContext receives it.
                copyFieldsIntoKeyedCollection(context,kColl);
                // Every record is filled over the one connection taken above, in collection order.
                // A record that fails goes through handleException; when it returns, the next record
                // is filled.
                try
                {
                    DataMappingProvider.fillTableDataIntoContext(connection, currentBusinessCode, kColl);
                }
                catch (SQLException ex)
                {
                    Trace.logError("LOAF", ex.getMessage(), ex);
                    handleException(context, new TranFailException("EBLN0000", ex), throwException);// 在此处处理一下Exception
                }
                catch (TranFailException ex)
                {
                    Trace.logError("LOAF", ex.getErrorCode() + "：" + ex.getMessage(), ex);
                    handleException(context, ex, throwException);
                }
            }
            Trace.logDebug("LOAF", currentBusinessCode + "批量明细查询结束");// 在此处需要先输出一句trace
        }
        catch (TranFailException ex)
        {
            Trace.logError("LOAF", ex.getErrorCode() + "：" + ex.getMessage(), ex);
            handleException(context, ex, throwException);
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
                // Each record gets the context's current value under the same field name.
                kColl.put(fieldName,context.get(fieldName));
            }
            return;
        }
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
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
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
