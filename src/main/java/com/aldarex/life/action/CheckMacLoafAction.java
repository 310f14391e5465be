/*
 * Recomputes a MAC over data that LoafMacUtil gathers for the configured businessCodeField, and
 * compares it with the MAC that arrives as the last element of the same list. A mismatch, or any
 * other failure, ends in a TranFailException. The database connection is released in every case.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.LoafMacUtil;
import com.aldarex.life.util.MacUtil;

import java.sql.Connection;
import java.util.List;

/**
 * 提取数据生成摘要码，和传入的摘要码进行比较。
 *
 */
public class CheckMacLoafAction extends LifeJDBCAction {

    /**
     * 摘要ID。
     */
    private String businessCodeField;
    
    @Override
    public String execute(Context context) throws GENEException {
        Connection connection = null;
        
        if (businessCodeField == null || "".equals(businessCodeField)) {
            throw new TranFailException("EBLN0000", "没有配置摘要ID");
        }
        
        try {
            connection = LifeDBAccess.getConnection(context);
            // An empty list makes the get(size - 1) below throw IndexOutOfBoundsException, which
            // the catch wraps.
            List keyValues = LoafMacUtil.getMacColumnList(businessCodeField,
                    context, connection, "1");
            
            // 最后一项为传入的摘要码
            String originMac = (String) keyValues.get(keyValues.size() - 1);
            // The incoming MAC is removed so that makeMac sees only the data values.
            keyValues.remove(keyValues.size() - 1);
            String resultMac = MacUtil.makeMac(keyValues);
            
            if (!originMac.equals(resultMac)) {
                throw new TranFailException("EBLN0000", "摘要码不匹配");
            }
            
        } catch (Exception e) {
            // The mismatch exception thrown above is also caught here and rethrown wrapped in a
            // new TranFailException.
            e.printStackTrace();
            throw new TranFailException(e);
        } finally {
            LifeDBAccess.releaseConnection(connection);
        }
        
        return "0";
    }

    public String getBusinessCodeField() {
        return businessCodeField;
    }

    public void setBusinessCodeField(String businessCodeField) {
        this.businessCodeField = businessCodeField;
    }

}
