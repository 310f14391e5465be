/*
 * Encrypts one string from the context with DES under the configured key and stores the result
 * back in the context. execute reads the value named by oriDataName, encrypts it with
 * LifeDesEncrypt, and writes it under encryptDataName. The setters supply the key and both field
 * names before execution.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDesEncrypt;

/**
 * 此类对指定的数据使用用户指定的密匙进行DES加密。
 * 实现了bean属性{@link #keyStr}、{@link #encryptDataName}、{@link #oriDataName}。
 * 如果keyStr为null或是空字符串，则记录错误并返回1。
 * 加密后的密码会存贮在gene环境下encryptDataName指定的域中。
 */
public class LifeDesEncryptAction extends LifeAction {
	private String keyStr;
	private String encryptDataName = "encryptData";
	private String oriDataName = "oriData";
	/**
	 * 此方法对数据进行加密，返回1表示加密出错。
	 */
	public String execute(Context context) throws GENEException {
		try {
			String source = (String)context.getDataValue(oriDataName);
			// A blank key raises a GENEException, but the catch below handles it, so the caller
			// only gets "1", after two error log entries.
			if ((keyStr == null) || (keyStr.trim().length() == 0)) {
				GENELog.log(GENEConstance.GENE_DATA, GENELog.ERROR, 0,
						"EncryptDataAction : the source or key was null");
				throw new GENEException("key为空");
			}
			// A null or blank source skips encryption and still returns "0", leaving any earlier
			// value under encryptDataName untouched.
			if ( source != null && source.trim().length() > 0 ) {
				String password = LifeDesEncrypt.encrypt(keyStr, source);
				context.setDataValue(encryptDataName, password);
			}			
			return "0";
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_TCPIP,
					GENELog.ERROR, 0,
					"EncryptDataAction:  Fail to encrypt the password .", e);
		} 
		return "1";
	}
	/**
	 * 设置对数据加密所需要的key。
	 * @param string
	 */
	public void setKeyStr(String string) {
		keyStr = string;
	}


	/**
	 * 设置加密后的数据应该存放的域的名字。
	 * @param string
	 */
	public void setEncryptDataName(String string) {
		encryptDataName = string;
	}
	/**
	 * 设置准备加密的数据在gene中的域名字。
	 * @param string
	 */
	public void setOriDataName(String string) {
		oriDataName = string;
	}

}
