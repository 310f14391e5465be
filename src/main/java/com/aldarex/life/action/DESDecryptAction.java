/*
 * Decrypts a hex-encoded context field with a DES key that is looked up by key type in the
 * SECRET_KEY table. The class also offers static helpers for encryption and decryption through
 * DESEntry. execute validates keyType, calls getKey and then decrypt, and writes the plaintext to
 * the desText field. The helpers take the key as a hex string and convert it with
 * DESEntry.hexStr2ByteArr. They work through 3000-byte buffers and use only the byte count that
 * DESEntry returns.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.security.crypto.DESEntry;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 解密数据库字段
 *
 */
public class DESDecryptAction extends LifeAction {
    
    /**
     * Value matched against KEY_TYPE in SECRET_KEY; it must be non-empty.
     */
    private String keyType;
    
    /**
     * Context key of the hex-encoded ciphertext.
     */
    private String valueText;
    
    /**
     * Context key that receives the decrypted text.
     */
    private String desText;

    private final static String SQL_SECRET_KEY ="SELECT KEY_VALUE FROM SECRET_KEY WHERE KEY_TYPE = ?";
    
    public String execute(Context context) throws GENEException {
    	try{
	        if (keyType == null || "".equals(keyType)) {
	        	throw new GENEException("IM05001", "未设置密钥类型!");
	        }
	        // getKey returns null when no row matches, and that case is reported as a missing key
	        // rather than as a decryption failure.
	        String key = getKey(keyType);
	        if (key == null) {
	        	throw new GENEException("IM05002", "未找到密钥!");
	        }
	        String value = (String)context.getDataValue(valueText);
	        // A null value passes through decrypt as null and is stored as null.
	        context.setDataValue(desText, decrypt(key, value));
	        
	        return "0";
    	}catch(GENEException e){
    		// GENEExceptions, including the two thrown above, keep their code and message; any
    		// other exception is printed and replaced by IM05002.
    		throw e;
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new GENEException("IM05002", "DES解密失败!");
    	}
    }

    /**
     * 
     *@param key
     *@param srcStr
     *@return
     */
    public static String encrypt(String key, String srcStr) {
        // Returns null if either argument is null. The string is turned into bytes with the
        // platform default charset.
        if( key ==null || srcStr== null) return null;
        
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        byte[] cipherDigestByte =new byte[3000];
        byte[] digestByte=new byte[3000];       
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        byte[] srcStrByte=srcStr.getBytes();
        // chrCount is the number of output bytes DESEntry wrote, and only those bytes are
        // hex-encoded into the result.
        chrCount=desEntry.ENCRYPT(cipherDigestByte,srcStrByte,digestByte,srcStrByte.length);
        String digestHexStr="";
        for (int i=0;i<chrCount;i++){
            digestHexStr += DESEntry.byteHEX(digestByte[i]);
        }            
        return  digestHexStr;
    }    

    /**
     * 
     *@param key
     *@param srcStrByte
     *@return
     */
    public static String encrypt(String key, byte[] srcStrByte) {
        // Works like the String overload, but encrypts the given bytes directly.
        if( key ==null || srcStrByte== null) return null;
        
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        byte[] cipherDigestByte =new byte[3000];
        byte[] digestByte=new byte[3000];       
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        chrCount=desEntry.ENCRYPT(cipherDigestByte,srcStrByte,digestByte,srcStrByte.length);
        String digestHexStr="";
        for (int i=0;i<chrCount;i++){
            digestHexStr += DESEntry.byteHEX(digestByte[i]);
        }            
        return  digestHexStr;
    } 

