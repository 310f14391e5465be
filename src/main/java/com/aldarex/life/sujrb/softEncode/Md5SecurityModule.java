/*
 * Turns passwords into a one-way hex digest. The two-argument digest joins a fixed prefix, the
 * login number, the password and a fixed seed, and then hashes that with the one-argument digest.
 * That method feeds MD5 the input followed by two fixed strings, all as ISO-8859-1 bytes, and
 * hex-encodes the result. Any error yields null instead of an exception.
 */
package com.aldarex.life.sujrb.softEncode;

import com.aldarex.life.sujrb.util.CsiiUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5SecurityModule
{
    private final static String PWD_SEED_PER = "_UIBSForEnterpriseDigest200805131104";

    /**
     * 对原始密码进行不可逆算法计算，使系统里的密码以不可逆格式存放，只能通过输入原密码进行转换后比较，无法进行逆算法。
     * 
     * @param branchno 登录编号
     * @param aClearTextPwd 明文密码
     * @return String 不可逆算法计算后的密文密码
     */
    public static final String digest(String branchno, String aClearTextPwd)
    {
        StringBuffer tempPwd = new StringBuffer();
        // Changing any piece or its order changes every digest, so stored passwords would no
        // longer match.
        tempPwd.append("9999/").append(branchno)
            .append(aClearTextPwd).append(PWD_SEED_PER);
        return digest(tempPwd.toString());
    }

    /**
     * 此处是MD5算法的实现，计算输入字符串的消息摘要并以十六进制字符串返回。
     * 
     * @param input
     *            将要计算的字符串。
     * @return String 返回计算后对应的密文，出错时返回null
     */
    public static final String digest(String input)
    {

        String SALT = "some random value JKLMNOP_!#";

        MessageDigest msgDigest = null;

        String hashValue = null;

        try
        {
            msgDigest = MessageDigest.getInstance("MD5");
            // Fixed ISO-8859-1 bytes keep the digest independent of the platform default charset.
            msgDigest.update(input.getBytes("8859_1"));
            msgDigest.update(SALT.getBytes("8859_1"));
            msgDigest.update("Copyright Example Software Co.".getBytes("8859_1"));
            byte[] rawByte = msgDigest.digest();
            hashValue = CsiiUtils.bytes2HexStr(rawByte);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            hashValue = null;
        }
        catch (Exception ex)
        {
            // Callers receive null on failure and must check for it before comparing.
            hashValue = null;
        }
        return hashValue;
    }

    public static void main(String[] args)
    {
        String user = "9999/test";
        String pwd = "111111";
        String PWD_SEED_PER = "_UIBSForEnterpriseDigest200805131104";
        
        // Prints the same value as digest("test", "111111"), since the concatenation reproduces
        // the prefix, login number, password and seed.
        System.out.println(Md5SecurityModule.digest(user + pwd + PWD_SEED_PER));
    }

}
