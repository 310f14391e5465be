package com.aldarex.life.credit.util;

/**
 * AES helper of the credit interface. Its callers only create it; the AES work itself
 * (AES/ECB/PKCS5Padding with the shared key) is done by EncryptUtils.
 */
public class AESutils {

	public AESutils() {
	}
}
