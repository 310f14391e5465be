package com.aldarex.life.sujrb.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing for sign_method md5: the parameters sorted by name, each name followed by its
 * value (empty values left out), wrapped in the secret at both ends, MD5 over the UTF-8 bytes as
 * upper-case hex.
 */
public class SignUtils {

	public static String signTopRequest(Map<String, String> params, String secret) {
		StringBuilder query = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getKey() != null && e.getValue() != null && e.getValue().length() > 0) {
				query.append(e.getKey()).append(e.getValue());
			}
		}
		query.append(secret);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(query.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder sign = new StringBuilder();
			for (byte b : md5) {
				sign.append(String.format("%02X", b & 0xff));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
