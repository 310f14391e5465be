/*
 * Queries, updates or creates a customer limit template identified by bank id and template number,
 * chosen by the actionType letter. As in the customer limit action, each *Field property names a
 * context entry. execute opens one connection, runs the matching routine through CstLimitDao and
 * releases the connection. The query fills a LimitTemplateRecord with the two keys and copies five
 * template values back into the context. The insert copies all seven values from the context into
 * a new record, and the update passes only a subset. The name, scope, currency and limit field
 * names are outputs for Q and inputs for U and I.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.CstLimitDao;
import com.aldarex.life.platform.limit.LimitTemplateRecord;

import java.sql.Connection;

/**
 * 客户限额模板管理
 * 1、查询某个组织机构下的某个模板的限额。
 * 2、对上述限额进行修改。
 * 3、新增某个模板的限额设置。
 * 
 */
public class PubLimitCstTemplateProcessAction extends LifeJDBCAction
{
    //业务标识,取值Q=查询     U=修改   I = 新增初始化
    private String actionType;
    
    //Bank Id上下文属性名
    private String bankIdField;
    
    //模板号上下文属性名
    private String templateField;

    
    
    //模板名称上下文属性名
    private String templateNameField;
    
    //适用机构上下文属性名
    private String scopeField;
    
    //币种上下文属性名
    private String currencyTypeField;
    
    //客户单笔限额上下文属性名
    private String singleLimitField;
    
    //客户当日累计限额上下文属性名
    private String daySumLimitField;
    
    public String execute(Context context) throws GENEException{
        Connection conn = LifeDBAccess.getConnection(context);
        try
        {
            // Exact, case-sensitive match; an unknown or null actionType touches nothing and still
            // returns "0".
            if("Q".equals(actionType)){
                this.executeQuery(context, conn);
            }else if("U".equals(actionType)){
                this.executeUpdate(context, conn);
            }else if("I".equals(actionType)){
                this.executeInsert(context, conn);
            }
            // Every completed path returns "0"; any failure leaves by exception instead.
            return "0";
        } catch (TranFailException e)
        {
            // Rethrown as is; the finally block below still releases the connection.
            throw e;
        }
        finally
        {
            // Runs on every exit path, so the connection is returned before execute completes.
            LifeDBAccess.releaseConnection(conn);
        }
    }
    
    private void executeQuery(Context context, Connection conn) throws GENEException {
        // Only the two keys are set before loading; the other five values are read back from this
        // record afterwards.
        LimitTemplateRecord info = new LimitTemplateRecord();
        // Both keys are cast to String, so a non-String context entry fails with
        // ClassCastException before the DAO is reached.
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setTemplateNo((String)context.getDataValue(templateField));
        CstLimitDao.loadTemplate(conn, info);
        String templateName = info.getTemplateName();
        String scope = info.getScope();
        String currencyType = info.getCurrencyType();
        String singleLimit = info.getSingleLimit();
        String daySumLimit = info.getDaySumLimit();
        // Skipped for any output name left unset, so a configuration can request only some of the
        // five values.
        trySetContextValue(context, templateNameField, templateName);
        trySetContextValue(context, scopeField, scope);
        trySetContextValue(context, currencyTypeField, currencyType);
        trySetContextValue(context, singleLimitField, singleLimit);
        trySetContextValue(context, daySumLimitField, daySumLimit);
    }

    /**
     * The two limit amounts, the key and the scope are passed; the scope only picks the limit
     * tables updateLimits brings in line.
     * Template name, scope and currency are not written to the template row.
     */
    private void executeUpdate(Context context, Connection conn)  throws GENEException {
        LimitTemplateRecord info = new LimitTemplateRecord();
        info.setSingleLimit((String)context.getDataValue(singleLimitField));
        info.setDaySumLimit((String)context.getDataValue(daySumLimitField));
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setTemplateNo((String)context.getDataValue(templateField));
        info.setScope((String)context.getDataValue(scopeField));
        CstLimitDao.updateLimits(conn, info);
    }

    private void executeInsert(Context context, Connection conn)  throws GENEException {
        // All seven configured fields are read, and unlike the query's output side there is no
        // skip for an unset field name; each name goes to getDataValue as configured.
        LimitTemplateRecord info = new LimitTemplateRecord();
        String bankId = (String)context.getDataValue(bankIdField);
        String templateNo = (String)context.getDataValue(templateField);
        String templateName = (String)context.getDataValue(templateNameField);
        String scope = (String)context.getDataValue(scopeField);
        String currencyType = (String)context.getDataValue(currencyTypeField);
        String singleLimit = (String)context.getDataValue(singleLimitField);
        String daySumLimit = (String)context.getDataValue(daySumLimitField);
        info.setBankId(bankId);
        info.setTemplateNo(templateNo);
        info.setTemplateName(templateName);
        info.setScope(scope);
        info.setCurrencyType(currencyType);
        info.setSingleLimit(singleLimit);
        info.setDaySumLimit(daySumLimit);
        // Values reach the DAO exactly as read from the context, with no check of the limit
        // amounts here.
        CstLimitDao.insertTemplate(conn, info);
    }

    /**
     * Same guard as in the customer action: a null or empty key skips the write, and a null value
     * under a valid key is still stored.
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

    public String getBankIdField()
    {
        return bankIdField;
    }

    public void setBankIdField(String bankIdField)
    {
        this.bankIdField = bankIdField;
    }

    public String getTemplateField()
    {
        return templateField;
    }

    public void setTemplateField(String templateField)
    {
        this.templateField = templateField;
    }

    public String getTemplateNameField()
    {
        return templateNameField;
    }

    public void setTemplateNameField(String templateNameField)
    {
        this.templateNameField = templateNameField;
    }

    public String getScopeField()
    {
        return scopeField;
    }

    public void setScopeField(String scopeField)
    {
        this.scopeField = scopeField;
    }

    public String getCurrencyTypeField()
    {
        return currencyTypeField;
    }

    public void setCurrencyTypeField(String currencyTypeField)
    {
        this.currencyTypeField = currencyTypeField;
    }

    public String getSingleLimitField()
    {
        return singleLimitField;
    }

    public void setSingleLimitField(String singleLimitField)
    {
        this.singleLimitField = singleLimitField;
    }

    public String getDaySumLimitField()
    {
        return daySumLimitField;
    }

    public void setDaySumLimitField(String daySumLimitField)
    {
        this.daySumLimitField = daySumLimitField;
    }


}
