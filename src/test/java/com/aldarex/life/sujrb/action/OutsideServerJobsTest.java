/*
 * Exercises the sujrb jobs that call outside servers by starting three local servers once for the
 * class. Actions are posted through the request servlet with the post and data helpers of
 * ValueListJobsTest. The replies are then checked against what the servers recorded and against
 * the rows the jobs left in the database, which scalar reads back. GQServlet is serviced directly
 * with mock requests instead of through the action servlet. All tests share the database, so each
 * test either makes its keys unique or reads back only the values it needs.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.data;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.standin.platform.SmsPlatformServer;
import com.aldarex.standin.sujrbGQ.CreditReviewServer;
import com.aldarex.standin.sujrbGQ.EquityPlatformServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The sujrb jobs G to Q that call outside servers, against their stand-ins on the ports the
 * properties and settings name: the credit review (and the results it leaves in the ccc_* tables),
 * the equity platform both ways (the SMS platform behind GQServlet), and the product limits in the
 * database.
 */
public class OutsideServerJobsTest {

	/**
	 * Set in startServers and stopped in stopServers. The fields are static because JUnit 4
	 * class-level hooks must be static.
	 */
	private static CreditReviewServer review;

	private static EquityPlatformServer equity;

	private static SmsPlatformServer sms;

	@BeforeClass
	public static void startServers() throws Exception {
		// Prepares the servlet environment before any server starts. The ports below must be the
		// ones the jobs are set up to call, or the jobs would reach no server.
		WebTestSupport.servlet();
		// Unlike the other two servers, the credit review server is started with a JSON file path
		// as well as a port.
		review = CreditReviewServer.start(18170, "stubs/com/aldarex/standin/sujrbGQ/CreditReviewServer.json");
		equity = EquityPlatformServer.start(18171);
		sms = SmsPlatformServer.start(18150);
	}

	@AfterClass
	public static void stopServers() {
		review.stop();
		equity.stop();
		sms.stop();
	}

