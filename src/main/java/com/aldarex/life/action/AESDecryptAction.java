/*
 * Decrypts a ciphertext held in the context with AES through AESCrypto.decryptForJS, using a key
 * string also read from the context, and writes the trimmed plaintext back. keyValue and
 * encryptValue name the context data read as key and ciphertext, and decryptValue names the output
 * field.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.security.crypto.AESCrypto;

/**
 * AES解密
 */
public class AESDecryptAction extends LifeAction {
    
    private String	keyValue;	// 密钥
    private String	encryptValue;	// 密文
    private String	decryptValue;	// 明文
    
    public String getKeyValue() {
        return keyValue;
    }
    
    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
    
    public String getEncryptValue() {
        return encryptValue;
    }
    
    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }
    
    public String getDecryptValue() {
        return decryptValue;
    }
    
    public void setDecryptValue(String decryptValue) {
        this.decryptValue = decryptValue;
    }
    
    @Override
    public String execute(Context context) throws GENEException {
        try {
            String key = (String) context.getDataValue(keyValue);
            String encryptStr = (String) context.getDataValue(encryptValue);
            String decrypt = AESCrypto.decryptForJS(key, encryptStr);
            context.setDataValue(decryptValue, decrypt.trim());
            return "0";
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new TranFailException("EB00053", "密码校验失败!");
        }
    }
    
}
