/*
 * Shared constants; secretKey is the key RequestUtil hands to EncryptUtils.
 */
package com.aldarex.life.credit.constant;

public class CommonCont {
	
	public static String user = "YOUR_USER_ID";

	public static final String secretKey = "YOUR_SECRET_KEY_";
	
	public static final String CREDIT_COMPONENT = "【【征信接口调试】】";
}
