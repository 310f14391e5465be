/*
 * Builds random strings from one SecureRandom shared by all calls.
 */
package com.aldarex.life.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RadomUtil {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom RANDOM = new SecureRandom();

	private RadomUtil() {
	}

	/**
	 * 生成length位由数字和字母组成的随机字符串
	 */
	public static String generateString(int length) {
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 in CHARS; a length of 0 gives an empty
			// string.
			result.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return result.toString();
	}
}
