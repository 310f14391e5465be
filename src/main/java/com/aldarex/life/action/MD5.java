/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest out as hex.
 */
package com.aldarex.life.action;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 字符串(UTF-8)的MD5摘要，32位小写十六进制，与XMLViewRequestController.getMD5的结果格式相同
	 */
	public static String GetMD5Code(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Writes the high nibble and then the low nibble, each as one lower-case digit, so
				// every byte gives exactly two characters; byte 0x0a yields "0a" and keeps its
				// leading zero.
				result.append(Character.forDigit((digest[i] >>> 4) & 0xf, 16));
				result.append(Character.forDigit(digest[i] & 0xf, 16));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
