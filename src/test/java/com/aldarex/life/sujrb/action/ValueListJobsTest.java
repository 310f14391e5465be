/*
 * Exercises the value and list jobs by posting an action id with name/value pairs through
 * WebTestSupport and reading the JSON reply. post returns the parsed reply whatever its error
 * code. data first asserts the code is "0" and then hands back the cd object, so a test calls post
 * alone when it expects a refusal and wraps it in data when it expects success. As the tests use
 * them, repeated "list.field" parameters build the rows of a list in the order posted. Most jobs
 * run without a session; getNewReqStatus goes through a SujrbLogon, because its result depends on
 * who is logged on. WorkdayJobsTest reuses post and data.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The value and list jobs of the sujrb actions G to Q, posted to the request servlet by action id. */
public class ValueListJobsTest {

	/** The reply of the action as JSON ({"ec":..,"em":..,"cd":{..}}), read as UTF-8. */
	static JSONObject post(String actionId, String... params) throws Exception {
		// Decodes the raw bytes as UTF-8 rather than relying on a default charset, so Chinese
		// values in replies compare equal to the literals in these tests.
		return new JSONObject(new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8"));
	}

	/** The reply's data (cd) of a run that succeeded. */
	static JSONObject data(JSONObject reply) {
		// The whole reply is the assertion message, so a failed run shows its ec and em; "0" is
		// the success code that every other job check here relies on.
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	@Test
	public void sessionKeysAreFreshAndLong() throws Exception {
		// Asks for two keys: the first must be 32 characters long and the second must differ from
		// it.
		String key = data(post("generateSessionKey")).getString("sessionKey");
		assertEquals(32, key.length());
		assertNotEquals(key, data(post("generateSessionKey")).getString("sessionKey"));
	}

	@Test
	public void financeStatusKeepsTheLaterOfTwo() throws Exception {
		// getNextStatus keeps the larger of the two statuses: 30 against 20 answers 30, and 10
		// against 20 answers 20.
		assertEquals("30", data(post("getNextStatus", "financeStt", "30", "reqmentStt", "20")).getString("financeStt"));
		assertEquals("20", data(post("getNextStatus", "financeStt", "10", "reqmentStt", "20")).getString("financeStt"));
	}

	@Test
	public void pageIndexRoundsUp() throws Exception {
		// The page index is the begin position divided by the page size, rounded up: 20 / 10 gives
		// 2, while 25 / 10 is 2.5 and gives 3.
		assertEquals("2", data(post("pageSizeToIndex", "turnPageBeginPos", "20", "turnPageShowNum", "10")).getString("pageIndex"));
		assertEquals("3", data(post("pageSizeToIndex", "turnPageBeginPos", "25", "turnPageShowNum", "10")).getString("pageIndex"));
	}

	@Test
	public void receiptNumbersFollowTheSequenceAndNeedACode() throws Exception {
		// Two receipt numbers for the same code come from one sequence: each is the code followed
		// by a number, and the second number is the first plus one.
		String first = data(post("generateReceiptNo", "bsnCode", "LN")).getString("receiptNo");
		String second = data(post("generateReceiptNo", "bsnCode", "LN")).getString("receiptNo");
		assertTrue(first, first.startsWith("LN"));
		assertEquals(Long.parseLong(first.substring(2)) + 1, Long.parseLong(second.substring(2)));
		// Without bsnCode the job fails, and its ec carries the message text itself rather than a
		// code.
		assertEquals("input data can not be null", post("generateReceiptNo").getString("ec"));
	}

	/**
	 * The digest is compared as a 32-digit hex string, so the expected value and the stored one
	 * the logon checks have to change together.
	 */
	@Test
	public void passwordDigestIsTheOneTheLogonChecks() throws Exception {
		// fsp_user holds jrbuser's password 111111 digested so
		assertEquals("fd4575f8f8048a5e4f7d250c9f6b9927",
				data(post("md5Encrypt", "logonId", "jrbuser", "password", "111111")).getString("passwordDigest"));
	}

	@Test
	public void billDateMovesByThePeriods() throws Exception {
		// For one count, way 31 moves 20240131 to 20240229, so a day past the month's end is
		// pulled back to the last day of February in a leap year. Ways 32 with four counts and 33
		// with two counts both reach 20250131, which fits three and six months per count.
		assertEquals("20240229", data(post("getBillDate", "repaymentWay", "31", "firstBillDate", "20240131", "repaymentCount", "1"))
				.getString("billDate"));
		assertEquals("20250131", data(post("getBillDate", "repaymentWay", "32", "firstBillDate", "20240131", "repaymentCount", "4"))
				.getString("billDate"));
		assertEquals("20250131", data(post("getBillDate", "repaymentWay", "33", "firstBillDate", "20240131", "repaymentCount", "2"))
				.getString("billDate"));
		// A first bill date not in yyyyMMdd form is refused with RZPT90005.
		assertEquals("RZPT90005", post("getBillDate", "repaymentWay", "31", "firstBillDate", "Jan 2024", "repaymentCount", "1").getString("ec"));
	}

	@Test
	public void recordsArePoppedOneAtATime() throws Exception {
		// Records are "field#field|" entries: the first is taken off and split into payeeName and
		// payeeAccount, and the rest comes back as the new recordString, ready for the next call.
		JSONObject first = data(post("getRecordFromString", "recordString", "张三#6222001|李四#6222003|"));
		assertEquals("张三", first.getString("payeeName"));
		assertEquals("6222001", first.getString("payeeAccount"));
		assertEquals("李四#6222003|", first.getString("recordString"));
		// The named variant puts a single-field record into the field that targetField names.
		JSONObject named = data(post("getRecordFromStringNamed", "recordString", "备注一|", "targetField", "remark"));
		assertEquals("备注一", named.getString("remark"));
		// A string holding no "|" record is returned unchanged, and no payee is set.
		JSONObject none = data(post("getRecordFromString", "recordString", "no record"));
		assertEquals("no record", none.getString("recordString"));
		assertEquals("", none.optString("payeeName"));
	}

	@Test
	public void theConfiguredAccountIsQueuedAndNoneIsRefused() throws Exception {
		// With no input, the job queues the one account the program is configured with.
		JSONArray rows = data(post("prepareAccountiColl")).getJSONArray("queryAccountList");
		assertEquals(1, rows.length());
		assertEquals("6222020200112233445", rows.getJSONObject(0).getString("accountNo"));
	}

	@Test
	public void parameterHoldersDoNothing() throws Exception {
		// These two jobs set nothing the test checks; each only has to succeed.
		assertEquals("0", post("lianaApinEpin").getString("ec"));
		assertEquals("0", post("getTransferChannel").getString("ec"));
	}

	@Test
	public void flowStatesAreCountedIntoNestedTallies() throws Exception {
		// Four flow states give tallies of 3, 2 and 1, nested so that a state counted in creditNum
		// is also counted in checkNum and followNum.
		JSONObject counts = data(post("getFinanceReq", "financeFlowList.opStt", "10", "financeFlowList.opStt", "24",
				"financeFlowList.opStt", "88", "financeFlowList.opStt", "99"));
		assertEquals("3", counts.getString("followNum"));
		assertEquals("2", counts.getString("checkNum"));
		assertEquals("1", counts.getString("creditNum"));
	}

	@Test
	public void openAndNotOpenAccountsAreJoinedWithTheirFlag() throws Exception {
		// Rows of both lists land in xixiTongAccountOpenSum: the open accounts come first with
		// czlx "1", then the not-open ones with "0", three rows in all here.
		JSONArray rows = data(post("messageChangeQuery", "xixiTongAccountOpen.accountNo", "A1", "xixiTongAccountNotOpen.accountNo", "B1",
				"xixiTongAccountNotOpen.accountNo", "B2")).getJSONArray("xixiTongAccountOpenSum");
		assertEquals(3, rows.length());
		assertEquals("A1", rows.getJSONObject(0).getString("accountNo"));
		assertEquals("1", rows.getJSONObject(0).getString("czlx"));
		assertEquals("0", rows.getJSONObject(2).getString("czlx"));
	}

	@Test
	public void knownFeeSystemsAreMovedToTheSum() throws Exception {
		// The 005 row is moved to myFeeListSum, and myFeeList ends empty, so the 099 row is in
		// neither list.
		JSONObject lists = data(post("lifeHelpListCopy", "myFeeList.systemId", "005", "myFeeList.feeName", "水费",
				"myFeeList.systemId", "099", "myFeeList.feeName", "其他"));
		assertEquals(0, lists.getJSONArray("myFeeList").length());
		assertEquals(1, lists.getJSONArray("myFeeListSum").length());
		assertEquals("水费", lists.getJSONArray("myFeeListSum").getJSONObject(0).getString("feeName"));
	}

	@Test
	public void accountsTransactionsAreFlattened() throws Exception {
		// The test data holds two transactions for this account, and the second row carries the
		// flattened date and amount. An account with no transactions gives an empty list, and a
		// post with no accountNo at all fails the job.
		JSONArray trans = data(post("otherBankTransDetail", "accountNo", "6222000011112222")).getJSONArray("transList");
		assertEquals(2, trans.length());
		assertEquals("20240212", trans.getJSONObject(1).getString("tranDate"));
		assertEquals("80.50", trans.getJSONObject(1).getString("tranAmt"));
		assertEquals(0, data(post("otherBankTransDetail", "accountNo", "6222000099999999")).getJSONArray("transList").length());
		assertNotEquals("0", post("otherBankTransDetail").getString("ec"));
	}

	@Test
	public void batchBusinessCodeFollowsTheTransferTypes() throws Exception {
		// A list whose transfers are all of type 0 gives 002001, all of type 1 gives 002002, and a
		// list mixing both gives 002010.
		assertEquals("002001", data(post("getBusinessCodeBatch", "batchTransferList.transferType", "0",
				"batchTransferList.transferType", "0")).getString("businessCode"));
		assertEquals("002002", data(post("getBusinessCodeBatch", "batchTransferList.transferType", "1")).getString("businessCode"));
		assertEquals("002010", data(post("getBusinessCodeBatch", "batchTransferList.transferType", "1",
				"batchTransferList.transferType", "0", "batchTransferList.transferType", "1")).getString("businessCode"));
	}

	@Test
	public void requestsOfTheNumberAreMovedWithTheirAttachmentList() throws Exception {
		// Rows whose reqNo equals the posted reqNo move, in their order, to selectedReqList, each
		// with an attachList; the R1 row stays in reqList.
		JSONObject lists = data(post("putListToKeycoll", "reqNo", "R2", "reqList.reqNo", "R1", "reqList.corName", "甲",
				"reqList.reqNo", "R2", "reqList.corName", "乙", "reqList.reqNo", "R2", "reqList.corName", "丙"));
		assertEquals(1, lists.getJSONArray("reqList").length());
		JSONArray selected = lists.getJSONArray("selectedReqList");
		assertEquals(2, selected.length());
		assertEquals("丙", selected.getJSONObject(1).getString("corName"));
		assertTrue(selected.getJSONObject(0).has("attachList"));
		// With dirFlag 0 and no reqNo, all three rows are moved.
		assertEquals(3, data(post("putListToKeycoll", "dirFlag", "0", "reqList.reqNo", "R1", "reqList.reqNo", "R2",
				"reqList.reqNo", "R3")).getJSONArray("selectedReqList").length());
	}

	@Test
	public void theChosenAccountsFieldsAreCopied() throws Exception {
		// The accountList row whose accountNo equals payAccount supplies payAccountName and
		// payAccountOpenBank; here that is the second row, 6222003.
		JSONObject picked = data(post("getSpecifiedDataField", "payAccount", "6222003", "accountList.accountNo", "6222001",
				"accountList.accountName", "张三", "accountList.openBank", "0101", "accountList.accountNo", "6222003",
				"accountList.accountName", "李四", "accountList.openBank", "0102"));
		assertEquals("李四", picked.getString("payAccountName"));
		assertEquals("0102", picked.getString("payAccountOpenBank"));
	}

	@Test
	public void missingFieldsOfAAreFilledFromBByKey() throws Exception {
		// the second row of A (C1) posts no creditAmt
		JSONArray rows = data(post("mergeIcollWithPrimaryKey", "corList.corNo", "C2", "corList.corName", "乙", "corList.creditAmt", "80",
				"corList.corNo", "C1", "corList.corName", "甲", "creditList.corNo", "C1", "creditList.corName", "别名", "creditList.creditAmt", "500",
				"creditList.corNo", "C2", "creditList.creditAmt", "90", "creditList.corNo", "C3", "creditList.creditAmt", "70")).getJSONArray("corList");
		// C3 appears only in creditList and is not added, so corList keeps its two rows; the loop
		// checks them by corNo, not by position.
		assertEquals(2, rows.length());
		for (int i = 0; i < 2; i++) {
			JSONObject row = rows.getJSONObject(i);
			// C1 lacks creditAmt and takes 500 from creditList, while C2 keeps its own 80 over
			// creditList's 90; C1 also keeps its own corName rather than creditList's.
			assertEquals("C1".equals(row.getString("corNo")) ? "500" : "80", row.getString("creditAmt"));
			assertEquals("C1".equals(row.getString("corNo")) ? "甲" : "乙", row.getString("corName"));
		}
	}

	@Test
	public void guaranteeReportGetsRowNumbersAndTotals() throws Exception {
		JSONArray rows = data(post("guaMonthReportDeal", "guaMonthReportList.financeName", "甲", "guaMonthReportList.guaCount", "2",
				"guaMonthReportList.guaAmt", "100.5", "guaMonthReportList.financeName", "乙", "guaMonthReportList.guaCount", "3",
				"guaMonthReportList.guaAmt", "")).getJSONArray("guaMonthReportList");
		// Each row gets rowNum 1, 2 and so on, and a total row with rowNum "合计" is appended. Its
		// guaCount is 2 + 3 = 5, and its guaAmt is 100.5 plus the empty amount, counted as zero,
		// giving 100.5.
		assertEquals(3, rows.length());
		assertEquals("2", rows.getJSONObject(1).getString("rowNum"));
		assertEquals("合计", rows.getJSONObject(2).getString("rowNum"));
		assertEquals("5", rows.getJSONObject(2).getString("guaCount"));
		assertEquals("100.5", rows.getJSONObject(2).getString("guaAmt"));
	}

	@Test
	public void regionSumsAreSpreadOverTheReportRows() throws Exception {
		// The area rows of F1 are spread onto F1's report row by region id: region 12 fills the
		// gaoXin sums (count 3), region 19 fills the zhangJiaGang sums (amount 20), and a region
		// with no area row is set to 0.
		JSONObject row = data(post("guaMonthReportDateDeal", "bankMonthReportDownList.financeid", "F1",
				"bankMonthReportDownList.financeid", "F2", "bankMonthAreaList.financeid", "F1", "bankMonthAreaList.financeRegionId", "12",
				"bankMonthAreaList.loanCountSum", "3", "bankMonthAreaList.loanAmtSum", "100", "bankMonthAreaList.financeid", "F1",
				"bankMonthAreaList.financeRegionId", "19", "bankMonthAreaList.loanCountSum", "1", "bankMonthAreaList.loanAmtSum", "20"))
				.getJSONArray("bankMonthReportDownList").getJSONObject(0);
		assertEquals("3", row.getString("gaoXinCountSum"));
		assertEquals("20", row.getString("zhangJiaGangAmtSum"));
		assertEquals("0", row.getString("guSuCountSum"));
		// An area row with region id 20 fails the job with EBLN0000.
		assertEquals("EBLN0000", post("guaMonthReportDateDeal", "bankMonthReportDownList.financeid", "F1", "bankMonthAreaList.financeid", "F1",
				"bankMonthAreaList.financeRegionId", "20", "bankMonthAreaList.loanCountSum", "1", "bankMonthAreaList.loanAmtSum", "1").getString("ec"));
	}

	@Test
	public void amountsAreDividedAndRounded() throws Exception {
		// Amounts are divided by unit and rounded to two places: 123456 / 10000 = 12.3456 gives
		// 12.35, and an empty amount becomes 0.
		JSONObject row = data(post("iCollAccuracyConvert", "unit", "10000", "loanReportList.financeName", "甲",
				"loanReportList.loanAmt", "123456", "loanReportList.repayAmt", "")).getJSONArray("loanReportList").getJSONObject(0);
		assertEquals("12.35", row.getString("loanAmt"));
		assertEquals("0", row.getString("repayAmt"));
	}

	@Test
	public void transferKindsOfTheStatusAreListed() throws Exception {
		// For this date and kindStatus 0, the test data yields two transfer kinds, the second with
		// status 3.
		JSONArray kinds = data(post("getHolidayTransferKind", "queryDate", "20240101", "kindStatus", "0")).getJSONArray("transferKindList");
		assertEquals(2, kinds.length());
		assertEquals("3", kinds.getJSONObject(1).getString("status"));
	}

	@Test
	public void requirementStatusMovesOnlyForward() throws Exception {
		// Posted in jrbuser's session, because the job leaves out the flow records of the
		// logged-on user.
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// Expected moves: 30 with reqRepayStt 1 gives 60, and 20 with reqLoanStt 2 gives 40, while
		// 50 with reqRepayStt 1 stays 50.
		assertEquals("60", reqStt(logon, "reqStt", "30", "reqRepayStt", "1"));
		assertEquals("40", reqStt(logon, "reqStt", "20", "reqLoanStt", "2"));
		assertEquals("50", reqStt(logon, "reqStt", "50", "reqRepayStt", "1"));
		// the operator's own records (U1001, the logged-on user) do not count
		assertEquals("20", reqStt(logon, "reqStt", "10", "financeFlowListTemp.userIdTemp", "U1001", "financeFlowListTemp.flowSttTemp", "3",
				"financeFlowListTemp.opSttTemp", "30", "financeFlowListTemp.userIdTemp", "U2", "financeFlowListTemp.flowSttTemp", "2",
				"financeFlowListTemp.opSttTemp", "21"));
		// A reqStt of 99 is refused with RZPT0201; the raw body is parsed here because data would
		// fail on the non-zero ec.
		assertEquals("RZPT0201", new JSONObject(logon.post("getNewReqStatus", "reqStt", "99", "reqLoanStt", "1")).getString("ec"));
	}

	/**
	 * Posts getNewReqStatus in the logon's session, asserts success and returns the new reqStt.
	 */
	private static String reqStt(SujrbLogon logon, String... params) throws Exception {
		return data(new JSONObject(logon.post("getNewReqStatus", params))).getString("reqStt");
	}
}
