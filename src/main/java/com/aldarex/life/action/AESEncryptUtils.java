/*
 * Wraps AESCrypto for callers that want unchecked errors: each GeneralSecurityException becomes an
 * IllegalArgumentException that keeps the cause.
 */
package com.aldarex.life.action;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.security.crypto.AESCrypto;

import java.security.GeneralSecurityException;

/**
 * AES加解密，算法同AESCrypto；密钥或密文无效时抛出IllegalArgumentException
 */
public class AESEncryptUtils {

	/** 页面密码加密所用密钥在BankSettings中的名称 */
	private static final String SETTINGS_AES_KEY = "aesKey";

	private AESEncryptUtils() {
	}

	public static String aesEncrypt(String content, String key) {
		try {
			// The argument order differs here, because AESCrypto.encrypt takes the key first.
			return AESCrypto.encrypt(key, content);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("AES加密失败", e);
		}
	}

	public static String aesDecrypt(String content, String key) {
		try {
			// Unlike encrypt, decryption first turns the key string into a key spec with
			// getAESKeySpecFromString.
			return AESCrypto.decrypt(AESCrypto.getAESKeySpecFromString(key), content);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("AES解密失败", e);
		}
	}

	/**
	 * 用BankSettings中aesKey配置的密钥解密
	 */
	public static String aesDecrypt(String content) {
		String key = LifeStandard.getBankSettingsValue(SETTINGS_AES_KEY);
		// A missing or empty setting fails here, before any decryption is tried.
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("BankSettings未配置" + SETTINGS_AES_KEY);
		}
		return aesDecrypt(content, key);
	}
}