    /**
     * 返回加密后的byte
     *@param key
     *@param srcByte
     *@return
     */
    public static byte[] getEncryptByte(String key, byte[] srcByte) {
        
        // Unlike the other helpers this one has no null check; the output is copied into an array
        // of exactly chrCount bytes.
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        byte[] cipherDigestByte =new byte[3000];
        byte[] digestByte=new byte[3000];
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        chrCount=desEntry.ENCRYPT(cipherDigestByte,srcByte,digestByte,srcByte.length);
        byte[] destByte = new byte[chrCount];
        for (int i=0;i<chrCount;i++){
            destByte[i] = digestByte[i];
        }     
        return  destByte;
    }     
    
    
    /**
     * 
     *@param key
     *@param src
     *@return
     */
    public static String decrypt(String key, String src) {
        if( key ==null || src== null) return null;
        
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        byte[] cipherDigestByte =new byte[3000];
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        // src is hex text, so it is decoded to bytes before decryption.
        byte[] srcByte=DESEntry.hexStr2ByteArr(src);
        byte[] destByte=new byte[3000];
        chrCount=desEntry.DECRYPT(cipherDigestByte,destByte,srcByte,srcByte.length);
        // The plaintext bytes are turned into a String with the platform default charset.
        return new String(destByte, 0, chrCount);
    } 
    
    
    /**
     * 解密主密钥
     *@param key
     *@param src
     *@return
     */
    public static String decryptKey(String key, String src) {
        if( key ==null || src== null) return null;
        
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        String digestHexStr="";
        byte[] cipherDigestByte =new byte[3000];
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        byte[] srcByte=DESEntry.hexStr2ByteArr(src);
        byte[] destByte=new byte[3000];
        chrCount=desEntry.DECRYPT(cipherDigestByte,destByte,srcByte,srcByte.length);
        for (int i=0;i<chrCount;i++){
            digestHexStr += DESEntry.byteHEX(destByte[i]);
        } 
        // Unlike decrypt, the result stays hex-encoded and is cut to at most its first 16
        // characters.
        if(digestHexStr.length() >16){
            digestHexStr = digestHexStr.substring(0,16);
        } 
        return digestHexStr;
    } 


    /**
     * 根据密钥解密
     *@param key
     *@param src
     *@return
     */
    public static String decrypt(String key, byte[] src) {
        if( key ==null || src== null) return null;
        
        int chrCount=0;
        DESEntry desEntry =new DESEntry();
        byte[] cipherDigestByte =new byte[3000];
        cipherDigestByte=DESEntry.hexStr2ByteArr(key);
        // Takes raw ciphertext bytes, so no hex decoding is done here.
        byte[] srcByte=src;
        byte[] destByte=new byte[3000];
        chrCount=desEntry.DECRYPT(cipherDigestByte,destByte,srcByte,srcByte.length);

        return new String(destByte, 0, chrCount);
    }    
    
    /**
     * 
     *@param keyType
     *@return
     */
    public static String getKey(String keyType) throws GENEException {
        
        Connection connection = null;
        try{
            // Gets a connection without a context and releases it in finally, even on failure.
            connection =LifeDBAccess.getConnection();
            List paramList = new ArrayList();
            List keyList = new ArrayList();
            paramList.add(keyType);
            keyList = LifeDBAccess.queryMultipleResult(
                    connection, SQL_SECRET_KEY, paramList, 1);
            // keyList holds one List of column values per row; only the first column of the first
            // row is used, and no rows give null.
            if(keyList.size() <=0) return null;
            
            List keyColoumList = (List)keyList.get(0);
            return  (String)keyColoumList.get(0);
        } catch(Exception e){
            e.printStackTrace();
            // Any database error is reported with the same IM05002 code used for decryption
            // failures.
            throw new GENEException("IM05002", "DES解密失败!");
        } finally {
            LifeDBAccess.releaseConnection(connection);
        }
    }
    
    /**
     * @return Returns the desText.
     */
    public String getDesText() {
        return desText;
    }
    
    /**
     * @param desText The desText to set.
     */
    public void setDesText(String desText) {
        this.desText = desText;
    }
    
    
    /**
     * @return Returns the keyType.
     */
    public String getKeyType() {
        return keyType;
    }
    
    /**
     * @param keyType The keyType to set.
     */
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
    
    /**
     * @return Returns the valueText.
     */
    public String getValueText() {
        return valueText;
    }
    
    /**
     * @param valueText The valueText to set.
     */
    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    
    public static void main(String[] args) {
        
    }
}
