/*
 * Hashes an internet-banking password into text: its bytes pass through the SHA1 helper's init,
 * update and end calls, then the digest is Base64-encoded into a String.
 */
package com.aldarex.life.crypt;

import com.aldarex.util.crypt.Base64;
import com.aldarex.util.crypt.SHA1;

/**
 * 对数据进行加密处理
 *
 */
public class Encryptions {
    /**
     * 网银应用密码加密处理方法
     * @param s 需要加密的明文
     * @return 返回加密后的密文
     */
    public static String encIBankingPasswd(String s) {
        String encPwd = null;
        try {
            byte[] bytePwd = s.getBytes();
            SHA1 sha = new SHA1();
            sha.init();
            sha.update(bytePwd, bytePwd.length);
            byte[] shaPwd = sha.end();
            Base64 base64 = new Base64();
            byte[] byEncoded = base64.encode(shaPwd);
            // 转为base64后字符串
            encPwd = new String(byEncoded);

        } catch (Exception e) {
            // A null password or any failure in the helpers returns null instead of throwing.
            return null;
        }
        return encPwd;
    }
}
