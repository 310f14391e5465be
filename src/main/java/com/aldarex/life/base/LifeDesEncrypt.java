/*
 * Round-trips text through DESEntry: encrypt turns UTF-8 text into hex ciphertext, and decrypt
 * turns the bytes of hex ciphertext back into plain bytes.
 */
package com.aldarex.life.base;

import com.aldarex.life.security.crypto.DESEntry;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 用字符串密钥(取UTF-8字节的前8字节)做DES加解密，密文为大写十六进制文本；算法见DESEntry
 */
public class LifeDesEncrypt {

	private LifeDesEncrypt() {
	}

	/**
	 * 加密UTF-8明文，返回十六进制密文
	 */
	public static String encrypt(String key, String text) {
		byte[] clear = text.getBytes(StandardCharsets.UTF_8);
		// The eight spare bytes leave room for cipher output up to 8 bytes longer than the input.
		byte[] cipher = new byte[clear.length + 8];
		int length = new DESEntry().ENCRYPT(key.getBytes(StandardCharsets.UTF_8), clear, cipher, clear.length);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++) {
			result.append(DESEntry.byteHEX(cipher[i]));
		}
		return result.toString();
	}

	/**
	 * 解密十六进制密文文本的字节，返回明文字节
	 */
	public static byte[] decrypt(String key, byte[] data) {
		// The input bytes are read as ASCII hex text, not as raw ciphertext.
		byte[] cipher = DESEntry.hexStr2ByteArr(new String(data, StandardCharsets.US_ASCII));
		byte[] clear = new byte[cipher.length];
		int length = new DESEntry().DECRYPT(key.getBytes(StandardCharsets.UTF_8), clear, cipher, cipher.length);
		// Trims the buffer to the length that DECRYPT returns, which drops the unused trailing
		// bytes.
		return Arrays.copyOf(clear, length);
	}
}
