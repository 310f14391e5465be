/*
 * Decrypts the string held in the context field encryptDataName with keyStr through
 * LifeDesEncrypt.decrypt, and stores the plain text in oriDataName. A missing input or key is
 * logged and raised as GENEException before any decryption is tried.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeDesEncrypt;

/**
 * 解密字段. DES解密. 字段对象和key
 */
public class LifeDesDecryptAction extends GENEAction {
	/**
	 * Passed unchanged to LifeDesEncrypt.decrypt; it must be set through setKeyStr before execute.
	 */
	private String keyStr; //解密密钥

	private String encryptDataName; //待解密字段

	private String oriDataName; //解密后值

	public String execute(Context event) throws GENEException {
		String encryptedPassword = (String) event
				.getDataValue(this.encryptDataName);

		if (null == encryptedPassword) {
			GENELog
					.log(
							GENEConstance.GENE_ACTION,
							GENELog.ERROR,
							0,
							"DesDecryptAction :Fail to descrypt the password,the input password was NULL");
			throw new GENEException(
					"DesDecryptAction :Fail to descrypt the password,the input password was NULL");
		}
		if (null == this.keyStr) {
			GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0,
					"DesDecryptAction :Fail to descrypt the password,the input key was NULL");
			throw new GENEException(
					"DesDecryptAction :Fail to descrypt the password,the input key was NULL");
		}

		try {
			// getBytes and new String both use the platform default charset, so the stored
			// ciphertext and the result must suit that charset.
			byte[] password = LifeDesEncrypt.decrypt(keyStr, encryptedPassword
					.getBytes());
			event.setDataValue(oriDataName, new String(password));

		} catch (Exception e) {
			// Any decryption or storage failure is logged and rethrown wrapped in GENEException,
			// so a failed decryption writes nothing to oriDataName.
			GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0,
					"DesDecryptAction :Fail to descrypt the password", e);
			throw new GENEException(
					"DesDecryptAction :Fail to descrypt the password", e);
		}

		return "0";
	}

	public void setOriDataName(String ori) {
		this.oriDataName = ori;
	}

	public void setKeyStr(String key) {
		this.keyStr = key;
	}

	public void setEncryptDataName(String name) {
		this.encryptDataName = name;
	}

}
