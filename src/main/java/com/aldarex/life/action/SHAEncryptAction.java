/*
 * Hashes the value of one context field with SHACrypto.encryptSHA and stores the result in another
 * field, returning "0". decryptValue and encryptValue hold those field names, not the values
 * themselves.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.security.crypto.SHACrypto;

/**
 * <p>
 * Description:SHA的加密
 * </p>
 */
public class SHAEncryptAction extends LifeAction {

    private String decryptValue;

    private String encryptValue;

    @Override
    public String execute(Context context) throws GENEException {
        try {
            // 编码密码提取
            String pOrgStr = (String) context.getDataValue(decryptValue);
            // SHA加密
            String enStr = SHACrypto.encryptSHA(pOrgStr);

            // 返回密码
            context.setDataValue(encryptValue, enStr);

        }
        catch (Exception e) {
            // Any exception from the read, the hash or the write is printed and then turned into a
            // TranFailException with code EB00053.
            e.printStackTrace();
            throw new TranFailException("EB00053", "密码校验失败!");
        }
        return "0";
    }

    public String getDecryptValue() {
        return decryptValue;
    }

    public void setDecryptValue(String decryptValue) {
        this.decryptValue = decryptValue;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

}
