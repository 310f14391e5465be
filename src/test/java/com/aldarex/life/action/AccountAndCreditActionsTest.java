package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The procedure and MAC actions (flow actionAccount: ACT_ACCOUNT, procedure actAccountTransfer,
 * WEB-INF/LOAFMacConfig.xml) and the credit actions (flow actionCredit) on the seeded companies,
 * formulas and admission thresholds.
 */
public class AccountAndCreditActionsTest {

	private static List query(String sql, int columns, String... params) throws Exception {
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			return LifeDBAccess.queryMultipleResult(conn, sql, Arrays.asList(params), columns);
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void transferMovesTheAmountAndRenewsBothMacs() throws Exception {
		String body = new String(WebTestSupport.post("actionAccountTransfer", "payAccount", "6222000011112222",
				"recvAccount", "6222000077778888", "amount", "300.00", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"payBalance\":\"14700.00\""));
		WebTestSupport.runFlow("actionAccount", "checkMac", "payAccount", "6222000077778888");
		assertEquals(Arrays.asList(Arrays.asList("300.00")), query("SELECT ACC_BALANCE FROM ACT_ACCOUNT WHERE ACC_NO = ?", 1, "6222000077778888"));
	}

	@Test
	public void toleratedCodeEndsTheRunAndOtherCodesFail() throws Exception {
		Context ctx = (Context) WebTestSupport.factory().getGENEFlow("actionAccount").getContext().clone();
		ctx.put("payAccount", "6222000033334444");
		ctx.put("recvAccount", "6222000011112222");
		ctx.put("amount", "1000.00");
		assertEquals("2", WebTestSupport.factory().getGENEFlow("actionAccount").execute(ctx, "transfer"));
		assertEquals("320.50", ctx.get("payBalance"));
		try {
			WebTestSupport.runFlow("actionAccount", "transfer", "payAccount", "6222000033334444", "recvAccount", "6222999999999999",
					"amount", "1.00");
			fail();
		} catch (TranFailException e) {
			assertEquals("1", e.getErrorCode());
		}
	}

	@Test
	public void aChangedRowFailsItsMac() throws Exception {
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			LifeDBAccess.executeSQLUpdate(conn, "UPDATE ACT_ACCOUNT SET ACC_NAME = ? WHERE ACC_NO = ?", Arrays.asList("李四四", "6222000033334444"));
			conn.commit();
			WebTestSupport.runFlow("actionAccount", "checkMac", "payAccount", "6222000033334444");
			fail();
		} catch (TranFailException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("摘要码不匹配"));
		} finally {
			LifeDBAccess.executeSQLUpdate(conn, "UPDATE ACT_ACCOUNT SET ACC_NAME = ? WHERE ACC_NO = ?", Arrays.asList("李四", "6222000033334444"));
			conn.commit();
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void preliminaryCreditByTheCommonFormulas() throws Exception {
		String body = new String(WebTestSupport.post("actionPreliminaryCredit", "companyNo", "ACTC001", "format", "JSON")
				.getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"creditAmt\":\"1560000\"") && body.contains("\"creditTerm\":\"14\"")
				&& body.contains("\"creditRate\":\"0.0400\""));
	}

	@Test
	public void productFormulaWinsAndWholeNumbersAndLongerNamesCount() throws Exception {
		Context ctx = WebTestSupport.runFlow("actionCredit", "preliminaryCredit", "companyNo", "ACTC001", "financeBranchNo", "ACTB001",
				"productFlowNo", "ACTP001");
		assertEquals("2400000", ctx.get("creditAmt"));
		assertEquals("14", ctx.get("creditTerm"));
		ctx = WebTestSupport.runFlow("actionCredit", "preliminaryCredit", "companyNo", "ACTC002");
		assertEquals("300000", ctx.get("creditAmt"));
		assertEquals("12", ctx.get("creditTerm"));
		assertEquals("0.0500", ctx.get("creditRate"));
	}

