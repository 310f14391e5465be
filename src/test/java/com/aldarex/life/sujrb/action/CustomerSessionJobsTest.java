/*
 * Two logon paths are used. logon() goes through PersonalLogonJobsTest, and the local post() sends
 * the appKey as the first parameter. SujrbLogon also binds the HTTP session used at jrbSignIn.
 * Most tests log on afresh, so changes one test makes to a session stay out of the others.
 * journalRow reads FSP_LOG through LifeDBAccess to check what the journal job wrote.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.sujrb.SujrbLogon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The sujrb jobs G to Q that read the session: those on the customer's data (bsnDataMap, session_customerName,
 * the session's iAccountInfo, channel) and genMenu posted after a personal-banking logon, which puts the
 * customer's accounts, name and mobile; getFlowTime, journal and opAccountDataClassify after a jrb logon.
 */
public class CustomerSessionJobsTest {

	/**
	 * The card used wherever a test needs a known open node; 6229999 below is the number that gets
	 * the default instead.
	 */
	private static final String CREDIT = "4367420011223344";

	/** The reply's data to the job posted with the fields in the session of the appKey. */
	private static JSONObject post(String appKey, String actionId, String... fields) throws Exception {
		// appKey and its value take the first two slots, so params stays a list of name, value
		// pairs like fields. fields needs an even length for the pairs to line up.
		String[] params = new String[fields.length + 2];
		params[0] = "appKey";
		params[1] = appKey;
		System.arraycopy(fields, 0, params, 2, fields.length);
		JSONObject reply = PersonalLogonJobsTest.post(actionId, params);
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	/** A personal-banking logon of the customer R9002 (张三, a debit and a credit card). */
	private static String logon() throws Exception {
		return PersonalLogonJobsTest.logon("0", "rzacct");
	}

	@Test
	public void sessionFieldsAreCopiedUnderTheirNames() throws Exception {
		JSONObject cd = post(logon(), "qurySessionInfo");
		assertEquals("张三", cd.getString("customerName"));
		assertEquals("13800000001", cd.getString("mobile"));
	}

	@Test
	public void cardBranchIsTheAccountsOpenNodeOrTheDefault() throws Exception {
		String appKey = logon();
		// CREDIT resolves to its account's open node 0102, while the other card number falls back
		// to the default 706660200.
		assertEquals("0102", post(appKey, "getCardBranchNo", "cardNo", CREDIT).getString("branchNo"));
		assertEquals("706660200", post(appKey, "getCardBranchNo", "cardNo", "6229999").getString("branchNo"));
	}

	@Test
	public void withoutASignedNodeTheCardsNodeIsTaken() throws Exception {
		String appKey = logon();
		assertEquals("0102", post(appKey, "getSignOrCardNo", "cardNo", CREDIT).getString("branchNo"));
		// optString gives an empty string when branchNo is absent, so this passes whether the job
		// leaves the field out or sets it empty.
		assertEquals("", post(appKey, "getSignOrCardNo", "cardNo", "6229999").optString("branchNo"));
	}

	@Test
	public void businessDataIsLoadedIntoTheContext() throws Exception {
		String appKey = logon();
		// The two rows are the customer's debit and credit card.
		assertEquals(2, post(appKey, "loadSessionDataToContext").getJSONArray("iAccountInfo").length());
		JSONObject cached = post(appKey, "loadCacheToContext");
		assertEquals("张三", cached.getString("customerNameCN"));
		assertEquals(2, cached.getJSONArray("session_iAccountInfo").length());
	}

	@Test
	public void accountsAreFilteredByTypeAndClassified() throws Exception {
		// accountTypes 2 keeps only the credit card of the two accounts.
		org.json.JSONArray typed = post(logon(), "opAccountData", "accountTypes", "2").getJSONArray("myAccountList");
		assertEquals(1, typed.length());
		assertEquals(CREDIT, typed.getJSONObject(0).getString("accountNo"));
		// classified for the jrb user
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// The repeated myAccountList.* parameters form three rows: two of type 101 and one of type
		// 201. The asserts read the sorted rows by position, so the order the job returns is
		// checked too.
		org.json.JSONArray sorted = new JSONObject(logon.post("opAccountDataClassify", "myAccountList.accountNo", "6222020200112233445",
				"myAccountList.accountType", "101", "myAccountList.accountNo", "6222020200112233445667", "myAccountList.accountType", "101",
				"myAccountList.accountNo", "4367420011223344", "myAccountList.accountType", "201")).getJSONObject("cd").getJSONArray("myAccountList");
		assertEquals("1", sorted.getJSONObject(0).getString("perAccountType"));
		assertEquals("活期储蓄存折", sorted.getJSONObject(1).getString("perAccountTypeName"));
		assertEquals("信用卡", sorted.getJSONObject(2).getString("perAccountTypeName"));
	}

	@Test
	public void overviewTakesAllOrTheCaredAccountsOfTheSession() throws Exception {
		String appKey = logon();
		assertEquals(2, post(appKey, "prepareQueryAccountOverview").getJSONArray("queryAccountList").length());
		// careAccountList names only the credit card, so the overview is expected to hold that one
		// row, with accountType 141.
		org.json.JSONArray rows = post(appKey, "prepareQueryAccountOverviewCared", "careAccountList.accountNo", CREDIT)
				.getJSONArray("queryAccountList");
		assertEquals(1, rows.length());
		assertEquals("141", rows.getJSONObject(0).getString("accountType"));
	}

	@Test
	public void menuHoldsTheTypesGrantsLessTheForbiddenOnes() throws Exception {
		String appKey = PersonalLogonJobsTest.logon("2", "G001");
		// The session Context is taken before genMenu runs, so the test can read what the job
		// writes into it afterwards.
		Context session = (Context) PersonalLogonJobsTest.sessionOf(appKey).getAttribute(GENEConstance.ATTR_CONTEXT);
		assertEquals("0", PersonalLogonJobsTest.post("genMenu", "appKey", appKey).getString("ec"));
		// Exactly two business codes, 001001 and 001002, must remain in session_businessTable.
		Map codes = (Map) session.get("session_businessTable");
		assertEquals(2, codes.size());
		assertTrue(codes.containsKey("001001") && codes.containsKey("001002"));
	}

	@Test
	public void flowNumberJoinsUserDateAndInput() throws Exception {
		// yyMMdd gives six digits for today.
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// the user U1001 of jrbuser less its first three characters
		String reply = new SujrbLogon("jrbuser", "111111").post("getFlowTime", "serialNo", "0007");
		// For example, today's date as six digits D gives a flowNo of 01, then D, then 0007,
		// twelve characters in all.
		assertEquals("01" + today + "0007", new JSONObject(reply).getJSONObject("cd").getString("flowNo"));
	}

	@Test
	public void customerFieldsGoToMemcachedAndBack() throws Exception {
		String appKey = logon();
		// The job stores mobile and email in the cache, and the second call reads them back.
		post(appKey, "pbCstInfoToCache", "mobile", "13800000009", "email", "g@example.com");
		JSONObject back = post(appKey, "pbCstInfoFromCache");
		assertEquals("13800000009", back.getString("mobile"));
		assertEquals("g@example.com", back.getString("email"));
	}

	/** The journal row of the session id: business code, user, result, content. */
	private static String[] journalRow(String appKey) throws Exception {
		// The connection is released in finally, even when the assert below fails.
		Connection conn = LifeDBAccess.getConnection();
		try {
			// The row is found by LOG_SID, which holds the appKey of the logon, and it must exist.
			PreparedStatement ps = conn.prepareStatement("SELECT LOG_BSNCODE, LOG_USERNO, LOG_RESULT, LOG_INFO FROM FSP_LOG WHERE LOG_SID = ?");
			ps.setString(1, appKey);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			return new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) };
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void journalRowHoldsTheBusinessAndTheListedFields() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// the reply echoes nothing of the session (phone, branch, user id)
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{}}",
				logon.post("journal", "businessCode", "PB0101", "payAccount", "6222001", "tranAmt", "100.00"));
		String[] row = journalRow(logon.appKey);
		assertEquals("PB0101", row[0]);
		assertEquals("U1001", row[1]);
		// 00000000 is the result code expected for the successful journal call.
		assertEquals("00000000", row[2]);
		// the fields that the flow's logFields lists
		assertEquals("6222001^#100.00", row[3]);
	}
}
