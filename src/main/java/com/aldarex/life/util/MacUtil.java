package com.aldarex.life.util;

import java.util.List;

/**
 * 加密工具类
 */
public class MacUtil {

	/**
	 * 生成加密串
	 * 
	 * @param paramValue
	 *            需要加密的字符
	 * @return 加密后的字符串
	 */
	public static String makeMac(List paramValue) {
		return makeMD5(paramValue);
	}

	/**
	 * 生成MD5 消息验证码
	 * 
	 * @param paramValue
	 *            字段值
	 * @return String
	 */
	private static String makeMD5(List paramValue) {
		// 参数值为空或长度为0返回空串
		if (paramValue == null || paramValue.size() == 0)
			return "";

		String str = "";

		// 拼装字符
		for (int i = 0; i < paramValue.size(); i++) {
			String strdealNull = paramValue.get(i) == null ? "" : (String) paramValue.get(i);
			str = str + strdealNull;
		}
		// getmd5
		return RandomGUID.generateDigest(str);

	}

}
