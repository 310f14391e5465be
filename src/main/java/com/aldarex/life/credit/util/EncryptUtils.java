/*
 * The AES/ECB/PKCS5Padding counterpart of DESutils, using GBK for both text and key and Base64 for
 * the ciphertext. RequestUtil calls it with CommonCont.secretKey on outgoing data and on the POST
 * reply.
 */
package com.aldarex.life.credit.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptUtils {
	private static final String AESTYPE = "AES/ECB/PKCS5Padding";

	public static String encrypt(String content, String key){
		
		// Empty content returns an empty string, so the key is never used for it.
		if (content.length() <= 0)
			return "";
		byte[] encrypt = null;
		try {
			Key rekey = generateKey(key);
			Cipher cipher = Cipher.getInstance(AESTYPE);
			cipher.init(Cipher.ENCRYPT_MODE, rekey);
			encrypt = cipher.doFinal(content.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(Base64.encodeBase64(encrypt));
	}

	public static String decrypt(String content, String key) {
		if (content.length() <= 0)
			return "";
		String str = "";
		try {
			Key rekey = generateKey(key);
			Cipher cipher = Cipher.getInstance(AESTYPE);
			cipher.init(Cipher.DECRYPT_MODE, rekey);
			byte[] decrypt = cipher.doFinal(Base64.decodeBase64(content.getBytes()));
			// Must use the same GBK charset as encrypt. trim also removes whitespace that was at
			// the edges of the original text.
			str = new String(decrypt, "GBK").trim();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to decrypt content", e);
		}
		return str;
	}

	private static Key generateKey(String key) throws Exception {
		// AES accepts keys of 16, 24 or 32 bytes. In GBK an ASCII character is one byte, so a
		// 16-character ASCII key gives AES-128.
		return new SecretKeySpec(key.getBytes("GBK"), "AES");
	}

	/**
	 * Encrypts a sample string with a sample key and prints the Base64 result.
	 */
	public static void main(String[] args) {

//		AES加密
		String str = "00000000-0";
		String key = "YOUR_SECRET_KEY_";

		String destEn = encrypt(str,key);
		System.out.println(destEn);
	}

}
