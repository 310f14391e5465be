/*
 * Encrypts or decrypts byte arrays with DES through the JDK, building a fresh cipher per call, and
 * converts between hex text and bytes. Cipher errors come back as IllegalArgumentException.
 */
package com.aldarex.life.security.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密(ECB模式，PKCS5填充，密钥取前8字节)及十六进制转换
 */
public class DESEntry {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 加密in的前len字节，密文写入out，返回密文长度
	 */
	public int ENCRYPT(byte[] key, byte[] in, byte[] out, int len) {
		return doFinal(Cipher.ENCRYPT_MODE, key, in, out, len);
	}

	/**
	 * 解密in的前len字节，明文写入out，返回明文长度
	 */
	public int DECRYPT(byte[] key, byte[] out, byte[] in, int len) {
		// Here out comes before in, the reverse of ENCRYPT; doFinal receives both in its own
		// in-then-out order.
		return doFinal(Cipher.DECRYPT_MODE, key, in, out, len);
	}

	private int doFinal(int mode, byte[] key, byte[] in, byte[] out, int len) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			// out must hold the result: encrypting 10 bytes pads to 16, and a shorter out throws
			// ShortBufferException, which is wrapped like the other failures.
			return cipher.doFinal(in, 0, len, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES运算失败", e);
		}
	}

	/**
	 * 十六进制字符串转字节数组，如"0A1B"为{0x0A,0x1B}
	 */
	public static byte[] hexStr2ByteArr(String hex) {
		// An odd-length string drops its last character, and a non-hex pair throws
		// NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * 一个字节的两位大写十六进制表示
	 */
	public static String byteHEX(byte b) {
		// >>> works on the sign-extended int and the 0xf mask keeps one nibble, so (byte)0xAB
		// gives "AB".
		return new String(new char[] { HEX[(b >>> 4) & 0xf], HEX[b & 0xf] });
	}
}
