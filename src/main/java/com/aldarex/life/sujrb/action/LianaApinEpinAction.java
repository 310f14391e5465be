/*
 * Holds settings for converting between APIN and EPIN values through setters, but execute reads
 * neither them nor the context and returns "0" at once. compressApinPWD is a standalone static
 * helper that packs a hexadecimal string into bytes, two digits to each byte.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

/**
 * APIN与EPIN转换的参数<br>
 * execute直接返回成功
 */
public class LianaApinEpinAction extends LifeAction {
	
	/* 是否是apin; Y/N */
	private String ApinOrEpin;
	/* 输入的apin */
	private String pwdApin;
	/* 输入的epin */
	private String pwdEpin;
	/* 输出的apin */
	private String pwdApinOut;
	/* 输出的epin */
	private String pwdEpinOut;
	/* 账号 */
	private String pwdAccNo;
	/* 加密机编号 */
	private String hsmNo;
	/* 是否需要压缩密码，Y/N */
	private String isCompress;
	/**密码转加密报错**/
	private static String PASSWORD_ERROR_CODE = "EBLN6000";

	public String execute(Context context) throws GENEException {
		return "0";
	}

	/**
	 * 将十六进制字符串压缩为字节数组
	 */
	public static byte[] compressApinPWD(String clearPWD) {
		// The output has length/2 bytes, so an odd final digit is ignored: "ABC" gives {0xAB}, and
		// "0A1F" gives {0x0A, 0x1F}.
		int length = clearPWD.length();
		byte[] outbuf = new byte[length / 2];
		int i = 0;
		int j = 0;
		while ((i < length / 2) && (j < length)) {
			String word = clearPWD.substring(j, j + 2);
			// A non-hex pair throws NumberFormatException, and a null input throws
			// NullPointerException at length().
			int integer = Integer.parseInt(word, 16);
			Integer boxedInteger = new Integer(integer);
			integer = boxedInteger.intValue();
			// Values above 127 wrap when narrowed, so "FF" becomes 255 and then the byte -1.
			outbuf[i] = (byte) integer;
			i++;
			j = j + 2;
		}
		return outbuf;
	}
	
	public String getApinOrEpin() {
		return ApinOrEpin;
	}

	public void setApinOrEpin(String apinOrEpin) {
		ApinOrEpin = apinOrEpin;
	}

	public String getPwdApin() {
		return pwdApin;
	}

	public void setPwdApin(String pwdApin) {
		this.pwdApin = pwdApin;
	}

	public String getPwdEpin() {
		return pwdEpin;
	}

	public void setPwdEpin(String pwdEpin) {
		this.pwdEpin = pwdEpin;
	}

	public String getPwdApinOut() {
		return pwdApinOut;
	}

	public void setPwdApinOut(String pwdApinOut) {
		this.pwdApinOut = pwdApinOut;
	}

	public String getPwdEpinOut() {
		return pwdEpinOut;
	}

	public void setPwdEpinOut(String pwdEpinOut) {
		this.pwdEpinOut = pwdEpinOut;
	}

	public String getPwdAccNo() {
		return pwdAccNo;
	}

	public void setPwdAccNo(String pwdAccNo) {
		this.pwdAccNo = pwdAccNo;
	}

	public String getHsmNo() {
		return hsmNo;
	}

	public void setHsmNo(String hsmNo) {
		this.hsmNo = hsmNo;
	}

	public String getIsCompress() {
		return isCompress;
	}

	public void setIsCompress(String isCompress) {
		this.isCompress = isCompress;
	}
	

}
