/*
 * Drives the account and credit actions through WebTestSupport.post and checks both the JSON
 * replies and the rows they leave in the database. Replies are read three ways: as raw text
 * searched for a "field":"value" pair, as a whole object through the local post helper, or as the
 * cd object through CollectionActionsTest.post, which also asserts ec is 0. Direct database work
 * always calls WebTestSupport.servlet() before opening a connection and releases the connection in
 * a finally block. The tests share the seeded rows, so a test that edits a row commits the edit
 * and puts the row back in a finally block.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The procedure and MAC actions (flow actionAccount: ACT_ACCOUNT, procedure actAccountTransfer,
 * WEB-INF/LOAFMacConfig.xml) and the credit actions (flow actionCredit) on the seeded companies,
 * formulas and admission thresholds.
 */
public class AccountAndCreditActionsTest {

	/**
	 * Returns each result row as a list of column values, with columns giving how many values to
	 * read per row and params bound in order to the ? marks. The connection is released even if
	 * the query throws.
	 */
	private static List query(String sql, int columns, String... params) throws Exception {
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			return LifeDBAccess.queryMultipleResult(conn, sql, Arrays.asList(params), columns);
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/**
	 * Appends format=JSON after the given name/value pairs, so ("a", "1") is posted as
	 * a=1&format=JSON. Unlike CollectionActionsTest.post it returns the whole reply and does not
	 * check ec.
	 */
	private static JSONObject post(String actionId, String... params) throws Exception {
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "format";
		all[params.length + 1] = "JSON";
		return new JSONObject(new String(WebTestSupport.post(actionId, all).getContentAsByteArray(), "UTF-8"));
	}

	@Test
	public void transferMovesTheAmountAndRenewsBothMacs() throws Exception {
		// The payer ends at 14700.00 after paying 300.00, so it held 15000.00 before this
		// transfer.
		String body = new String(WebTestSupport.post("actionAccountTransfer", "payAccount", "6222000011112222",
				"recvAccount", "6222000077778888", "amount", "300.00", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"payBalance\":\"14700.00\""));
		// Asking for the receiver's MAC check only succeeds if the transfer wrote a new MAC that
		// covers the new balance.
		assertEquals("0", post("actionAccountCheckMac", "payAccount", "6222000077778888").getString("ec"));
		// The receiver's balance of 300.00 assumes it held nothing before this transfer.
		assertEquals(Arrays.asList(Arrays.asList("300.00")), query("SELECT ACC_BALANCE FROM ACT_ACCOUNT WHERE ACC_NO = ?", 1, "6222000077778888"));
	}

	@Test
	public void toleratedCodeEndsTheRunAndOtherCodesFail() throws Exception {
		// The payer reports 320.50, less than the 1000.00 asked, yet ec is 0: the tolerated code
		// ends the run without an error.
		JSONObject reply = post("actionAccountTransfer", "payAccount", "6222000033334444", "recvAccount", "6222000011112222", "amount", "1000.00");
		assertEquals("0", reply.getString("ec"));
		assertEquals("320.50", reply.getJSONObject("cd").get("payBalance"));
		// A receiver account that does not exist gives ec 1.
		assertEquals("1", post("actionAccountTransfer", "payAccount", "6222000033334444", "recvAccount", "6222999999999999",
				"amount", "1.00").getString("ec"));
	}

	@Test
	public void aChangedRowFailsItsMac() throws Exception {
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			// Only the name changes and the MAC column is left as it is, so the stored MAC no
			// longer matches the row. The commit is needed because the action reads through its
			// own connection.
			LifeDBAccess.executeSQLUpdate(conn, "UPDATE ACT_ACCOUNT SET ACC_NAME = ? WHERE ACC_NO = ?", Arrays.asList("李四四", "6222000033334444"));
			conn.commit();
			JSONObject reply = post("actionAccountCheckMac", "payAccount", "6222000033334444");
			// Passes only when ec is not 0 and em carries the mismatch message.
			assertTrue(reply.toString(), !"0".equals(reply.getString("ec")) && reply.getString("em").contains("摘要码不匹配"));
		} finally {
			// Restores the seeded name, so the row's MAC matches again for the other tests.
			LifeDBAccess.executeSQLUpdate(conn, "UPDATE ACT_ACCOUNT SET ACC_NAME = ? WHERE ACC_NO = ?", Arrays.asList("李四", "6222000033334444"));
			conn.commit();
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void preliminaryCreditByTheCommonFormulas() throws Exception {
		String body = new String(WebTestSupport.post("actionPreliminaryCredit", "companyNo", "ACTC001", "format", "JSON")
				.getContentAsByteArray(), "UTF-8");
		// With only a company number, ACTC001 gets amount 1560000, term 14 and rate 0.0400.
		assertTrue(body, body.contains("\"creditAmt\":\"1560000\"") && body.contains("\"creditTerm\":\"14\"")
				&& body.contains("\"creditRate\":\"0.0400\""));
	}

	@Test
	public void productFormulaWinsAndWholeNumbersAndLongerNamesCount() throws Exception {
		// Adding branch and product makes the product's formula give 2400000 instead of 1560000,
		// while the term stays 14.
		JSONObject cd = CollectionActionsTest.post("actionPreliminaryCredit", "companyNo", "ACTC001", "financeBranchNo", "ACTB001",
				"productFlowNo", "ACTP001");
		assertEquals("2400000", cd.get("creditAmt"));
		assertEquals("14", cd.get("creditTerm"));
		// ACTC002 without a product gives 300000, term 12 and rate 0.0500.
		cd = CollectionActionsTest.post("actionPreliminaryCredit", "companyNo", "ACTC002");
		assertEquals("300000", cd.get("creditAmt"));
		assertEquals("12", cd.get("creditTerm"));
		assertEquals("0.0500", cd.get("creditRate"));
	}

	/**
	 * Only score, registered capital and industry vary between calls. Company count 20,
	 * social-security count 10, leverage 0.5 and qualification Q1 are always the same.
	 */
	private static JSONObject audit(String actionId, String productFlowNo, String branch, String score, String regCapital, String industry)
			throws Exception {
		return CollectionActionsTest.post(actionId, "productFlowNo", productFlowNo, "financeBranchNo", branch,
				"pba_creditScore", score, "pba_comNumber", "20", "pba_socialNumber", "10", "pba_registCapital", regCapital,
				"pba_leverage", "0.5", "pba_industry", industry, "pba_qualification", "Q1");
	}

	@Test
	public void auditTakesProductThenBranchThenHeadOfficeSettings() throws Exception {
		// Score 75, capital 5000000 and industry I01 meet every threshold of ACTP001 at ACTB001.
		String body = new String(WebTestSupport.post("actionQueryProductAudit", "productFlowNo", "ACTP001", "financeBranchNo", "ACTB001",
				"pba_creditScore", "75", "pba_registCapital", "5000000", "pba_industry", "I01", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"permitAuditResult\":\"1\""));
		JSONObject cd = audit("actionQueryProductAudit", "ACTP001", "ACTB001", "65", "2000000", "I03");
		assertEquals("0", cd.get("permitAuditResult"));
		// Each failed rule adds one line ending in ";\n", in the order score, capital, industry.
		assertEquals("信用评分低于设置的参数大小;\n注册资本低于设置的参数大小;\n不满足设置的行内分类;\n", cd.get("permitAuditMessage"));
		// The same values that failed above pass when neither product ACTPX nor branch ACTBX has
		// settings, so the head-office thresholds apply.
		assertEquals("1", audit("actionQueryProductAudit", "ACTPX", "ACTBX", "65", "2000000", "I03").get("permitAuditResult"));
		// With only a social-security count of 4, the message names just that one rule.
		assertEquals("社保缴交人数低于设置的参数大小;\n", CollectionActionsTest.post("actionQueryApplyAudit",
				"pba_socialNumber", "4").get("permitAuditMessage"));
	}

	@Test
	public void calculatedAuditRecordsEachBranchAndReturnsRefusedOnes() throws Exception {
		// A new request number on each run keeps rows left by earlier runs out of the queries
		// below.
		String req = "ACTREQ" + System.nanoTime();
		// Repeated list parameters form rows in the order given, so the first financeId, userId
		// and userName make up one user row for ACTB001.
		CollectionActionsTest.post("actionCalculateAudit", "financeReqNo", req, "productFlowNo", "ACTPX", "pba_creditScore", "65",
				"pba_registCapital", "2000000", "pba_qualification", "Q1", "corNo", "ACTC001",
				"branchList.financeBranchNo", "ACTB001", "branchList.financeBranchNo", "ACTB002",
				"userInfoList.financeId", "ACTB001", "userInfoList.userId", "UACTB001", "userInfoList.userName", "经办ACTB001",
				"userInfoList.financeId", "ACTB002", "userInfoList.userId", "UACTB002", "userInfoList.userName", "经办ACTB002");

		// Score 65 fails at ACTB001 and passes at ACTB002, which is admitted with an empty reason.
		assertEquals(Arrays.asList(Arrays.asList("ACTB001", "0", "信用评分低于设置的参数大小;\n"), Arrays.asList("ACTB002", "1", "")),
				query("SELECT AAR_FINANCEID, AAR_ISACCESS, AAR_REFULEREASON FROM ENGINE_ACCESS_AUDIT_RESULT WHERE AAR_REQNO = ? ORDER BY AAR_FINANCEID", 3, req));
		// Only one relation row is written, for the handler of ACTB001, with status 13.
		assertEquals(Arrays.asList(Arrays.asList("UACTB001", "13")),
				query("SELECT RCR_USERNO, RCR_OPSTT FROM FSP_REQ_COR_REL_SZYQ WHERE RCR_REQNO = ?", 2, req));
		// The operation-flow row pairs ACTB001 with company ACTC001 and its handler's name.
		assertEquals(Arrays.asList(Arrays.asList("ACTB001", "ACTC001", "经办ACTB001")),
				query("SELECT ROF_FINANCEID, ROF_CORNO, ROF_USERNAME FROM FSP_REQ_OPE_FLOW WHERE ROF_REQNO = ?", 3, req));
	}
}
