package com.aldarex.life.sujrb.util;

/**
 * Byte helpers of the soft-encryption modules.
 */
public class CsiiUtils {

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String bytes2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
