/*
 * Delegates to Encryptions.encIBankingPasswd, so any change there changes these digests too.
 */
package com.aldarex.life.security.crypto;

import com.aldarex.life.crypt.Encryptions;

/**
 * SHA密码摘要，与网银密码加密Encryptions.encIBankingPasswd相同(SHA-1后Base64)
 */
public class SHACrypto {

	private SHACrypto() {
	}

	public static String encryptSHA(String source) {
		return Encryptions.encIBankingPasswd(source);
	}
}
