/*
 * Reads, updates or initialises one customer's single-transaction and daily cumulative limits,
 * chosen by the configured actionType letter. Each *Field property holds the name of a context
 * entry, not a value. execute takes one connection, runs one private routine with it and releases
 * it. The query and update routines build a LimitItemRecord from the same five key entries: type,
 * bank id, channel, currency and customer number. The query then copies limit values from that
 * record into the context, while the update passes the full record to PbLimitCstProcessor for
 * writing. The limit, status and template field names are outputs for Q and inputs for U.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.PbLimitCstProcessor;
import com.aldarex.life.platform.limit.LimitItemRecord;

import java.sql.Connection;

/**
 * 单笔日累限额控制管理
 * 1、查询某个客户的限额。
 * 2、对上述限额进行修改。
 * 3、初始化某个客户的限额
 * 
 */
public class PbLimitCstProcessAction extends LifeJDBCAction
{
    //业务标识,取值Q=查询     U=修改   I = 新增初始化
    private String actionType;
    
    //币种上下文属性名
    private String currencyTypeField;
    
    //渠道上下文属性名
    private String channelField;
    
    //Bank Id上下文属性名
    private String bankIdField;
    
    //客户号上下文属性名
    private String cstNoField;
    
    //限额类型上下文属性名
    private String typeField;

    //客户单笔限额上下文属性名
    private String singleLimitField;
    
    //客户单笔限额状态上下文属性名
    private String singleLimitSttField;
    
    //客户当日累计限额上下文属性名
    private String daySumLimitField;
    
    //客户当日累计限额状态上下文属性名
    private String daySumLimitSttField;
    
    //客户使用的模板号上下文属性名
    private String templateField;
    
    public String execute(Context context) throws GENEException{
        // The connection is taken before the try, so the finally block only runs, and only
        // releases, once a connection has actually been obtained.
        Connection conn = LifeDBAccess.getConnection(context);
        try
        {
            // Matching is exact and case-sensitive; any other value, including null, runs no
            // routine yet still returns "0".
            if("Q".equals(actionType)){
                this.executeQuery(context, conn);
            }else if("U".equals(actionType)){
                this.executeUpdate(context, conn);
            }else if("I".equals(actionType)){
                this.executeInsert(context, conn);
            }
            // The fixed "0" is returned on every completed path; failures are reported only by
            // exception.
            return "0";
        } catch (TranFailException e)
        {
            // A TranFailException is rethrown unchanged; other GENEExceptions pass through without
            // this catch, and the finally block runs for both.
            throw e;
        }
        finally
        {
            // Runs on success and on any exception, so each call gives back the connection it
            // took.
            LifeDBAccess.releaseConnection(conn);
        }
    }
    
    private void executeQuery(Context context, Connection conn) throws GENEException {
        // Context values are cast to String, so an entry holding another type fails with
        // ClassCastException before any database access.
        LimitItemRecord info = new LimitItemRecord();
        info.setType((String)context.getDataValue(typeField));
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setChannel((String)context.getDataValue( channelField));
        info.setCurrencyType((String)context.getDataValue(currencyTypeField));
        info.setCstNo((String)context.getDataValue(cstNoField));
        // The limits, statuses and template are read from this same record after the call, so the
        // results come back through the record rather than a return value.
        PbLimitCstProcessor.loadCstLimit(conn, info);
        String singleLimit = info.getSingleLimit();
        String singleLimitStt = info.getSingleLimitStt();
        String daySumLimit = info.getDaySumLimit();
        String daySumLimitStt = info.getDaySumLimitStt();
        String template = info.getTemplate();
        // Each result reaches the context only if its output field name is configured; an unset
        // name skips that value instead of failing.
        trySetContextValue(context, singleLimitField, singleLimit);
        trySetContextValue(context, singleLimitSttField, singleLimitStt);
        trySetContextValue(context, daySumLimitField, daySumLimit);
        trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
        trySetContextValue(context, templateField, template);
    }

    private void executeUpdate(Context context, Connection conn)  throws GENEException {
        // Unlike the query, all ten values come from the context, including the limit, status and
        // template entries that the query writes out.
        LimitItemRecord info = new LimitItemRecord();
        info.setType((String)context.getDataValue(typeField));
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setChannel((String)context.getDataValue( channelField));
        info.setCurrencyType((String)context.getDataValue(currencyTypeField));
        info.setCstNo((String)context.getDataValue(cstNoField));
        info.setSingleLimit((String)context.getDataValue(singleLimitField));
        info.setSingleLimitStt((String)context.getDataValue(singleLimitSttField));
        info.setDaySumLimit((String)context.getDataValue( daySumLimitField));
        info.setDaySumLimitStt((String)context.getDataValue( daySumLimitSttField));
        info.setTemplate((String)context.getDataValue( templateField));
        // Values are passed exactly as read, with no format or range check here.
        PbLimitCstProcessor.updateCstLimit(conn, info);
    }

    /**
     * Initialisation reads only the bank id and customer number; type, channel, currency and the
     * limit fields are ignored.
     */
    private void executeInsert(Context context, Connection conn)  throws GENEException {
        String bankId = (String)context.getDataValue(bankIdField);
        String cstNo = (String)context.getDataValue(cstNoField);
        PbLimitCstProcessor.initCstLimits(conn, bankId, cstNo);
    }

    /**
     * Guards optional output names: a null or empty key is skipped, while a null value under a
     * valid key is still written.
     */
    private void trySetContextValue(Context context, String key, String value) throws GENEException{
        //检查输出key参数，不为空则放入，为空则不放入
        if(key==null || "".equals(key)){
            return;
        }
        context.setDataValue(key, value);
    }
    
    
    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public String getTypeField()
    {
        return typeField;
    }

    public void setTypeField(String typeField)
    {
        this.typeField = typeField;
    }

    public String getBankIdField()
    {
        return bankIdField;
    }

    public void setBankIdField(String bankIdField)
    {
        this.bankIdField = bankIdField;
    }

    public String getChannelField()
    {
        return channelField;
    }

    public void setChannelField(String channelField)
    {
        this.channelField = channelField;
    }

    public String getCurrencyTypeField()
    {
        return currencyTypeField;
    }

    public void setCurrencyTypeField(String currencyTypeField)
    {
        this.currencyTypeField = currencyTypeField;
    }

    public String getCstNoField()
    {
        return cstNoField;
    }

    public void setCstNoField(String cstNoField)
    {
        this.cstNoField = cstNoField;
    }

    public String getSingleLimitField()
    {
        return singleLimitField;
    }

    public void setSingleLimitField(String singleLimitField)
    {
        this.singleLimitField = singleLimitField;
    }

    public String getSingleLimitSttField()
    {
        return singleLimitSttField;
    }

    public void setSingleLimitSttField(String singleLimitSttField)
    {
        this.singleLimitSttField = singleLimitSttField;
    }

    public String getDaySumLimitField()
    {
        return daySumLimitField;
    }

    public void setDaySumLimitField(String daySumLimitField)
    {
        this.daySumLimitField = daySumLimitField;
    }

    public String getDaySumLimitSttField()
    {
        return daySumLimitSttField;
    }

    public void setDaySumLimitSttField(String daySumLimitSttField)
    {
        this.daySumLimitSttField = daySumLimitSttField;
    }

    public String getTemplateField()
    {
        return templateField;
    }

    public void setTemplateField(String templateField)
    {
        this.templateField = templateField;
    }



}
