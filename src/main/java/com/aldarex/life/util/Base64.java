/*
 * Static wrappers around java.util.Base64: the basic encoder for output and the MIME decoder for
 * input.
 */
package com.aldarex.life.util;

/**
 * Base64编解码(标准字母表，不换行；解码时忽略换行等非Base64字符)
 */
public class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Malformed input throws IllegalArgumentException from java.util.Base64.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decodeToByte(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
