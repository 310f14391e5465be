/* Stand-in for the GENE framework (com.aldarex.gene): makes the random codes of the verification images. */
package com.aldarex.gene.web.dynpassword;

import java.security.SecureRandom;

public class DynamicPasswordBean {

	private static final SecureRandom RANDOM = new SecureRandom();

	public DynamicPasswordBean() {
	}

	/** A code of the given length, each character drawn from chars. */
	public String generateCertifyPin(int length, String chars) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
