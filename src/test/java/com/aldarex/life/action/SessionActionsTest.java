package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;
import com.aldarex.life.sujrb.action.PersonalLogonJobsTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The session-bound action jobs of controllers/action.xml: the one-time password of the customer of
 * a personal-banking logon (flow actionOtp, the one-time-password stand-in's records); after the
 * sujrb logon of jrbuser (role R01, whose grants let them in) the error text in the session's
 * language (flow actionError) and the transfer's confirm code that webConfirmImage.do keeps in the
 * session.
 */
public class SessionActionsTest {

	private static JSONObject post(SujrbLogon logon, String actionId, String... params) throws Exception {
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = "format";
		all[params.length + 1] = "JSON";
		return new JSONObject(logon.post(actionId, all));
	}

	/** The SMS code the one-time-password server issued last (what the SMS carries). */
	private static String lastSmsCode() throws Exception {
		Properties store = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("dynamicode.store",
				System.getProperty("java.io.tmpdir") + File.separator + "dynamicode.properties"))) {
			store.load(in);
		}
		String code = null;
		long until = 0;
		for (String key : store.stringPropertyNames()) {
			String prefix = key.substring(0, key.length() - "until".length());
			if (key.endsWith(".until") && Long.parseLong(store.getProperty(key)) > until && store.getProperty(prefix + "code") != null) {
				until = Long.parseLong(store.getProperty(key));
				code = store.getProperty(prefix + "code");
			}
		}
		return code;
	}

	@Test
	public void smsCodeOfTheLoggedOnCustomerIsSentWithoutItsPasscodeAndCheckedOnce() throws Exception {
		String appKey = PersonalLogonJobsTest.logon("0", "rzuser");
		assertEquals("0", otp(appKey, "actionBindSms").getString("ec"));
		JSONObject reply = otp(appKey, "actionGetSmsCode", "mobileNo", "13800000000");
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		assertTrue(reply.toString(), !reply.toString().contains("passCode"));
		String code = lastSmsCode();
		assertEquals("0", otp(appKey, "actionVerify", "dynamicPass", code).getString("ec"));
		assertEquals("EBLN0183", otp(appKey, "actionVerify", "dynamicPass", code).getString("ec"));
		assertEquals("EBLN1000", otp("none", "actionVerify", "dynamicPass", code).getString("ec"));
	}

	/** A one-time-password job in the session of a personal-banking logon (its customer is the session's). */
	private static JSONObject otp(String appKey, String actionId, String... params) throws Exception {
		String[] all = java.util.Arrays.copyOf(params, params.length + 4);
		all[params.length] = "appKey";
		all[params.length + 1] = appKey;
		all[params.length + 2] = "format";
		all[params.length + 3] = "JSON";
		return PersonalLogonJobsTest.post(actionId, all);
	}

	@Test
	public void throwsTheConfiguredErrorInTheSessionsLanguage() throws Exception {
		JSONObject reply = post(new SujrbLogon("jrbuser", "111111"), "actionThrowNewException");
		assertEquals("EBLN5001", reply.getString("ec"));
		assertEquals("要查询的记录不存在", reply.getString("em"));
	}

	@Test
	public void failureOfTheStepBeforeIsTurnedIntoItsCodeAndText() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		JSONObject reply = post(logon, "actionSetErrorMessage", "errCode", "EBLN5006");
		assertEquals("0", reply.getString("ec"));
		assertEquals("EBLN5006|验证码输入有误，请重新输入验证码", reply.getJSONObject("cd").getString("errCode") + "|"
				+ reply.getJSONObject("cd").getString("errMsg"));
		// a code with no text shows the code itself
		assertEquals("EBLN9999", post(logon, "actionSetErrorMessage", "errCode", "EBLN9999").getJSONObject("cd").getString("errMsg"));
	}

	@Test
	public void confirmCodeIsTheOneKeptForTheSession() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		logon.post("webConfirmImage", "trxCode", "T1", "recAccount", "6222000011112222", "recAccountName", "Li", "payAmount", "100");
		Session session = (Session) ((SessionManager) WebTestSupport.factory().getService(null, "GENESessionManager"))
				.getSessions().get(logon.appKey);
		String code = (String) session.getAttribute("transferConfirmCode_T1");
		assertEquals("0", post(logon, "actionCheckConfirmCode", "confirmCode", code).getString("ec"));
		// a posted code of its own counts for nothing
		assertEquals("EBLN5006", post(logon, "actionCheckConfirmCode", "confirmCode", "ZZZZ", "transferConfirmCode", "ZZZZ").getString("ec"));
	}
}
