/*
 * Encrypts a context value with AES under a key string read from the context, Base64-encodes the
 * ciphertext and stores it, trimmed, in another context field. keyValue and encryptValue name the
 * context data read as key and plaintext, and decryptValue names the output field.
 */
package com.aldarex.life.action;

import com.Ostermiller.util.Base64;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.security.crypto.AESCrypto;

public class AESAndBase64EncryptAction extends LifeAction{
	
	private String	keyValue;	// 密钥
	private String	encryptValue;	// 明文
	private String	decryptValue;	// 密文
	
	@Override
	public String execute(Context context) throws GENEException {
		
		String keyValueTemp = (String) context.getDataValue(keyValue);
		String encryptValueTemp = (String) context.getDataValue(encryptValue);
		String encryptData = null;	// 加密后的密文
		String base64Data = null;	// base64编码后的密文
		
		try {
			// This AESCrypto.encrypt overload takes the key string itself; its string result is
			// then Base64-encoded.
			encryptData = AESCrypto.encrypt(keyValueTemp, encryptValueTemp);
			System.out.println("aes加密结果".concat(String.valueOf(encryptData)));
			base64Data = Base64.encode(encryptData);
			System.out.println("base64加密结果".concat(String.valueOf(base64Data)));
			context.setDataValue(decryptValue, base64Data.trim());
		}
		catch (Exception e) {
			throw new TranFailException("EB00053", "加密失败!");
		}
		return "0";
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getEncryptValue() {
		return encryptValue;
	}

	public void setEncryptValue(String encryptValue) {
		this.encryptValue = encryptValue;
	}

	public String getDecryptValue() {
		return decryptValue;
	}

	public void setDecryptValue(String decryptValue) {
		this.decryptValue = decryptValue;
	}

}
