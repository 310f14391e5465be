/*
 * Decrypts values submitted by a password control. The three configured strings are
 * comma-separated lists of context field names: encrypted values, output fields and keys. execute
 * walks the three lists in step by position, reads each ciphertext and its key from the context,
 * decrypts them with AESWithJCE.getResult, and writes the plain text to the matching output field.
 * The setters must be called before execute, because all three lists are required.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.util.StringTokenizer;

import ocx.AESWithJCE;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能描述：解密密码控件提交的加密密码AESWithJCE解密
 */
public class DescryptAESWithJCEAction extends LifeAction  {
	/**
	 * 密码加密密钥
	 */
	private String  randomKey ;
	/**
	 * 加密后的密码
	 */
	private String  cryptPasswor ;
	/**
	 * 解密后的密码
	 */
	private String decryptPasswor;
	
	public String execute(Context context) throws GENEException {
		//校验配置的参数
		if(StringUtils.isEmpty(cryptPasswor)||StringUtils.isEmpty(decryptPasswor)||StringUtils.isEmpty(randomKey)) {
			throw new TranFailException("控件解密必须参数配置为空");
		}
		/** 是否解密失败 */
		boolean hasError = false;
		StringTokenizer crSt = new StringTokenizer(cryptPasswor, ",");
		StringTokenizer deSt = new StringTokenizer(decryptPasswor, ",");
		StringTokenizer keySt = new StringTokenizer(randomKey, ",");
		/** 循环处理所有加密域，依次解密 */
		while (crSt.hasMoreTokens() && deSt.hasMoreTokens() && keySt.hasMoreTokens()) {
			// The loop ends when the shortest list runs out: with cryptPasswor "a,b",
			// decryptPasswor "x" and randomKey "k1,k2", only a is decrypted (with k1) into x.
			try {
				String crStField = (String) crSt.nextElement();
				String deStField = (String) deSt.nextElement();
				String keyStField = (String) keySt.nextElement();
				String crPassord= (String) context.getDataValue(crStField);
				String key= (String) context.getDataValue(keyStField);
				String password = AESWithJCE.getResult(key, crPassord);
				context.setDataValue(deStField, password);
			} catch (Exception ex) {
				// Any exception stops the loop. Output fields already written in earlier passes
				// keep their plain-text values, and the error is reported once after the loop.
				hasError = true;
				break;
			}
		}
		if (hasError) {
			throw new TranFailException("PBPUB001", "密码控件解密失败");
		}
		return "0";
}

	/**
	 * 设置加密后的密码的字段名
	 * @param cryptPasswor
	 */
	public void setCryptPasswor(String cryptPasswor) {
		this.cryptPasswor = cryptPasswor;
	}

	/**
	 * 设置解密后的密码的字段名
	 * @param decryptPasswor
	 */
	public void setDecryptPasswor(String decryptPasswor) {
		this.decryptPasswor = decryptPasswor;
	}
	/**
	 * 设置密码加密秘钥的字段名
	 * @param randomKey
	 */
	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}
}
