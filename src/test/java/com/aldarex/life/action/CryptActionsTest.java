/*
 * Turns each crypto operation id into an action id and posts plain or cipher fields to it. The
 * output is checked against AESCrypto, MessageDigest or Base64 computed in the test itself, or by
 * decrypting it back to the plain text. Error cases go through ec, which reads the reply's code
 * without requiring ec 0.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.security.crypto.AESCrypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

/** The encryption and digest jobs of the flow actionCrypt of flows/action.xml, posted to their URLs (keys ACTAES, ACTDES in SECRET_KEY). */
public class CryptActionsTest {

	/**
	 * 16 characters, the length of an AES-128 key.
	 */
	private static final String KEY = "abcdefgh12345678";

	/** The field out of the reply of the job of the operation (action id "action" + OpId), posted with the fields. */
	private static String run(String opId, String out, String... fields) throws Exception {
		return CollectionActionsTest.post(actionId(opId), fields).getString(out);
	}

	private static String ec(String opId, String... fields) throws Exception {
		return CollectionActionsTest.reply(actionId(opId), fields).getString("ec");
	}

	/**
	 * Upper-cases only the first letter, so "aesEncrypt" becomes "actionAesEncrypt".
	 */
	private static String actionId(String opId) {
		return "action" + Character.toUpperCase(opId.charAt(0)) + opId.substring(1);
	}

	@Test
	public void aesWithTheKeyInTheContext() throws Exception {
		String cipher = run("aesEncrypt", "cipher", "key", KEY, "plain", "转账123");
		assertEquals(AESCrypto.encrypt(KEY, "转账123"), cipher);
		assertEquals("转账123", run("aesDecrypt", "result", "key", KEY, "cipher", cipher));
		String twice = run("aesAndBase64Encrypt", "cipher", "key", KEY, "plain", "abc");
		// The MIME decoder tolerates line breaks inside the Base64 text.
		assertEquals(AESCrypto.encrypt(KEY, "abc"), new String(Base64.getMimeDecoder().decode(twice), StandardCharsets.UTF_8));
	}

	@Test
	public void aesWithAWrongKeyIsTheCodesError() throws Exception {
		// A 5-character key gives code EB00053 instead of a cipher.
		assertEquals("EB00053", ec("aesEncrypt", "key", "short", "plain", "abc"));
	}

	@Test
	public void aesAndDesWithTheKeyOfTheirType() throws Exception {
		// No key is posted here; the action supplies the key for its type.
		String cipher = run("aesEncryptQueryKey", "cipher", "plain", "hello");
		assertEquals(AESCrypto.encrypt("actionkey0123456", "hello"), cipher);
		assertEquals("hello", run("aesDecryptQueryKey", "result", "cipher", cipher));
		String des = run("desEncrypt", "cipher", "plain", "44444");
		// 16 upper-case hex digits make 8 bytes, one DES block.
		assertTrue(des, des.matches("[0-9A-F]{16}"));
		assertEquals("44444", run("desDecrypt", "result", "cipher", des));
	}

	@Test
	public void digests() throws Exception {
		String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("pwd".getBytes()));
		assertEquals(sha, run("shaEncrypt", "cipher", "plain", "pwd"));
		assertEquals(sha, run("sha1Coding", "cipher", "plain", "pwd"));
	}

	@Test
	public void desWithALiteralKey() throws Exception {
		String cipher = run("lifeDesEncrypt", "cipher", "plain", "secret");
		assertNotEquals("secret", cipher);
		assertEquals("secret", run("lifeDesDecrypt", "result", "cipher", cipher));
		String data = run("encryptData", "cipher", "plain", "secret");
		// The decoded result is 8 bytes, one block for the 6-byte plain text.
		assertEquals(8, Base64.getMimeDecoder().decode(data).length);
	}

	@Test
	public void pagePasswordDecryptedThenHashed() throws Exception {
		StringBuilder hex = new StringBuilder();
		// "SHA" names SHA-1 in the JCA. Each byte is written without zero padding, so 0x0a becomes
		// "a" and the string can be shorter than 40 characters.
		for (byte b : MessageDigest.getInstance("SHA").digest("pwd123".getBytes())) {
			hex.append(Integer.toHexString(b & 0xff));
		}
		assertEquals(hex.toString(), run("rsaEncrypt", "result", "password", AESCrypto.encrypt("actionpagekey012", "pwd123")));
		// Text that is not an AES cipher gives code EB00051.
		assertEquals("EB00051", ec("rsaEncrypt", "password", "not-a-cipher"));
	}
}
