/*
 * Decrypts a context value with an AES key looked up by type in the SECRET_KEY table and writes
 * the plaintext to another context field. keyType is a configured literal, while valueText and
 * desText are context data names for input and output. getKey opens its own connection, runs one
 * parameterised query and returns the first column of the first row, or null when no row matches.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.security.crypto.AESCrypto;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * #AES密文解密
 * 按密钥类型查询密钥，通过密钥解密
 */
public class AESDecryptQueryKeyAction extends LifeAction{
    
    private String	keyType;
    private String	valueText;
    private String	desText;
    
    private static final String SQL_SECRET_KEY = "SELECT KEY_VALUE FROM SECRET_KEY WHERE KEY_TYPE = ?";
    
    @Override
    public String execute(Context context) throws GENEException {
        try {
            // Missing configuration is thrown as IM05001, and the first catch below rethrows it
            // unchanged instead of turning it into the generic decryption failure.
            if (keyType == null || "".equals(keyType)) {
                throw new GENEException("IM05001", "未设置密钥类型!");
            }
            String key = getKey(keyType);
            String value = (String) context.getDataValue(valueText);
            
            // The key string from the table is turned into a key spec before decryption.
            String deStr = AESCrypto.decrypt(AESCrypto.getAESKeySpecFromString(key),
                    value);
            context.setDataValue(desText, deStr);
            return "0";
        }
        catch (GENEException e) {
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GENEException("IM05002", "DES解密失败!");
        }
    }
    
    public static String getKey(String keyType) throws GENEException {
        Connection connection = null;
        try {
            connection = LifeDBAccess.getConnection();
            List inputList = new ArrayList();
            List failRepeatBeans = new ArrayList();
            inputList.add(keyType);
            // Rows come back as Lists of column values, so the first element of the first row is
            // the KEY_VALUE column.
            List resultList = LifeDBAccess.queryMultipleResult(connection,
                    SQL_SECRET_KEY, inputList, 1);
            int resultSize = resultList.size();
            
            if (resultSize <= 0)
                return null;
            
            List list = (List) resultList.get(0);
            
            return (String) list.get(0);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GENEException("IM05002", "查询密钥失败!");
        }
        finally {
            // The connection is released on every path, including the early null return and a
            // failed getConnection, where it is still null.
            LifeDBAccess.releaseConnection(connection);
        }
    }
    
    public String getDesText() {
        return desText;
    }
    
    public void setDesText(String desText) {
        this.desText = desText;
    }
    
    public String getKeyType() {
        return keyType;
    }
    
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
    
    public String getValueText() {
        return valueText;
    }
    
    public void setValueText(String valueText) {
        this.valueText = valueText;
    }
    
    public static void main(String[] args) {
        
    }
    
}
