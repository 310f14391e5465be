/*
 * Checks the platform helper actions through the request servlet: the date gap, string size,
 * verification code, message text and SMS send, with each reply decoded as UTF-8. An SMS gateway
 * server is started on port 18151 before the tests and stopped after them, so both send actions
 * have a gateway to reach.
 */
package com.aldarex.life.platform.action;

import static com.aldarex.life.WebTestSupport.post;
import static org.junit.Assert.assertTrue;

import com.aldarex.standin.platform.SmsGatewayServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The date gap, string size, verification code and SMS jobs through the request servlet; the SMS
 * gateway is its stand-in on the port settings.xml names (HttpConnectionPool).
 */
public class PlatformActionsTest {

	private static SmsGatewayServer gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = SmsGatewayServer.start(18151);
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	private static String call(String actionId, String... params) throws Exception {
		return new String(post(actionId, params).getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void aDateGapOverNinetyDaysIsMarked() throws Exception {
		// 20240101 to 20240330 is 89 days and is not marked; 20240101 to 20240401 is 91 days and
		// is.
		assertTrue(call("platformDateGap", "startDate", "20240101", "endDate", "20240330").contains("\"overGap\":\"0\""));
		assertTrue(call("platformDateGap", "startDate", "20240101", "endDate", "20240401").contains("\"overGap\":\"1\""));
	}

	@Test
	public void aDateInAnotherFormatIsNotTakenAsWithinTheGap() throws Exception {
		// A slashed date does not fit yyyyMMdd, and the reply carries a non-zero code instead of a
		// gap.
		String body = call("platformDateGap", "startDate", "2024/01/01", "endDate", "20241231");
		assertTrue(body, !body.startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void theStringIsCountedByItsSeparatorsAndAMissingOneIsRefused() throws Exception {
		// Three comma-separated values count as 3.
		assertTrue(call("platformStringSize", "str", "6222001,6222003,6222005").contains("\"strSize\":\"3\""));
		// With no str at all the reply code is PUB00003.
		String body = call("platformStringSize");
		assertTrue(body, body.startsWith("{\"ec\":\"PUB00003\""));
	}

	@Test
	public void aVerificationCodeHasSixDigits() throws Exception {
		String body = call("platformValidateCode");
		assertTrue(body, body.matches(".*\"validateCode\":\"\\d{6}\".*"));
	}

	@Test
	public void theMessageTextIsFormattedForItsBusinessCode() throws Exception {
		// Only the last four digits of the account number appear in the text.
		String body = call("platformSmsText", "bsnCode", "limitChange", "msgType", "sms", "accNo", "6222001", "singleLimit", "20000");
		assertTrue(body, body.contains("\"smsText\":\"您的账户****2001单笔限额已调整为20000元\""));
		// An unknown business code is not answered with success.
		body = call("platformSmsText", "bsnCode", "noSuchCode", "msgType", "sms");
		assertTrue(body, !body.startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void aMessageGoesThroughTheGatewayAndItsRefusalIsReported() throws Exception {
		for (String actionId : new String[] { "platformSmsSend", "platformSmsTransSend" }) {
			// With a count of 2 for two numbers the gateway returns a 19-digit code; with a count
			// of 1 for the same two numbers the reply's ec is -3.
			String body = call(actionId, "pszMobis", "13800000001,13800000002", "pszMsg", "限额已调整", "iMobiCount", "2");
			assertTrue(body, body.matches(".*\"smsReturnCode\":\"\\d{19}\".*"));
			body = call(actionId, "pszMobis", "13800000001,13800000002", "pszMsg", "限额已调整", "iMobiCount", "1");
			assertTrue(body, body.startsWith("{\"ec\":\"-3\""));
		}
	}
}
