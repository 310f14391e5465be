/*
 * Hands source unchanged to MD5.GetMD5Code and returns its result as is.
 */
package com.aldarex.life.util;

import com.aldarex.life.action.MD5;

/**
 * 摘要生成
 */
public class RandomGUID {

	private RandomGUID() {
	}

	/**
	 * 字符串的MD5摘要(32位小写十六进制)
	 */
	public static String generateDigest(String source) {
		return MD5.GetMD5Code(source);
	}
}