	private static Context audit(String opId, String productFlowNo, String branch, String score, String regCapital, String industry)
			throws Exception {
		return WebTestSupport.runFlow("actionCredit", opId, "productFlowNo", productFlowNo, "financeBranchNo", branch,
				"pba_creditScore", score, "pba_comNumber", "20", "pba_socialNumber", "10", "pba_registCapital", regCapital,
				"pba_leverage", "0.5", "pba_industry", industry, "pba_qualification", "Q1");
	}

	@Test
	public void auditTakesProductThenBranchThenHeadOfficeSettings() throws Exception {
		String body = new String(WebTestSupport.post("actionQueryProductAudit", "productFlowNo", "ACTP001", "financeBranchNo", "ACTB001",
				"pba_creditScore", "75", "pba_registCapital", "5000000", "pba_industry", "I01", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"permitAuditResult\":\"1\""));
		Context ctx = audit("queryProductAudit", "ACTP001", "ACTB001", "65", "2000000", "I03");
		assertEquals("0", ctx.get("permitAuditResult"));
		assertEquals("信用评分低于设置的参数大小;\n注册资本低于设置的参数大小;\n不满足设置的行内分类;\n", ctx.get("permitAuditMessage"));
		assertEquals("1", audit("queryProductAudit", "ACTPX", "ACTBX", "65", "2000000", "I03").get("permitAuditResult"));
		assertEquals("社保缴交人数低于设置的参数大小;\n", WebTestSupport.runFlow("actionCredit", "queryApplyAudit",
				"pba_socialNumber", "4").get("permitAuditMessage"));
	}

	@Test
	public void calculatedAuditRecordsEachBranchAndReturnsRefusedOnes() throws Exception {
		String req = "ACTREQ" + System.nanoTime();
		IndexedCollection branches = new IndexedCollection("branchList");
		IndexedCollection users = new IndexedCollection("userInfoList");
		for (String b : new String[] { "ACTB001", "ACTB002" }) {
			KeyedCollection branch = new KeyedCollection("branch");
			branch.put("financeBranchNo", b);
			branches.add(branch);
			KeyedCollection user = new KeyedCollection("user");
			user.put("financeId", b);
			user.put("userId", "U" + b);
			user.put("userName", "经办" + b);
			users.add(user);
		}
		Context ctx = (Context) WebTestSupport.factory().getGENEFlow("actionCredit").getContext().clone();
		ctx.put("branchList", branches);
		ctx.put("userInfoList", users);
		for (String[] f : new String[][] { { "financeReqNo", req }, { "productFlowNo", "ACTPX" }, { "pba_creditScore", "65" },
				{ "pba_registCapital", "2000000" }, { "pba_qualification", "Q1" }, { "corNo", "ACTC001" } }) {
			ctx.put(f[0], f[1]);
		}
		WebTestSupport.factory().getGENEFlow("actionCredit").execute(ctx, "calculateAudit");

		assertEquals(Arrays.asList(Arrays.asList("ACTB001", "0", "信用评分低于设置的参数大小;\n"), Arrays.asList("ACTB002", "1", "")),
				query("SELECT AAR_FINANCEID, AAR_ISACCESS, AAR_REFULEREASON FROM ENGINE_ACCESS_AUDIT_RESULT WHERE AAR_REQNO = ? ORDER BY AAR_FINANCEID", 3, req));
		assertEquals(Arrays.asList(Arrays.asList("UACTB001", "13")),
				query("SELECT RCR_USERNO, RCR_OPSTT FROM FSP_REQ_COR_REL_SZYQ WHERE RCR_REQNO = ?", 2, req));
		assertEquals(Arrays.asList(Arrays.asList("ACTB001", "ACTC001", "经办ACTB001")),
				query("SELECT ROF_FINANCEID, ROF_CORNO, ROF_USERNAME FROM FSP_REQ_OPE_FLOW WHERE ROF_REQNO = ?", 3, req));
	}
}
