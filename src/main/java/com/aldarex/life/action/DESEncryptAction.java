/*
 * Encrypts and decrypts with DES through DESEntry, and acts as a GENE action that encrypts one
 * context value. execute checks keyType, looks up the key in the SECRET_KEY table through getKey,
 * and reads the context entry named by valueText. It encrypts that value with encrypt and stores
 * the result under the entry named by desText. The static helpers pass the key string through
 * DESEntry.hexStr2ByteArr, run ENCRYPT or DECRYPT into a 3000-byte work buffer, and keep only the
 * length that call reports. keyType, valueText and desText are set through the setters before
 * execute runs.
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

public class DESEncryptAction extends LifeAction {
	
	/**
	 * 描述：密钥的类型
	 */
	private String keyType;
	
	/**
	 * 描述：输入的字符串
	 */
	private String valueText;
	
	/**
	 * 描述：输出加密后字符串的属性value
	 */
	private String desText;

	/**
	 * 描述：查询密钥的SQL
	 */
	private static final String SQL_SECRET_KEY = "SELECT KEY_VALUE FROM SECRET_KEY WHERE KEY_TYPE = ?";
	
	/**
	 * 描述：在GENE中调用DES对字符串加密
	 * @param context		GENE的context
	 */
	public String execute(Context context) throws GENEException {
		// A GENEException thrown inside the try is rethrown unchanged, so its code (IM05001 or
		// IM05002) reaches the caller; any other exception, such as a failed cast of the context
		// value to String, becomes IM05002 with a generic message.
		try {
			//若未设置密钥类型，则返回错误信息
			if (this.keyType == null || "".equals(this.keyType)) {
				throw new GENEException("IM05001", "未设置密钥类型!");
			}
			String key = getKey(this.keyType);
			// getKey returns null when no row matches the type, and that case is reported here
			// instead of passing a null key on to encrypt.
			if (key == null) {
				throw new GENEException("IM05002", "未找到密钥!");
			}
			
			//对需要加密的字符串进行加密
			String value = (String) context.getDataValue(valueText);
			// If the context value is null, encrypt returns null and desText is set to null; "0"
			// is the only value returned on success.
			context.setDataValue(this.desText, encrypt(key, value));
			return "0";
		}catch (GENEException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new GENEException("IM05002", "DES加密失败!");
		}
	}

	/**
	 * 描述：加密函数。
	 * @param key	加密密钥
	 * @param clearText	待加密明文
	 * @return	加密后信息。
	 */
	public static String encrypt(String key,String clearText) {
		if (key == null || clearText == null) {
			return null;
		}
		DESEntry des = new DESEntry();
		int cipherLength;
		String digestBuf = "";
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = new byte[3000];
		byte clearbuf[] = clearText.getBytes();
		// ENCRYPT returns the number of cipher bytes it wrote; only that many bytes are turned
		// into text, each appended in order through byteHEX.
		cipherLength = des.ENCRYPT(keybuf,clearbuf,cipherbuf,clearbuf.length);
		for(int i = 0; i < cipherLength; i++) {
			digestBuf += DESEntry.byteHEX(cipherbuf[i]);
		}
		return digestBuf;
	}
	
	
	/**
	 * 描述：加密函数。
	 * @param key	加密密钥
	 * @param clearText	待加密明文
	 * @return	加密后信息。
	 */
	public static String encrypt(String key,byte[] clearText) {
		if (key == null || clearText == null) {
			return null;
		}
		DESEntry des = new DESEntry();
		int cipherLength;
		String digestBuf = "";
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = new byte[3000];
		byte clearbuf[] = clearText;
		// Same steps as the String overload, except the caller's bytes are encrypted as given,
		// with no getBytes conversion.
		cipherLength = des.ENCRYPT(keybuf,clearbuf,cipherbuf,clearbuf.length);
		for(int i = 0; i < cipherLength; i++) {
			digestBuf += DESEntry.byteHEX(cipherbuf[i]);
		}
		return digestBuf;
	}

	/**
	 * 描述：加密函数。
	 * @param key	加密密钥
	 * @param srcByte	待加密明文
	 * @return	加密后信息。
	 */
	public static byte[] getEncryptByte(String key,byte[] srcByte) {

		DESEntry des = new DESEntry();

		int cipherLength;
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = new byte[3000];
		// Returns raw cipher bytes: the work buffer is trimmed to the length ENCRYPT reports
		// instead of being rendered as text.
		cipherLength = des.ENCRYPT(keybuf,srcByte,cipherbuf,srcByte.length);
		byte[] destByte = new byte[cipherLength];
		for(int i = 0; i < cipherLength; i++) {
			destByte[i] = cipherbuf[i];
		}
		return destByte;
	}

	/**
	 * 描述：解密函数。
	 * @param key	解密密钥
	 * @param cipherText	待解密密文
	 * @return	解密后信息。
	 */
	public static String decrypt(String key,String cipherText) {
		if (key == null || cipherText == null) {
			return null;
		}
		DESEntry des = new DESEntry();
		int claerLength;
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = DESEntry.hexStr2ByteArr(cipherText);
		byte clearbuf[] = new byte[3000];
		// DECRYPT takes the output buffer before the input buffer, the reverse of ENCRYPT; the
		// count it returns bounds the String built from clearbuf, which uses the platform default
		// charset, as encrypt's getBytes does.
		claerLength = des.DECRYPT(keybuf,clearbuf,cipherbuf,cipherbuf.length);
		return new String(clearbuf,0,claerLength);
	}

	/**
	 * 描述：解密密钥。
	 * @param key	解密密钥
	 * @param keyText	待解密密钥
	 * @return	解密后信息。
	 */
	public static String decryptKey(String key,String keyText) {
		if (key == null || keyText == null) {
			return null;
		}
		DESEntry des = new DESEntry();
		int claerLength;
		String digestBuf = "";
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = DESEntry.hexStr2ByteArr(keyText);
		byte clearbuf[] = new byte[3000];
		// The decrypted key bytes are rendered through byteHEX, in the same form that encrypt
		// produces.
		claerLength = des.DECRYPT(keybuf,clearbuf,cipherbuf,cipherbuf.length);
		for(int i = 0; i < claerLength; i++) {
			digestBuf += DESEntry.byteHEX(clearbuf[i]);
		}
		
		// Only the first 16 characters are kept: for example, a 32-character result is cut to its
		// first 16, while a shorter one is returned whole.
		if(digestBuf.length()>16){
			digestBuf=digestBuf.substring(0,16);
		}
		return digestBuf;
	}

	/**
	 * 描述：解密函数。
	 * @param key	解密密钥
	 * @param cipherText	待解密密文
	 * @return	解密后信息。
	 */
	public static String decrypt(String key, byte[] cipherText) {
		if (key == null || cipherText == null) {
			return null;
		}
		DESEntry des = new DESEntry();
		int claerLength;
		byte keybuf[] = DESEntry.hexStr2ByteArr(key);
		byte cipherbuf[] = cipherText;
		byte clearbuf[] = new byte[3000];
		// Byte-array counterpart of decrypt(String, String): the cipher bytes are used directly
		// instead of being parsed from text.
		claerLength = des.DECRYPT(keybuf, clearbuf, cipherbuf, cipherbuf.length);
		return new String(clearbuf, 0, claerLength);
	}
	
	/**
	 * 描述：查询密钥
	 * @param type	密钥类型
	 * @return	密钥值
	 */
	public static String getKey(String type) throws GENEException {
		String key = null;
		Connection conn = null;
		try {
			// The connection is released in the finally block, whether the query succeeds or
			// fails.
			conn = LifeDBAccess.getConnection();
			
			//查询密钥
			List input = new ArrayList();
			List paraTypes = new ArrayList();
			input.add(type);
			// The type is the only bind parameter; only the first column of the first row is read,
			// so if several rows share a KEY_TYPE, the first row returned wins.
			List result = LifeDBAccess.queryMultipleResult(conn, SQL_SECRET_KEY, input, 1);
			if(result.size()>0){
				List row = (List) result.get(0);
				key = (String) row.get(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new GENEException("IM05002", "查询密钥失败!");
		}finally {
			LifeDBAccess.releaseConnection(conn);
		}
		return key;
	}
	
	public String getDesText() {
		return desText;
	}

	public void setDesText(String text) {
		desText = text;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String type) {
		keyType = type;
	}

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String text) {
		valueText = text;
	}

	/**
	 * Round-trip demo that encrypts a short string with a fixed key, decrypts it back and prints
	 * both.
	 */
	public static void main(String[] args) {
		String mingwen="44444";
		String key="0123456789ABCDEF";
		String miwen=DESEncryptAction.encrypt(key,mingwen);
		String mingwen2=DESEncryptAction.decrypt(key, miwen);
		System.out.println(miwen);
		System.out.println(mingwen2);
	}

}
