/*
 * Decrypts a password read from the context with AESEncryptUtils, hashes the plain text with SHA
 * and writes the hex digest back to the context. execute reads the input from the field named in
 * password, passes it through decrypt and stores the result in the field named in passwordNew. Any
 * failure becomes a TranFailException with code EB00051.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * Description:加解密
 * </p>
 */
public class RSAEncryptAction extends LifeAction {

    /**
     * Holds the name of the context field that carries the encrypted password, not the password
     * itself.
     */
    private String password;
    private String passwordNew;

    /**
     * 交易入口
     */
    @Override
    public String execute(Context context) throws GENEException {
        try {
            // 编码密码提取
            String pswd = (String) context.getDataValue(password);
            // 解密后做SHA摘要
            StringBuffer passwordBuf = decrypt(pswd);
            context.setDataValue(passwordNew, passwordBuf.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new TranFailException("EB00051", "密码校验失败!");
        }

        return "0";
    }

    private StringBuffer decrypt(String password) throws NoSuchAlgorithmException {
        String pwd = AESEncryptUtils.aesDecrypt(password);
        MessageDigest sha = MessageDigest.getInstance("SHA");
        sha.update(pwd.getBytes());
        byte[] shaBytes = sha.digest();
        StringBuffer shares = new StringBuffer("");
        for (byte b : shaBytes) {
            // Java bytes are signed, so negative values are shifted into 0..255. Each value is
            // appended as hex without zero padding, so byte 0x0a adds "a" and byte 0xab adds "ab".
            int j = (b < 0) ? b + 256 : b;
            shares.append(Integer.toHexString(j));
        }
        return shares;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordNew() {
        return passwordNew;
    }

    public void setPasswordNew(String passwordNew) {
        this.passwordNew = passwordNew;
    }

}
