/*
 * Drives the personal-banking logon through pbUserLogon and checks what it leaves in the session.
 * The session is fetched from the session manager by the returned appKey, and its context is read.
 * Other tests call the public post and logon helpers to get a logged-on appKey. One test changes
 * the PB_SYSTEM_SWITCH row of PUB_SYSPAR and sets it back to 1 in finally, so the other tests are
 * never left with logon switched off.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The personal-banking logon (system switch, customer lookup, business codes, the customer's accounts, name and
 * mobile into the session) and the
 * session-bound check of a business code's service hours and the customer's grant.
 */
public class PersonalLogonJobsTest {

	/**
	 * Posts through the servlet and parses the body as UTF-8 JSON. The error code is left for the
	 * caller to check.
	 */
	public static JSONObject post(String actionId, String... params) throws Exception {
		return new JSONObject(new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8"));
	}

	/** The appKey of a personal-banking logon of the customer (logonType 0 alias, 2 customer number). */
	public static String logon(String logonType, String customer) throws Exception {
		// A reply without cd, as after a refused logon, makes getJSONObject throw, so callers fail
		// at once instead of holding a missing key.
		return post("pbUserLogon", "logonType", logonType, "customerAlias", customer).getJSONObject("cd").getString("appKey");
	}

	/** The session of an appKey. */
	static Session sessionOf(String appKey) throws Exception {
		// The session manager is looked up as a named service, and its sessions are keyed by
		// appKey.
		SessionManager manager = (SessionManager) WebTestSupport.factory().getService(null, "GENESessionManager");
		return (Session) manager.getSessions().get(appKey);
	}

	/** The session of a logon's appKey: its context. */
	private static Context session(JSONObject reply) throws Exception {
		// Checks ec 0 first, with the whole reply as the message, so a refused logon shows its
		// reply instead of failing later on a missing session.
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return (Context) sessionOf(reply.getJSONObject("cd").getString("appKey")).getAttribute(GENEConstance.ATTR_CONTEXT);
	}

	@Test
	public void customerLogsOnByAliasAccountNumberOrCertificate() throws Exception {
		Context byAlias = session(post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser", "passwordType", "1"));
		assertEquals("R9001", byAlias.get("customerId"));
		assertEquals("R9001", byAlias.get("session_customerId"));
		assertEquals("1", byAlias.get("passwordType"));
		// The sign flag is stored as the string false, not as a boolean.
		assertEquals("false", byAlias.get("session_isSign"));
		// Only the keys of the business table are compared, so the map's values are not checked.
		assertEquals(new java.util.HashSet(java.util.Arrays.asList("001001", "001002", "002001")),
				((java.util.Map) byAlias.get("session_businessTable")).keySet());
		// logonType 1 looks the customer up by account number, 2 by customer number and 3 by
		// certificate type and number. All three resolve to the same customer as the alias.
		assertEquals("R9001", session(post("pbUserLogon", "logonType", "1", "customerAlias", "6222900")).get("customerId"));
		assertEquals("R9001", session(post("pbUserLogon", "logonType", "2", "customerAlias", "R9001")).get("customerId"));
		assertEquals("R9001", session(post("pbUserLogon", "logonType", "3", "certType", "01", "certNo", "320500199001011234")).get("customerId"));
		assertEquals("EBPB0000", post("pbUserLogon", "logonType", "0", "customerAlias", "nobody").getString("ec"));
	}

	@Test
	public void logonPutsTheCustomersNameAndAccountsSortedByKind() throws Exception {
		Context session = session(post("pbUserLogon", "logonType", "0", "customerAlias", "rzacct"));
		assertEquals("张三", session.get("session_customerName"));
		assertEquals("13800000001", session.get("session_mobile"));
		java.util.Map data = (java.util.Map) session.get("bsnDataMap");
		java.util.List accounts = (java.util.List) data.get("iAccountInfo");
		// The accounts are sorted by kind, so the debit card comes first and the type 2 account
		// second.
		assertEquals("借记卡", ((java.util.Map) accounts.get(0)).get("perAccountTypeName"));
		assertEquals("2", ((java.util.Map) accounts.get(1)).get("perAccountType"));
	}

	@Test
	public void logonIsRefusedOnlyWhileTheSystemIsSwitchedOff() throws Exception {
		try {
			// Value 0 refuses logon. The empty value that follows still lets logon through, so
			// only 0 switches the system off.
			switchTo("0");
			assertEquals("EBPB9999", post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser").getString("ec"));
			switchTo("");
			assertEquals("0", post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser").getString("ec"));
		} finally {
			// Sets the switch back to 1 whatever happens, because it is shared database state the
			// other logon tests rely on.
			switchTo("1");
		}
	}

	private static void switchTo(String value) throws Exception {
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement("UPDATE PUB_SYSPAR SET SPR_VALUE = ? WHERE SPR_CODE = 'PB_SYSTEM_SWITCH'");
			ps.setString(1, value);
			ps.executeUpdate();
			// The update is committed explicitly so that the jobs, which take their own
			// connections, see the new value.
			connection.commit();
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	@Test
	public void businessNeedsServiceHoursAndTheCustomersGrant() throws Exception {
		String appKey = post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser").getJSONObject("cd").getString("appKey");
		// 002001 is in the customer's business table and within its service hours.
		JSONObject granted = post("userPrivilegeCheck", "appKey", appKey, "bsnCode", "002001").getJSONObject("cd");
		assertEquals("true", granted.getString("userPrivilege"));
		// 001002 is in the business table but outside its service hours, so the message names the
		// hours.
		JSONObject closed = post("userPrivilegeCheck", "appKey", appKey, "bsnCode", "001002").getJSONObject("cd");
		assertEquals("false", closed.getString("userPrivilege"));
		assertTrue(closed.getString("message").contains("不在受理时间"));
		// 003001 is not among the codes the logon put into the business table, so the grant is
		// refused.
		JSONObject notGranted = post("userPrivilegeCheck", "appKey", appKey, "bsnCode", "003001").getJSONObject("cd");
		assertEquals("false", notGranted.getString("userPrivilege"));
		assertTrue(notGranted.getString("message").contains("没有进行该交易的权限"));
		// An appKey with no session is refused with EBLN1000 before any check of the business
		// code.
		assertEquals("EBLN1000", post("userPrivilegeCheck", "appKey", "nosuchsession", "bsnCode", "002001").getString("ec"));
	}

	@Test
	public void sessionOfTheLogonDownloadsAndRefusesARepeatedSubmit() throws Exception {
		String appKey = logon("0", "rzuser");
		// The file is placed under the fileDownloadPath setting. System.nanoTime keeps its name
		// unique across runs.
		File file = new File(LifeStandard.getSelfDefineSettingsValue("fileDownloadPath"), "pb" + System.nanoTime() + ".txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "statement".getBytes());
		// webDownload answers with the file's raw content, not JSON.
		assertEquals("statement", WebTestSupport.post("webDownload", "appKey", appKey, "downloadFile", file.getPath()).getContentAsString());
		String report = WebTestSupport.post("webReport", "appKey", appKey, "title", "Balances", "submitTimestamp", "7").getContentAsString();
		assertTrue(report, report.contains("<b>Balances</b>"));
		// The same submitTimestamp a second time is refused with EBLN8000 instead of producing the
		// report again.
		assertEquals("EBLN8000", post("webReport", "appKey", appKey, "title", "Balances", "submitTimestamp", "7").getString("ec"));
	}
}
