/*
 * Computes the SHA-256 hash of a string and returns it as hex text.
 */
package com.aldarex.life.credit.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of a UTF-8 string as 64 lower-case hex characters.
 */
public class Sha256Util {

	public static String getSHA256(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// %02x pads each byte to two digits and b & 0xff avoids a sign-extended value, so
				// the result always has 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
