/*
 * Reads, updates or creates per-user channel limit settings through CbLimitUserProcessor, choosing
 * the operation from actionType. Every property ending in Field holds the name of a context data
 * item, not a value. The action reads the key items (type, bank id, channel, currency, customer
 * number, user id) from the context. It builds a UserLimitRecord from them and passes it to the
 * processor on one connection taken from LifeDBAccess. A query copies the four limit values from
 * the record back into the context items named by the limit fields, while an update reads them
 * from those items.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.CbLimitUserProcessor;
import com.aldarex.life.platform.limit.UserLimitRecord;

import java.sql.Connection;

/**
 * ActionType为
 *      I：登记一条用户限额配置信息
 *      U：更新用户限额配置信息
 *      Q：查询用户限额配置信息
 */
public class CbLimitUserProcessAction extends LifeJDBCAction {
    // 执行的操作
    private String actionType;

    // 用户的渠道限额类型
    private String typeField;
    // 用户开户机构码
    private String bankIdField;
    // 用户的渠道
    private String channelField;
    // 用户对应的币种
    private String currencyTypeField;
    // 用户客户号
    private String cstNoField;
    // 用户号
    private String userIdField;
    // 单笔限额
    private String singleLimitField;
    // 单笔限额状态
    private String singleLimitSttField;
    // 日累计限额
    private String daySumLimitField;
    // 日累计限额状态
    private String daySumLimitSttField;

    /**
     * Returns "0" whenever no exception escapes. TranFailException and any other GENEException
     * from the three branches reach the caller after the connection is released.
     */
    public String execute(Context context) throws GENEException {
        Connection connection = LifeDBAccess.getConnection(context);
        try {
            if("Q".equals(actionType)) {
                this.executeQuery(context, connection);
            } else if("U".equals(actionType)) {
                this.executeUpdate(context, connection);
            } else if("I".equals(actionType)) {
                this.executeInsert(context, connection);
            }
        } catch (TranFailException e) {
            throw e;
        } finally {
            // Runs on success and on failure, so the connection obtained on entry is given back
            // exactly once.
            LifeDBAccess.releaseConnection(connection);
        }
        return "0";
    }

    /**
     * Looks up one user's limits by the six key values. After loadUserLimit the four limit values
     * are read from the same record, so whatever the processor leaves there, null included, is
     * what reaches the context.
     */
    private void executeQuery(Context context, Connection connection) throws GENEException {
        UserLimitRecord info = new UserLimitRecord();
        info.setType((String)context.getDataValue(typeField));
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setChannel((String)context.getDataValue(channelField));
        info.setCurrencyType((String)context.getDataValue(currencyTypeField));
        info.setCstNo((String)context.getDataValue(cstNoField));
        info.setUserId((String)context.getDataValue(userIdField));
        CbLimitUserProcessor.loadUserLimit(connection, info);
        String singleLimit = info.getSingleLimit();
        String singleLimitStt = info.getSingleLimitStt();
        String daySumLimit = info.getDaySumLimit();
        String daySumLimitStt = info.getDaySumLimitStt();
        // Output names may be left unset. For example, with only singleLimitField configured, just
        // the single-transaction limit is written and the other three values are dropped.
        this.trySetContextValue(context, singleLimitField, singleLimit);
        this.trySetContextValue(context, singleLimitSttField, singleLimitStt);
        this.trySetContextValue(context, daySumLimitField, daySumLimit);
        this.trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
    }

    /**
     * Unlike the query, this reads all ten items, including the two limits and their statuses, and
     * passes them in one record to applyUserLimit.
     */
    private void executeUpdate(Context context, Connection connection) throws GENEException {
        UserLimitRecord info = new UserLimitRecord();
        info.setType((String)context.getDataValue(typeField));
        info.setBankId((String)context.getDataValue(bankIdField));
        info.setChannel((String)context.getDataValue(channelField));
        info.setCurrencyType((String)context.getDataValue(currencyTypeField));
        info.setCstNo((String)context.getDataValue(cstNoField));
        info.setUserId((String)context.getDataValue(userIdField));
        info.setSingleLimit((String)context.getDataValue(singleLimitField));
        info.setSingleLimitStt((String)context.getDataValue(singleLimitSttField));
        info.setDaySumLimit((String)context.getDataValue(daySumLimitField));
        info.setDaySumLimitStt((String)context.getDataValue(daySumLimitSttField));
        CbLimitUserProcessor.applyUserLimit(connection, info);
    }

    /**
     * Creation reads only the bank id, customer number and user id. Type, channel, currency and
     * the limit fields are not read here, so what is created is decided by insertCstLimits from
     * these three values alone.
     */
    private void executeInsert(Context context, Connection connection) throws GENEException {
        String bankId = (String)context.getDataValue(bankIdField);
        String cstNo = (String)context.getDataValue(cstNoField);
        String userId = (String)context.getDataValue(userIdField);
        CbLimitUserProcessor.insertCstLimits(connection, bankId, cstNo, userId);
    }

    private void trySetContextValue(Context context, String fieldName, String value) throws GENEException {
        // Null and empty names are both treated as not configured and skipped, so setDataValue is
        // never called from here with a blank name.
        if (fieldName == null || "".equals(fieldName)) {
            return;
        }
        context.setDataValue(fieldName, value);
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getTypeField() {
        return typeField;
    }

    public void setTypeField(String typeField) {
        this.typeField = typeField;
    }

    public String getBankIdField() {
        return bankIdField;
    }

    public void setBankIdField(String bankIdField) {
        this.bankIdField = bankIdField;
    }

    public String getChannelField() {
        return channelField;
    }

    public void setChannelField(String channelField) {
        this.channelField = channelField;
    }

    public String getCurrencyTypeField() {
        return currencyTypeField;
    }

    public void setCurrencyTypeField(String currencyTypeField) {
        this.currencyTypeField = currencyTypeField;
    }

    public String getCstNoField() {
        return cstNoField;
    }

    public void setCstNoField(String cstNoField) {
        this.cstNoField = cstNoField;
    }

    public String getUserIdField() {
        return userIdField;
    }

    public void setUserIdField(String userIdField) {
        this.userIdField = userIdField;
    }

    public String getSingleLimitField() {
        return singleLimitField;
    }

    public void setSingleLimitField(String singleLimitField) {
        this.singleLimitField = singleLimitField;
    }

    public String getSingleLimitSttField() {
        return singleLimitSttField;
    }

    public void setSingleLimitSttField(String singleLimitSttField) {
        this.singleLimitSttField = singleLimitSttField;
    }

    public String getDaySumLimitField() {
        return daySumLimitField;
    }

    public void setDaySumLimitField(String daySumLimitField) {
        this.daySumLimitField = daySumLimitField;
    }

    public String getDaySumLimitSttField() {
        return daySumLimitSttField;
    }

    public void setDaySumLimitSttField(String daySumLimitSttField) {
        this.daySumLimitSttField = daySumLimitSttField;
    }
}
