/*
 * Wraps the JDK AES cipher. A string key becomes a SecretKeySpec, encrypt produces Base64 text,
 * decrypt reverses it, and decryptForJS decrypts without removing padding. A new Cipher is
 * obtained on every call, so no cipher state is shared between calls.
 */
package com.aldarex.life.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：密钥为字符串的UTF-8字节(16、24或32字节)，ECB模式，明文为UTF-8，密文为Base64文本
 */
public class AESCrypto {

	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	private AESCrypto() {
	}

	public static SecretKeySpec getAESKeySpecFromString(String key) {
		// The key's UTF-8 byte length sets the AES size. Any length other than 16, 24 or 32 fails
		// later in Cipher.init with an InvalidKeyException, and non-ASCII characters count several
		// bytes each.
		return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
	}

	public static String encrypt(SecretKeySpec key, String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(SecretKeySpec key, String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	public static String encrypt(String key, String text) throws GeneralSecurityException {
		return encrypt(getAESKeySpecFromString(key), text);
	}

	/**
	 * 解密页面脚本加密的密文：脚本端可能用零填充或PKCS7填充，这里不去填充，
	 * 结尾的填充字节(均不大于空格)由调用方trim()去掉
	 */
	public static String decryptForJS(String key, String text) throws GeneralSecurityException {
		// Without padding, the decoded ciphertext must be a whole number of 16-byte blocks;
		// otherwise doFinal throws IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, getAESKeySpecFromString(key));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
