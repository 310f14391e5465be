/*
 * For each record in the indexed collection named by iCollName, copies the configured context
 * fields into the record and then has DataMappingProvider fill it from table data for one business
 * code. The business code comes from the context entry named by businessCodeField when that is
 * set, otherwise from the fixed businessCode. The setters configure the action before execute
 * runs, and one connection serves every record and is released in the finally block. SQL and
 * TranFailException failures are logged and passed to handleException together with the
 * throwException flag.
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
 * @description 批量明细查询,对输入icoll中的每条记录查询表数据并填入该记录
 */
public class QueryDataDetailBatchAction extends LifeJDBCAction {
    /**
     * StringTokenizer treats each character of this string as a delimiter and drops empty tokens,
     * so "a||b", "a|b" and "|a|b|" all split to a and b.
     */
    private static final String FIELD_SEPERATOR = "||";

    // 其他配置信息
    private String businessCodeField;
    /**
     * Used only when businessCodeField is null.
     */
    private String businessCode;
    private String iCollName;

    /**
     * Null until setCopyFields is called, and null means no fields are copied into the records.
     */
    private List copyFields;

    /**
     * Defaults to true and is handed to handleException whenever a failure is caught.
     */
    private boolean throwException = true;

    public String execute(Context context) throws GENEException {
        Connection connection = null;
        String currentBusinessCode = null;
        try {
            // businessCodeField wins whenever it is set, even if the context value it names is
            // null.
            currentBusinessCode = this.businessCodeField != null ? (String) context.get(this.businessCodeField) : this.businessCode;
            IndexedCollection inputIColl = (IndexedCollection) context.get(this.iCollName);
            KeyedCollection kColl;
            int size;
            // An empty collection returns "0" before any connection is taken, and the finally
            // block then runs with connection still null.
            if ((size = inputIColl.size()) == 0) {
                return "0";
            }
            Trace.logDebug("LOAF", currentBusinessCode + "批量明细查询开始");
            connection = LifeDBAccess.getConnection(getDataSource());
            for (int i = 0; i < size; i++) {
                kColl = (KeyedCollection) inputIColl.get(i);
                // Copying comes first so the copied fields are already in the record when
                // DataMappingProvider fills it.
                copyFieldsIntoKeyedCollection(context, kColl);

                DataMappingProvider.fillTableDataIntoContext(connection, currentBusinessCode, kColl);

            }
            Trace.logDebug("LOAF", currentBusinessCode + "批量明细查询结束");
        } catch (SQLException ex) {
            Trace.logError("LOAF", ex.getMessage(), ex);
            // SQLException is wrapped with code EBLN0000, so both catch branches give
            // handleException a TranFailException.
            handleException(context, new TranFailException("EBLN0000", ex), this.throwException);
        } catch (TranFailException ex) {
            Trace.logError("LOAF", ex.getErrorCode() + "：" + ex.getMessage(), ex);
            handleException(context, ex, this.throwException);
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        // If handleException returns instead of throwing, control falls through to here, and "0"
        // is returned even after a failure.
        return "0";
    }

    /**
     * @description 将传入的字段从context中复制到kColl中
     * @param context
     * @param kColl
     */
    @SuppressWarnings("unchecked")
    private void copyFieldsIntoKeyedCollection(Context context, KeyedCollection kColl) {
        if (this.copyFields != null) {
            for (Iterator iterator = this.copyFields.iterator(); iterator.hasNext();) {
                String fieldName = (String) iterator.next();
                // Each field overwrites any same-named entry in the record with whatever the
                // context returns for it.
                kColl.put(fieldName, context.get(fieldName));
            }
        } else {
            return;
        }
    }

    public void setBusinessCodeField(String businessCodeField) {
        this.businessCodeField = businessCodeField;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    public void setThrowException(String throwException) {
        // Boolean.valueOf gives true only for "true", ignoring case, so any other text, including
        // null, turns the default true into false.
        this.throwException = Boolean.valueOf(throwException).booleanValue();
    }

    /**
     * Each call replaces the list, and entries are trimmed, so " custNo || acctNo " becomes custNo
     * and acctNo.
     */
    public void setCopyFields(String inputFields) {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(inputFields, QueryDataDetailBatchAction.FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.copyFields = result;
    }
}
