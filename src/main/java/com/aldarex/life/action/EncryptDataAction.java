/*
 * Encrypts a text value read from the context and writes the ciphertext back to the context as
 * Base64. execute decodes keyStr from Base64 and uses those bytes to seed a SHA1PRNG SecureRandom.
 * A KeyGenerator for the configured algorithm then draws the key from that random source, so
 * keyStr is a seed and not the key itself. The cipher transformation is built as
 * algorithm/mode/padding and defaults to DES/ECB/PKCS5Padding. execute returns "0" on success and
 * "1" on any exception.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class EncryptDataAction extends GENEAction {
	/**
	 * 加密模式
	 */
	String encroptMode = "ECB";
	/**
	 * 填充方式
	 */
	String paddingMode = "PKCS5Padding";
	/**
	 * 加密算法
	 */
	String algorithm = "DES";
	/**
	 * 密钥
	 */
	String keyStr = "";
	/**
	 * 加密数据，写入context
	 */
	String encryptDataName = "";
	/**
	 * 明文数据，从context获取
	 */
	String oriDataName = "";

	public EncryptDataAction() {
		super();
	}
	@Override
	public String execute(Context context) throws GENEException {
		try {
			String oriDataValue = (String) context.getDataValue(oriDataName);
			BASE64Decoder base64decoder = new BASE64Decoder();
			BASE64Encoder base64encoder = new BASE64Encoder();

			byte[] keyBytes = base64decoder.decodeBuffer(keyStr);

			KeyGenerator generator = KeyGenerator.getInstance(algorithm);
			SecureRandom secureRandom = SecureRandom
					.getInstance("SHA1PRNG");
			// The seed is set before generator.init, so the random source used for the key starts
			// from keyStr's bytes.
			secureRandom.setSeed(keyBytes);
			generator.init(secureRandom);
			Key key = generator.generateKey();

			Cipher cipher = Cipher.getInstance(algorithm + "/"
					+ encroptMode + "/" + paddingMode);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The plaintext is encoded as UTF-8. A null value under oriDataName makes getBytes
			// throw, and the catch turns that into "1".
			byte[] encryptBytes = cipher.doFinal(oriDataValue.getBytes("UTF-8"));
			String encryptStr = base64encoder.encode(encryptBytes);

			context.setDataValue(encryptDataName, encryptStr);
		} catch (Exception e) {
			// Every failure collapses into "1" with nothing logged: a bad Base64 key, an unknown
			// algorithm, mode or padding name, or a missing context field.
			return "1";
		}

		return "0";
	}
	public void setEncroptMode(String encroptMode) {
		this.encroptMode = encroptMode;
	}
	public void setPaddingMode(String paddingMode) {
		this.paddingMode = paddingMode;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}
	public void setEncryptDataName(String encryptDataName) {
		this.encryptDataName = encryptDataName;
	}
	public void setOriDataName(String oriDataName) {
		this.oriDataName = oriDataName;
	}

}
