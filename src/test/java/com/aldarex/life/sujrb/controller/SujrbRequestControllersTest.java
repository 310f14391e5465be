/*
 * Covers requests served in a jrbuser or jrbbranch logon session, and the platform requests that
 * need no session. serve adds the logon's appKey, its HTTP session and a browser User-Agent header
 * to a request. sessionContext reaches the session's GENE Context through the GENESessionManager
 * service, so a test can put entries into the map a job works on. Replies checked here range from
 * JSON to plain text, CSV and file bytes, and the text request is also looked up in FSP_LOG. The
 * platform requests keep customer data in PBMemCacheManager under bankId_channel_customerId.
 */
package com.aldarex.life.sujrb.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.sujrb.SujrbLogon;
import com.aldarex.life.sujrb.memcached.PBMemCacheManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The session-bound window, text and download requests, and the per-platform requests. */
public class SujrbRequestControllersTest {

	private static Context sessionContext(SujrbLogon logon) throws Exception {
		SessionManager manager = (SessionManager) WebTestSupport.factory().getService(null, "GENESessionManager");
		// Sessions are keyed by appKey, and the Context is stored as the session's ATTR_CONTEXT
		// attribute. The test changes that live map, so whatever the job removes from it shows up
		// directly.
		return (Context) ((Session) manager.getSessions().get(logon.appKey)).getAttribute(GENEConstance.ATTR_CONTEXT);
	}

	private static MockHttpServletResponse serve(SujrbLogon logon, String actionId, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		request.addParameter("appKey", logon.appKey);
		request.setSession(logon.http);
		// A browser User-Agent is sent with every request built here; the download test also
		// serves one request without it.
		request.addHeader("User-Agent", "Mozilla/5.0 Firefox/115.0");
		return WebTestSupport.serve(request);
	}

