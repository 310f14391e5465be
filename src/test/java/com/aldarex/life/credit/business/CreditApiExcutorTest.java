package com.aldarex.life.credit.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;
import com.aldarex.standin.credit.CreditWsServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit platform executors through the request servlet (controllers/credit.xml), the report
 * jobs after a logon, against the credit-ws stand-in with the record file that scripts/standins.sh
 * gives it and the database: snapshot, detail rows and log written from the report.
 */
public class CreditApiExcutorTest {

	/** The record files of the credit stand-ins, as scripts/standins.sh passes them. */
	static final String RECORDS = "stubs/com/aldarex/standin/credit/";

	/**
	 * Card code whose report names 示例科技有限公司 with the two partners 张三 and 李四.
	 */
	static final String TECH = "91320500MA1XYZ0001";

	/**
	 * Card code whose report names 示例制造有限公司 with the single partner 王五, used where a stored report
	 * must be replaced by different content.
	 */
	static final String MAKER = "91320500MA1XYZ0002";

	/**
	 * Stays null until creditWs first runs; nothing here stops it, so it lives for the rest of the
	 * JVM.
	 */
	private static CreditWsServer server;

	/**
	 * One logon shared by every test of the class; posts made through post() go without it and are
	 * refused where a logon is needed.
	 */
	private static SujrbLogon logon;

	@BeforeClass
	public static void start() throws Exception {
		creditWs();
		logon = new SujrbLogon("jrbuser", "111111");
	}

	/** The credit-ws stand-in of this JVM's tests, started once. */
	static synchronized CreditWsServer creditWs() throws Exception {
		if (server == null) {
			// The port is fixed and the method is synchronized with a null check, so a second
			// caller, from this class or another, gets the running server instead of starting
			// another on the same port.
			server = CreditWsServer.start(18140, RECORDS + "CreditWsServer.json");
		}
		return server;
	}

	static String post(String actionId, String... params) throws Exception {
		// Posts without a logon and decodes the servlet's body as UTF-8.
		return new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8");
	}

	/**
	 * Returns column 1 of each result row as a string, in the query's order; an empty result gives
	 * an empty list. The connection and result set close when the block ends.
	 */
	static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = ((DataSource) WebTestSupport.factory().getService(null, "ebank_ds")).getConnection();
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	private static int logRows(String corNo) throws Exception {
		// Counts the log rows of one customer number, whatever earlier runs wrote.
		return rows("select seq_no from credit_trans_log where FCI_CORNO='" + corNo + "'").size();
	}

	@Test
	public void baseExecutorDoesNothing() throws Exception {
		// The base executor only has to answer with success code 0.
		assertTrue(post("creditBaseApi").startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void reportWritesSnapshotDetailRowsAndLogThenUpdatesThem() throws Exception {
		int logged = logRows("C100");
		String body = logon.post("creditReport", "FCI_CORNO", "C100", "cardType", "2", "cardCode", TECH, "userId", "u1");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		// A TECH report fills the snapshot, two partner rows, one director and one arrears row of
		// 1200, and logs response code 200.
		assertEquals("[示例科技有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C100'").toString());
		assertEquals("[张三, 李四]", rows("select b2_inv from credit_partner where FCI_CORNO='C100' order by b2_inv").toString());
		assertEquals("[执行董事]", rows("select c2_position from credit_director where FCI_CORNO='C100'").toString());
		assertEquals("[1200]", rows("select h_arrears_amount from credit_arrears where FCI_CORNO='C100'").toString());
		assertEquals("200", rows("select reponseCode from credit_trans_log where FCI_CORNO='C100'").get(0));

		// A second report for the same customer with MAKER replaces the stored content rather than
		// adding to it: the snapshot name and partners now show only MAKER's data, while the log
		// gains one row per call, hence logged + 2.
		logon.post("creditReport", "FCI_CORNO", "C100", "cardType", "2", "cardCode", MAKER, "userId", "u1");
		assertEquals("[示例制造有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C100'").toString());
		assertEquals("[王五]", rows("select b2_inv from credit_partner where FCI_CORNO='C100'").toString());
		assertEquals(logged + 2, logRows("C100"));
	}

