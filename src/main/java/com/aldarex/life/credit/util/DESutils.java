/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding. Text and key are handled as
 * UTF-8 and the ciphertext as Base64. Any failure is printed and rethrown as
 * IllegalStateException.
 */
package com.aldarex.life.credit.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DESutils {
	private static final String DESTYPE = "DES/ECB/PKCS5Padding";

	/**
	 * 加密
	 * @param content
	 * @param key
	 * @return
	 */
	public static String encrypt(String content, String key) {
		String result = "";
		try {
			Key rekey = generateKey(key);
			Cipher cipher = Cipher.getInstance(DESTYPE);
			cipher.init(Cipher.ENCRYPT_MODE, rekey);
			// The UTF-8 bytes are padded to a multiple of 8. For example, 10 bytes give 16 bytes
			// of ciphertext, which is 24 Base64 characters.
			byte[] encrypt = cipher.doFinal(content.getBytes("UTF-8"));
			result = new String(Base64.encodeBase64(encrypt));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Encryption failed", e);
		}
		return result;
	}

	/**
	 * 解密
	 * @param content
	 * @param key
	 * @return
	 */
	public static String decrypt(String content, String key) {
		// Empty content returns an empty string without using the key. Null content throws
		// NullPointerException here, outside the try.
		if (content.length() <= 0)
			return "";
		String str = "";

		try {
			Key rekey = generateKey(key);
			Cipher cipher = Cipher.getInstance(DESTYPE);
			cipher.init(Cipher.DECRYPT_MODE, rekey);
			byte[] decrypt = cipher.doFinal(Base64.decodeBase64(content.getBytes()));
			// trim also removes any leading or trailing whitespace that was part of the original
			// plaintext.
			str = new String(decrypt, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Decryption failed", e);
		}
		return str;
	}

	/**
	 * des加密类型 
	 * @param key 动态加密密匙
	 * @throws Exception
	 */
	private static Key generateKey(String key) throws Exception {
		// SecretKeySpec only wraps the UTF-8 bytes; whether their length suits DES is checked when
		// the cipher is initialised.
		return new SecretKeySpec(key.getBytes("UTF-8"), "DES");
	}
	

}