	@Test
	public void closedWindowLeavesTheSessionsWindowMap() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		Map windows = (Map) sessionContext(logon).get("windowsID_map");
		windows.put("w1", "transfer");
		windows.put("w2", "query");
		assertTrue(logon.post("jrbWindowClose", "windowId", "w1").startsWith("{\"ec\":\"0\""));
		assertFalse(windows.containsKey("w1"));
		assertTrue(windows.containsKey("w2"));
	}

	@Test
	public void textAnswerIsLoggedAndNumbered() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		MockHttpServletResponse response = serve(logon, "jrbServerDate");
		// jrbServerDate answers a bare yyyy-MM-dd date, not a JSON reply.
		assertTrue(response.getContentAsString().matches("\\d{4}-\\d{2}-\\d{2}"));
		Connection conn = LifeDBAccess.getConnection();
		try {
			// Rows are sorted newest first by datetime and then by flow number, so the first row
			// is this request's. It holds the user number, result 00000000, the context id, the
			// description, and a LOG_SID equal to the session's appKey.
			ResultSet rs = conn.createStatement().executeQuery("SELECT LOG_USERNO, LOG_RESULT, LOG_CONTEXTID, LOG_INFO, LOG_SID FROM FSP_LOG"
					+ " WHERE LOG_BSNCODE = 'jrbServerDate' ORDER BY LOG_DATETIME DESC, LOG_FLOWNO DESC");
			assertTrue(rs.next());
			assertEquals("U1001|00000000|jrbServerDateCtx|查询服务器日期|" + logon.appKey,
					rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void listIsWrittenAndDownloadedInItsSession() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// Two jrbList rows are written as CSV: the attachment's name ends in .csv, and the body
		// holds the posted values.
		MockHttpServletResponse response = serve(logon, "jrbFileDownload", "fileType", "csv", "jrbList.accountNo", "6222001",
				"jrbList.amount", "10.00", "jrbList.accountNo", "6222002", "jrbList.amount", "20.50");
		assertTrue(response.getHeader("Content-disposition"), response.getHeader("Content-disposition").endsWith(".csv\""));
		String body = new String(response.getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("6222001") && body.contains("20.50"));
		// The same download outside a logon session is refused with EBLN1000.
		String refused = WebTestSupport.post("jrbFileDownload", "fileType", "csv", "jrbList.accountNo", "6222001",
				"jrbList.amount", "1").getContentAsString();
		assertTrue(refused, refused.startsWith("{\"ec\":\"EBLN1000\""));
	}

	@Test
	public void fileOfTheDownloadFolderIsServedButNoneOutsideIt() throws Exception {
		// The file is written under fileDownloadPath/jrb, and downloadPath is taken relative to
		// fileDownloadPath.
		File dir = new File(LifeStandard.getSelfDefineSettingsValue("fileDownloadPath"), "jrb");
		dir.mkdirs();
		Files.write(new File(dir, "报表.txt").toPath(), "report".getBytes("UTF-8"));
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		MockHttpServletResponse response = serve(logon, "jrbMultiFileDownload", "downloadPath", "jrb/报表.txt");
		assertEquals("report", response.getContentAsString());
		// The file name in the header is the name's UTF-8 bytes read as ISO8859-1.
		assertEquals("attachment; filename=\"" + new String("报表.txt".getBytes("UTF-8"), "ISO8859-1") + "\"",
				response.getHeader("Content-disposition"));
		// Without a User-Agent header, the file is still served.
		MockHttpServletRequest noAgent = WebTestSupport.request("jrbMultiFileDownload", "downloadPath", "jrb/报表.txt", "appKey", logon.appKey);
		noAgent.setSession(logon.http);
		assertEquals("report", WebTestSupport.serve(noAgent).getContentAsString());
		// A path that climbs out of the download folder gets EBLN0000 instead of content.
		String refused = serve(logon, "jrbMultiFileDownload", "downloadPath", "../../../etc/passwd").getContentAsString();
		assertTrue(refused, refused.startsWith("{\"ec\":\"EBLN0000\""));
	}

	@Test
	public void customerDataIsKeptForThePlatformsLaterRequests() throws Exception {
		// With isLogin yes, the customer's bank data is answered and kept under 060000_WEB_P060001
		// with branchNo 0101.
		String body = WebTestSupport.post("jrbPlatCustomer", "bankId", "060000", "channel", "WEB", "isLogin", "yes",
				"customerId", "P060001", "appKey", "k1").getContentAsString();
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"bankId\":\"060000\",\"channel\":\"WEB\",\"dataSourceName\":\"ebank_ds\",\"branchNo\":\"0101\"}}", body);
		Map kept = new PBMemCacheManager().get("060000_WEB_P060001");
		assertEquals("0101", kept.get("branchNo"));
		// A later isLogin no request finds the kept entry and succeeds; for P060002, removed from
		// the cache just before, the same request gets err001.
		body = WebTestSupport.post("jrbPlatCustomer", "bankId", "060000", "channel", "WEB", "isLogin", "no",
				"customerId", "P060001").getContentAsString();
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		new PBMemCacheManager().remove("060000_WEB_P060002");
		body = WebTestSupport.post("jrbPlatCustomer", "bankId", "060000", "channel", "WEB", "isLogin", "no",
				"customerId", "P060002").getContentAsString();
		assertTrue(body, body.startsWith("{\"ec\":\"err001\""));
		// Without isLogin and customerId, the bank, the channel and an appKey are enough.
		body = WebTestSupport.post("jrbPlatCustomer", "bankId", "060000", "channel", "WEB", "appKey", "k1").getContentAsString();
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void platformRequestWithoutBankOrChannelIsRefused() throws Exception {
		// jrbPlatBank with a bank and a channel answers the bank's data source. Without the
		// channel it gets err001, and so does jrbPlatCustomer without bankId.
		String body = WebTestSupport.post("jrbPlatBank", "bankId", "060000", "channel", "WEB", "customerId", "P060001").getContentAsString();
		assertTrue(body, body.contains("\"dataSourceName\":\"ebank_ds\""));
		assertTrue(WebTestSupport.post("jrbPlatBank", "bankId", "060000").getContentAsString().startsWith("{\"ec\":\"err001\""));
		assertTrue(WebTestSupport.post("jrbPlatCustomer", "channel", "WEB", "appKey", "x").getContentAsString().startsWith("{\"ec\":\"err001\""));
	}

	@Test
	public void vipMenuHoldsTheRolesEntriesWithContextPaths() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbbranch", "222222");
		String body = logon.post("jrbVipMenu");
		// The VIP menu's actions carry the /perbank context path and the session's appKey, and the
		// menu holds only entries granted to jrbbranch.
		assertTrue(body, body.contains("action=\"/perbank/jrbSignOut.do?appKey=" + logon.appKey + "\""));
		assertFalse(body, body.contains("jrbUserInfo"));
	}
}
