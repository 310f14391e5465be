package com.aldarex.life.credit.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.WebTestSupport;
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
 * The credit platform executors through the request servlet (controllers/credit.xml), against the
 * credit-ws stand-in and the database: snapshot, detail rows and log written from the report.
 */
public class CreditApiExcutorTest {

	private static CreditWsServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = creditWs();
		server.addCompany(COMPANY);
	}

	/** The credit-ws stand-in of this JVM's tests, started once. */
	static synchronized CreditWsServer creditWs() throws Exception {
		if (server == null) {
			server = CreditWsServer.start(18140);
		}
		return server;
	}

	static final String COMPANY = "{\"cardCode\":\"CC001\",\"d2_corp_name\":\"苏州甲科技有限公司\",\"d2_credit_code\":\"CC001\","
				+ "\"d2_legal_per\":\"张三\",\"score\":\"82\","
				+ "\"b2List\":[{\"b2_inv\":\"张三\",\"b2_subconam\":\"600000\"},{\"b2_inv\":\"李四\",\"b2_subconam\":\"400000\"}],"
				+ "\"c2List\":[{\"c2_name\":\"张三\",\"c2_position\":\"执行董事\"}],"
				+ "\"hList\":[{\"h_tax_type\":\"增值税\",\"h_arrears_amount\":\"1200\"}]}";

	static String post(String actionId, String... params) throws Exception {
		return new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8");
	}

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

	/** A session whose context holds session_language, as a logged-in user has. */
	static String session() throws Exception {
		Session session = ((SessionManager) WebTestSupport.factory().getService(null, "GENESessionManager")).getSession("", null, true);
		Context context = new Context("creditTestSessionCtx");
		context.put("session_language", "ZH_CN");
		session.setAttribute(GENEConstance.ATTR_CONTEXT, context);
		return session.getId();
	}

	@Test
	public void baseExecutorDoesNothing() throws Exception {
		assertTrue(post("creditBaseApi").startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void reportWritesSnapshotDetailRowsAndLogThenUpdatesThem() throws Exception {
		String body = post("creditReport", "FCI_CORNO", "C100", "cardType", "2", "cardCode", "CC001", "userId", "u1");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("[苏州甲科技有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C100'").toString());
		assertEquals("[张三, 李四]", rows("select b2_inv from credit_partner where FCI_CORNO='C100' order by b2_inv").toString());
		assertEquals("[执行董事]", rows("select c2_position from credit_director where FCI_CORNO='C100'").toString());
		assertEquals("[1200]", rows("select h_arrears_amount from credit_arrears where FCI_CORNO='C100'").toString());
		assertEquals("[200]", rows("select reponseCode from credit_trans_log where FCI_CORNO='C100'").toString());

		server.addCompany("{\"cardCode\":\"CC001\",\"d2_corp_name\":\"苏州甲科技股份有限公司\",\"b2List\":[{\"b2_inv\":\"王五\"}]}");
		try {
			post("creditReport", "FCI_CORNO", "C100", "cardType", "2", "cardCode", "CC001", "userId", "u1");
		} finally {
			server.addCompany(COMPANY);
		}
		assertEquals("[苏州甲科技股份有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C100'").toString());
		assertEquals("[王五]", rows("select b2_inv from credit_partner where FCI_CORNO='C100'").toString());
		assertEquals(2, rows("select seq_no from credit_trans_log where FCI_CORNO='C100'").size());
	}

	@Test
	public void corpICWritesTheRegistrationPart() throws Exception {
		String body = post("creditCorpIC", "FCI_CORNO", "C200", "cardType", "2", "cardCode", "CC001");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("[苏州甲科技有限公司]", rows("select d2_corp_name from credit_corinf_snap where FCI_CORNO='C200'").toString());
		assertEquals(2, rows("select b2_inv from credit_partner where FCI_CORNO='C200'").size());
		assertEquals(0, rows("select h_arrears_amount from credit_arrears where FCI_CORNO='C200'").size());
	}

	@Test
	public void reportByCreditCodeInsertsThenUpdatesItsSnapshot() throws Exception {
		for (int i = 0; i < 2; i++) {
			String body = post("creditReportByCode", "FCI_CORNO", "C300", "creditNo", "CN300", "cardType", "2", "cardCode", "CC001");
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		}
		assertEquals("[苏州甲科技有限公司]", rows("select d2_corp_name from credit_corinf_snap_cdt where d2_credit_code='CN300'").toString());
		assertEquals(2, rows("select seq_no from credit_trans_log where FCI_CORNO='C300'").size());
	}

	@Test
	public void uploadKeepsTheFileOnceAndTakesARepeatAsDone() throws Exception {
		File file = File.createTempFile("auth", ".pdf");
		Files.write(file.toPath(), "授权书".getBytes("UTF-8"));
		for (int i = 0; i < 2; i++) {
			String body = post("creditUploadAuth", "FCI_CORNO", "C400", "cardCode", "CC001", "filePath", file.getPath());
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
			assertTrue(body, body.contains(i == 0 ? "reponseCode&quot;:&quot;200&quot;" : "授权书重复上传"));
		}
		assertTrue(server.isAuthorised("CC001"));
	}

	@Test
	public void aMissingCustomerNumberIsTheCodesOwnError() throws Exception {
		String appKey = session();
		for (String action : new String[] { "creditReport", "creditReportByCode", "creditCorpIC" }) {
			String body = post(action, "cardType", "2", "cardCode", "CC001", "appKey", appKey);
			assertTrue(action + body, body.startsWith("{\"ec\":\"400\",\"em\":\"缺少参数\""));
		}
	}

	@Test
	public void thePlatformsRefusalIsReportedAndLogged() throws Exception {
		String appKey = session();
		String body = post("creditReport", "FCI_CORNO", "C500", "cardType", "2", "cardCode", "NOSUCH", "appKey", appKey);
		assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"企业不存在\""));
		assertEquals("[400]", rows("select reponseCode from credit_trans_log where FCI_CORNO='C500'").toString());
		assertEquals(0, rows("select seq_no from credit_corinf_snap where FCI_CORNO='C500'").size());
		body = post("creditCorpIC", "FCI_CORNO", "C500", "cardType", "2", "cardCode", "NOSUCH", "appKey", appKey);
		assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"企业不存在\""));
		body = post("creditUploadAuth", "FCI_CORNO", "C500", "cardCode", "NOSUCH", "filePath", "");
		assertTrue(body, body.contains("企业不存在"));
	}
}