	@Test
	public void corpICWritesTheRegistrationPart() throws Exception {
		// The registration part alone writes the snapshot and both partners but no arrears row.
		String body = logon.post("creditCorpIC", "FCI_CORNO", "C200", "cardType", "2", "cardCode", TECH);
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("[示例科技有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C200'").toString());
		assertEquals(2, rows("select b2_inv from credit_partner where FCI_CORNO='C200'").size());
		assertEquals(0, rows("select h_arrears_amount from credit_arrears where FCI_CORNO='C200'").size());
	}

	@Test
	public void reportByCreditCodeInsertsThenUpdatesItsSnapshot() throws Exception {
		int logged = logRows("C300");
		// Two identical posts: the first inserts the snapshot keyed by credit code and the second
		// updates it, so the table still holds a single row for CN300.
		for (int i = 0; i < 2; i++) {
			String body = logon.post("creditReportByCode", "FCI_CORNO", "C300", "creditNo", "CN300", "cardType", "2", "cardCode", TECH);
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		}
		assertEquals("[示例科技有限公司]", rows("select d2_corp_name from credit_corinf_snap_cdt where d2_credit_code='CN300'").toString());
		assertEquals(logged + 2, logRows("C300"));
	}

	@Test
	public void reportByCreditCodeUpdatesTheListsOfItsSnapshot() throws Exception {
		// A credit code unique to this run, so the first post is sure to insert and the second to
		// update.
		String creditNo = "CN" + System.nanoTime();
		logon.post("creditReportByCode", "FCI_CORNO", "C310", "creditNo", creditNo, "cardType", "2", "cardCode", MAKER);
		String body = logon.post("creditReportByCode", "FCI_CORNO", "C310", "creditNo", creditNo, "cardType", "2", "cardCode", TECH);
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		// b2List keeps the partners as text in one column; after the update it carries TECH's 李四
		// and no longer MAKER's 王五.
		String partners = rows("select b2List from credit_corinf_snap_cdt where d2_credit_code='" + creditNo + "'").get(0);
		assertTrue(partners, partners.contains("李四") && !partners.contains("王五"));
	}

	@Test
	public void uploadKeepsTheFileOnceTakesARepeatAsDoneAndRefusesAnUnknownCompany() throws Exception {
		File file = File.createTempFile("auth", ".pdf");
		Files.write(file.toPath(), "授权书".getBytes("UTF-8"));
		for (int i = 0; i < 2; i++) {
			// Uploads go without the logon.
			String body = post("creditUploadAuth", "FCI_CORNO", "C400", "cardCode", MAKER, "filePath", file.getPath());
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
			// The platform's answer is embedded HTML-escaped, hence &quot;. The first upload gets
			// 200; the repeat is still ec 0 but reports a duplicate upload.
			assertTrue(body, body.contains(i == 0 ? "reponseCode&quot;:&quot;200&quot;" : "授权书重复上传"));
		}
		assertTrue(server.isAuthorised(MAKER));
		String body = post("creditUploadAuth", "FCI_CORNO", "C500", "cardCode", "NOSUCH", "filePath", file.getPath());
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN9006\""));
	}

	@Test
	public void aMissingCustomerNumberIsTheCodesOwnError() throws Exception {
		// Without FCI_CORNO each report action answers its own 400 with 缺少参数.
		for (String action : new String[] { "creditReport", "creditReportByCode", "creditCorpIC" }) {
			String body = logon.post(action, "cardType", "2", "cardCode", TECH);
			assertTrue(action + body, body.startsWith("{\"ec\":\"400\",\"em\":\"缺少参数\""));
		}
	}

	@Test
	public void thePlatformsRefusalIsReportedAndLogged() throws Exception {
		int logged = logRows("C500");
		// The platform refuses NOSUCH; its 400 and message come back to the caller unchanged.
		String body = logon.post("creditReport", "FCI_CORNO", "C500", "cardType", "2", "cardCode", "NOSUCH");
		assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"企业不存在\""));
		// The refusal is still logged, with response code 400, yet no snapshot is written.
		assertEquals(logged + 1, logRows("C500"));
		assertEquals("400", rows("select reponseCode from credit_trans_log where FCI_CORNO='C500'").get(0));
		assertEquals(0, rows("select seq_no from credit_corinf_snap where FCI_CORNO='C500'").size());
		body = logon.post("creditCorpIC", "FCI_CORNO", "C500", "cardType", "2", "cardCode", "NOSUCH");
		assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"企业不存在\""));
	}

	@Test
	public void reportsNeedALogon() throws Exception {
		int logged = logRows("C600");
		for (String action : new String[] { "creditReport", "creditReportByCode", "creditCorpIC" }) {
			// Posted without the logon, so each action is refused with EBLN1000; no log row
			// appears for C600.
			String body = post(action, "FCI_CORNO", "C600", "creditNo", "CN600", "cardType", "2", "cardCode", TECH);
			assertTrue(action + body, body.startsWith("{\"ec\":\"EBLN1000\""));
		}
		assertEquals(logged, logRows("C600"));
	}
}