	/** The first column of the first row of the query with its parameters, or null. */
	private static String scalar(String sql, String... params) throws Exception {
		// The connection is handed back through releaseConnection in the finally block, so a
		// failing query still returns it.
		Connection conn = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are numbered from 1, hence i + 1. Every parameter is bound as a
				// string.
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			// Only the first row is read. An empty result gives null rather than an exception.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/**
	 * Builds the name/value list for getCorCreditChecking: ten fixed entries (five pairs) followed
	 * by one corNoList.corNo pair per enterprise number. For two numbers the array has 10 + 2 * 2
	 * = 14 slots, with the numbers at indices 11 and 13. With no numbers only the fixed pairs are
	 * sent.
	 */
	private static JSONObject review(String... corNos) throws Exception {
		String[] params = new String[10 + 2 * corNos.length];
		String[] fixed = { "applyDateStart", "2022-01-01", "applyDateEnd", "2024-12-31", "applyMatter", "授信审查", "applyUser", "张三",
				"applyUnit", "甲银行" };
		System.arraycopy(fixed, 0, params, 0, 10);
		for (int i = 0; i < corNos.length; i++) {
			params[10 + 2 * i] = "corNoList.corNo";
			params[11 + 2 * i] = corNos[i];
		}
		return post("getCorCreditChecking", params);
	}

	@Test
	public void reviewFindingsInTheWindowAreStoredAndShown() throws Exception {
		// The loop below matches each result by its ccc_corno rather than by position, so the
		// order of the results does not matter.
		JSONArray results = data(review("COR002", "COR001")).getJSONArray("checkResults");
		assertEquals(2, results.length());
		for (int i = 0; i < 2; i++) {
			JSONObject result = results.getJSONObject(i);
			assertEquals("COR002".equals(result.getString("ccc_corno")) ? "关注" : "通过", result.getString("result"));
		}
		JSONObject shown = data(post("queryCorCreditChecking", "corNo", "COR002"));
		assertEquals("1", shown.getString("flag"));
		JSONArray penalties = shown.getJSONArray("ccc_adm_penalty");
		assertEquals(1, penalties.length());
		assertEquals("环保处罚", penalties.getJSONObject(0).getString("item_name"));
		assertEquals(0, shown.getJSONArray("ccc_outstanding_fee").length());
		assertEquals(0, shown.getJSONArray("ccc_tt_yw_l_sxxwxx").length());
		// Counts every key of the shown data that starts with ccc_. That is the two name lists,
		// ccc_table_names and ccc_column_names, plus 25 finding lists, which gives 2 + 25.
		int lists = 0;
		for (String key : shown.keySet()) {
			lists += key.startsWith("ccc_") ? 1 : 0;
		}
		assertEquals(2 + 25, lists);
		// Index 2 of the table and column name lists is the entry that carries the ccc_adm_penalty
		// label; the assertion depends on that position.
		assertEquals("行政处罚", shown.getJSONArray("ccc_table_names").getJSONObject(2).getString("ccc_adm_penalty"));
		assertTrue(shown.getJSONArray("ccc_column_names").getJSONObject(2).getString("ccc_adm_penalty").contains("认定日期"));
		// COR001 has no findings to show, so its flag is 0 where COR002's is 1.
		assertEquals("0", data(post("queryCorCreditChecking", "corNo", "COR001")).getString("flag"));
		// The outgoing call is logged with the review URL as LMT_OPTID. MAX reads the highest log
		// type among all such rows.
		assertEquals("6", scalar("SELECT MAX(LMT_LOGTYPE) FROM fsp_log_in WHERE LMT_OPTID = 'http://localhost:18170/ccc/check'"));
	}

	@Test
	public void aLaterReviewReplacesTheFindingButKeepsWhenItWasFirstSeen() throws Exception {
		data(review("COR002"));
		String first = scalar("SELECT MIN(CCC_CREATETIME) FROM ccc_adm_penalty WHERE CCC_CORNO = 'COR002'");
		// The sleep of 1.1 seconds makes the second review's time differ from the first even at
		// one-second resolution, so an overwritten create time would not equal first.
		Thread.sleep(1100);
		data(review("COR002"));
		// After two reviews exactly one COR002 row is in state 0, so the later review replaces the
		// current row instead of adding a second one.
		assertEquals("1", scalar("SELECT COUNT(*) FROM ccc_adm_penalty WHERE CCC_CORNO = 'COR002' AND CCC_STATE = '0'"));
		assertEquals(first, scalar("SELECT CCC_CREATETIME FROM ccc_adm_penalty WHERE CCC_CORNO = 'COR002' AND CCC_STATE = '0'"));
	}

	@Test
	public void reviewNeedsKnownEnterprises() throws Exception {
		JSONObject unknown = review("NOPE");
		assertEquals("ERCCC0001", unknown.getString("ec"));
		assertEquals("待查询的企业不存在", unknown.getString("em"));
		// An empty enterprise list gets the same error code as an unknown one.
		assertEquals("ERCCC0001", review().getString("ec"));
	}

	@Test
	public void financeAmountIsSealedForTheEquityPlatform() throws Exception {
		data(post("getPublishingParameters", "financeAmt", "1000"));
		// Takes the last body the equity server recorded, since earlier calls may have left others
		// in the list.
		String received = equity.received().get(equity.received().size() - 1);
		assertEquals("1000", new JSONObject(received).getString("data"));
	}

	private static MockHttpServletResponse toGQServlet(String method, String body) throws Exception {
		// A fresh servlet per call is serviced directly with a mock request and response, so no
		// container is involved. The body is sent as UTF-8 bytes so the Chinese text arrives
		// intact.
		GQServlet servlet = new GQServlet();
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/GQServlet");
		request.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void platformsMessageIsSentAndAnsweredSealed() throws Exception {
		// The current time goes into timeStamp so that the message is not refused as stale; the
		// next test sends one ten minutes old.
		String message = "{\"type\":\"sendMsg\",\"timeStamp\":\"" + System.currentTimeMillis()
				+ "\",\"mobileNos\":\"13800000021\",\"mobileMessage\":\"申请已受理\"}";
		// The body is sealed with EquityPlatformServer.seal and the reply is opened with its open
		// method, so both directions go through the same scheme.
		String reply = toGQServlet("POST", EquityPlatformServer.seal(message)).getContentAsString();
		assertEquals("1", new JSONObject(reply).getString("ec"));
		String opened = EquityPlatformServer.open(reply);
		assertTrue(opened, opened.contains("\"ReturnStatus\":\"Success\""));
		assertFalse(opened, opened.contains("RemainPoint"));
		assertEquals("申请已受理", scalar("SELECT MAX(SPI_CONTENT) FROM fsp_sms_flow_info WHERE SPI_MOBILES = '13800000021'"));
		// The log row is found by LMT_RESULT equal to the whole sealed reply, and its type must be
		// 5.
		assertEquals("5", scalar("SELECT LMT_LOGTYPE FROM fsp_log_in WHERE LMT_RESULT = ?", reply));
	}

	@Test
	public void platformsFaultyMessagesGetTheirReason() throws Exception {
		// 600000 ms is ten minutes in the past, which is enough to be refused as a timestamp
		// timeout.
		String stale = "{\"type\":\"sendMsg\",\"timeStamp\":\"" + (System.currentTimeMillis() - 600000) + "\",\"mobileNos\":\"13800000021\"}";
		assertEquals("timeStamp超时", new JSONObject(toGQServlet("POST", EquityPlatformServer.seal(stale)).getContentAsString()).getString("em"));
		String other = "{\"type\":\"report\",\"timeStamp\":\"" + System.currentTimeMillis() + "\"}";
		// A GET with an unknown type is answered with the unknown-type reason, not with a refusal
		// of the method.
		assertEquals("参数type类型不存在", new JSONObject(toGQServlet("GET", EquityPlatformServer.seal(other)).getContentAsString()).getString("em"));
		// An unsealed body with a wrong appKey is refused with the appKey reason.
		assertEquals("appKey错误", new JSONObject(toGQServlet("POST", "{\"appKey\":\"X\",\"aesKey\":\"\"}").getContentAsString()).getString("em"));
	}

	@Test
	public void platformsMessageThatCannotBeOpenedIsLoggedToo() throws Exception {
		// System.nanoTime makes the body unique, so the lookup by LMT_PARAM finds only this call's
		// row.
		String body = "{\"appKey\":\"X" + System.nanoTime() + "\",\"aesKey\":\"\"}";
		toGQServlet("POST", body);
		assertEquals("5", scalar("SELECT LMT_LOGTYPE FROM fsp_log_in WHERE LMT_PARAM = ?", body));
	}

	@Test
	public void creditLimitsFollowTheProductCapsLoansAndRepayments() throws Exception {
		// Amounts are posted in yuan and come back in units of ten thousand. CF1 links the credit
		// to loan LF1 through flowNo, and LF1 links the loan to its repayment the same way.
		JSONObject limits = data(post("limitDetailParse", "corNo", "COR002", "creditList.creFlowNo", "CF1", "creditList.fprFlowNo", "2",
				"creditList.pciTotalAmt", "8000000", "loanList.flowNo", "CF1", "loanList.loaFlowNo", "LF1", "loanList.flaAmt", "2000000",
				"loanList.loaAmt", "1500000", "repayList.flowNo", "LF1", "repayList.rlAmt", "500000"));
		// the enterprise's own 苏科贷 limit before the general one; 科技贷 from the general limits
		assertEquals("400", limits.getString("SKDAmt"));
		assertEquals("500", limits.getString("KJDAmt"));
		assertEquals("0", limits.getString("XJZZDAmt"));
		// the view escapes the quotes of the JSON text
		JSONObject credit = new JSONArray(limits.getString("result").replace("&quot;", "\"")).getJSONObject(0);
		// 8000000 / 10000 = 800.00.
		assertEquals("800.00", credit.getString("pciTotalAmt"));
		// 350.00 matches flaAmt 2000000 plus loaAmt 1500000, that is 3500000, divided by 10000.
		assertEquals("350.00", credit.getString("pciUseAmt"));
		JSONObject loan = credit.getJSONArray("loanListData").getJSONObject(0);
		// 100.00 matches loaAmt 1500000 less the repaid 500000, in units of ten thousand.
		assertEquals("100.00", loan.getString("pciUsedAmt"));
		assertEquals("50.00", loan.getJSONArray("repayListData").getJSONObject(0).getString("rlAmt"));
		// the products in their period: 扎根贷 and 先进制造贷 from the general limits; one that ended gives 0
		JSONObject dated = data(post("limitDetailParse", "corNo", "COR002", "pciZgdstartDate", "20200101", "xjzzdStartDate", "20200101"));
		assertEquals("200", dated.getString("ZGDAmt"));
		assertEquals("1000", dated.getString("XJZZDAmt"));
		// An end date in the past closes the product's period, so its limit is 0.
		assertEquals("0", data(post("limitDetailParse", "corNo", "COR002", "xjzzdStartDate", "20200101", "xjzzdEndDate", "20210101"))
				.getString("XJZZDAmt"));
		// a company with every limit of its own, the mpd limit that of its belonging type 2 in its period
		JSONObject own = data(post("limitDetailParse", "corNo", "COR003", "pciBelongType", "2", "mpdStartDate", "20200101"));
		assertEquals("420|430|450|480|490|500", own.getString("ZSDAmt") + "|" + own.getString("YKDAmt") + "|" + own.getString("LSDAmt") + "|"
				+ own.getString("GZRAmt") + "|" + own.getString("ZYDAmt") + "|" + own.getString("mpdAmt"));
		// Without limits of its own, COR002 gets the general ZSD limit of 100, where COR003 has
		// its own 420.
		assertEquals("100", dated.getString("ZSDAmt"));
	}
}
