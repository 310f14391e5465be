/*
 * Posts sujrb actions by id through WebTestSupport.post, each with a flat list of name/value
 * pairs, and reads the UTF-8 reply as JSON whose ec field is the result code and whose cd object
 * holds the data the action wrote. Repeated "list.field" pairs are read by the assertions as
 * successive rows, in the order they are posted, so row indexes in the checks follow the request.
 * The list helper asserts success before it returns a named array from cd, while single-value
 * checks and failure checks read cd or ec directly. The static post is also reused by
 * SessionJobsTest for actions that need no session.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.WebTestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The list and amount jobs of the sujrb actions A to F, posted to the request servlet by action id. */
public class ReportListActionsTest {

	/** The reply of the action as JSON ({"ec":..,"em":..,"cd":{..}}), read as UTF-8. */
	static JSONObject post(String actionId, String... params) throws Exception {
		// The varargs alternate name, value, name, value; decoding the body as UTF-8 rather than
		// the platform default keeps the Chinese labels in replies comparable with the literals in
		// the assertions.
		return new JSONObject(new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8"));
	}

	static JSONArray list(JSONObject reply, String name) {
		// Passing the whole reply as the assertion message shows the failing ec and em together;
		// getJSONArray then throws if cd lacks the named list.
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd").getJSONArray(name);
	}

	@Test
	public void amountsTurnFromFenToYuanAndBack() throws Exception {
		// Fen become yuan with two decimals, left-padded where needed: 12345 gives 123.45 and 7
		// gives 0.07.
		JSONObject yuan = post("amtFormatFenToYuan", "tranAmt", "12345", "feeAmt", "7").getJSONObject("cd");
		assertEquals("123.45", yuan.getString("tranAmt"));
		assertEquals("0.07", yuan.getString("feeAmt"));
		// Yuan become whole fen whatever the number of decimals given: 12.5 gives 1250 and 3 gives
		// 300.
		JSONObject fen = post("amtFormatYuanToFen", "tranAmt", "12.5", "feeAmt", "3").getJSONObject("cd");
		assertEquals("1250", fen.getString("tranAmt"));
		assertEquals("300", fen.getString("feeAmt"));
	}

	@Test
	public void yuanWithThreeDecimalsIsNotGivenTheFieldBeforeItsValue() throws Exception {
		// Each field is converted on its own, so the three-decimal feeAmt comes back empty while
		// tranAmt in the same request still becomes 560 and the request succeeds.
		JSONObject fen = post("amtFormatYuanToFen", "tranAmt", "5.6", "feeAmt", "1.234").getJSONObject("cd");
		assertEquals("560", fen.getString("tranAmt"));
		assertEquals("", fen.getString("feeAmt"));
	}

	@Test
	public void yuanEndingInADotIsConverted() throws Exception {
		// A trailing dot with no decimals counts as whole yuan, so 12. gives 1200.
		assertEquals("1200", post("amtFormatYuanToFen", "tranAmt", "12.").getJSONObject("cd").getString("tranAmt"));
	}

	@Test
	public void fenWithOtherThanDigitsIsRefused() throws Exception {
		// Unlike a bad yuan field, a fen value with a letter fails the whole request with ec
		// EBLN0000 instead of blanking the field.
		assertEquals("EBLN0000", post("amtFormatFenToYuan", "tranAmt", "12a45").getString("ec"));
	}

	@Test
	public void loanRecordsPastTheNoticeDaysAreFlaggedOverdue() throws Exception {
		// The optime values are built from the local clock as yyyyMMdd, so R1 is today and R2 is
		// thirty days back.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.DATE, -30);
		JSONArray rows = list(post("bankLoanRecordReqOverTime", "beforeNoticeDay", "5",
				"loanRecordList.reqNo", "R1", "loanRecordList.optime", day.format(new java.util.Date()),
				"loanRecordList.reqNo", "R2", "loanRecordList.optime", day.format(monthAgo.getTime())), "loanRecordList");
		// R1 is within the 5 notice days and stays 0; R2, thirty days old, is flagged, and only a
		// lower bound of 20 is asserted on overTime rather than an exact count.
		assertEquals("0", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("1", rows.getJSONObject(1).getString("overFlag"));
		assertEquals(true, rows.getJSONObject(1).getInt("overTime") >= 20);
	}

	@Test
	public void bankMonthReportGetsRowNumbersAndATotalsRow() throws Exception {
		// Two rows go in and a totals row is appended, which gives three rows, with rowNum
		// numbering the data rows from 1.
		JSONArray rows = list(post("bankMonthReportDeal", "bankMonthReportList.financeName", "A", "bankMonthReportList.loanCount", "2",
				"bankMonthReportList.loanAmt", "100.50", "bankMonthReportList.financeName", "B", "bankMonthReportList.loanCount", "3",
				"bankMonthReportList.loanAmt", ""), "bankMonthReportList");
		assertEquals(3, rows.length());
		assertEquals("2", rows.getJSONObject(1).getString("rowNum"));
		// The blank loanAmt of row B comes back as 0 rather than empty.
		assertEquals("0", rows.getJSONObject(1).getString("loanAmt"));
		assertEquals("合计", rows.getJSONObject(2).getString("rowNum"));
		// The totals row sums each column: loanCount 2 + 3 = 5, and loanAmt 100.50 + 0 keeps two
		// decimals as 100.50.
		assertEquals("5", rows.getJSONObject(2).getString("loanCount"));
		assertEquals("100.50", rows.getJSONObject(2).getString("loanAmt"));
	}

	@Test
	public void bankMonthReportDownRowsAreAllFlagged() throws Exception {
		JSONArray rows = list(post("bankMonthReportDownDeal", "bankMonthReportList.financeName", "A",
				"bankMonthReportList.financeName", "B"), "bankMonthReportList");
		// Every row of the download variant is flagged 1, with no date given to compare.
		assertEquals("1", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("1", rows.getJSONObject(1).getString("overFlag"));
	}

	@Test
	public void cumulativeReportRowsBecomeMonthlyDifferences() throws Exception {
		// January serves only as the base: the one output row is February less January, so
		// enterpriseSum 150 - 120 = 30, the blank creditAmtSum counts as 0 to give 300, and
		// loanAmtSum 1500.5 - 1000 = 500.5.
		JSONObject reply = post("bussinessReportDataHandle",
				"cumulativeList.creTime", "201601", "cumulativeList.enterpriseSum", "120", "cumulativeList.creditCount", "10",
				"cumulativeList.creditAmtSum", "", "cumulativeList.loanCount", "4", "cumulativeList.loanAmtSum", "1000",
				"cumulativeList.creTime", "201602", "cumulativeList.enterpriseSum", "150", "cumulativeList.creditCount", "12",
				"cumulativeList.creditAmtSum", "300", "cumulativeList.loanCount", "9", "cumulativeList.loanAmtSum", "1500.5");
		JSONObject row = list(reply, "reportList").getJSONObject(0);
		assertEquals("201602", row.getString("creTime"));
		assertEquals("30", row.getString("enterpriseSum"));
		assertEquals("300", row.getString("creditAmtSum"));
		assertEquals("500.5", row.getString("loanAmtSum"));
		// Two input months yield one difference row, so the page total is 1.
		assertEquals("1", reply.getJSONObject("cd").getString("turnPageTotalNum"));
	}

	@Test
	public void loanReportAmountsAreScaledToTenThousandsWithTotals() throws Exception {
		// Amounts are shown in ten-thousands with two decimals: 123456 gives 12.35, 5000 gives
		// 0.50 and the blank loaAmt gives 0.00.
		JSONArray rows = list(post("firstLoanQueryHandle", "loanBankList.bankName", "甲行", "loanBankList.corNum", "2",
				"loanBankList.creAmtsum", "123456", "loanBankList.loaAmt", "", "loanBankList.bankName", "乙行",
				"loanBankList.corNum", "1", "loanBankList.creAmtsum", "5000", "loanBankList.loaAmt", "20000"), "reportList");
		assertEquals("12.35", rows.getJSONObject(0).getString("creAmtsum"));
		assertEquals("0.00", rows.getJSONObject(0).getString("loaAmt"));
		assertEquals("合计", rows.getJSONObject(2).getString("rowNum"));
		// The totals row sits after the two banks; corNum is 2 + 1 = 3, and creAmtsum is 12.85
		// whether the rounded 12.35 and 0.50 are added or the raw 128456 is scaled.
		assertEquals("3", rows.getJSONObject(2).getString("corNum"));
		assertEquals("12.85", rows.getJSONObject(2).getString("creAmtsum"));
		// The risk variant scales its own columns the same way: restDu 35000 becomes 3.50 in the
		// row after the single bank, and duiRiskDu, which is not posted, reads 0.00.
		JSONArray risk = list(post("firstLoanQueryHandleRisk", "loanBankList.bankName", "甲行", "loanBankList.corNum", "2",
				"loanBankList.creAmtsum", "10000", "loanBankList.loaAmt", "0", "loanBankList.restDu", "35000"), "reportList");
		assertEquals("3.50", risk.getJSONObject(1).getString("restDu"));
		assertEquals("0.00", risk.getJSONObject(1).getString("duiRiskDu"));
	}

	@Test
	public void monthlyLoanTotalsBecomeIncrementsWithRates() throws Exception {
		// Three month-end running totals become two monthly increments, labelled by the two-digit
		// month of their date.
		JSONArray rows = list(post("creditLoanSchedule", "classReportList.date", "20160131", "classReportList.loaCount", "10",
				"classReportList.loaAmt", "1000000", "classReportList.date", "20160229", "classReportList.loaCount", "14",
				"classReportList.loaAmt", "2000000", "classReportList.date", "20160331", "classReportList.loaCount", "20",
				"classReportList.loaAmt", "2500000"), "classReportList");
		assertEquals(2, rows.length());
		assertEquals("02", rows.getJSONObject(0).getString("month"));
		// The February increment is 2000000 - 1000000 = 1000000, shown in ten-thousands as 100; it
		// has no earlier increment, so its rate is a dash.
		assertEquals("100", rows.getJSONObject(0).getString("loaAmt"));
		assertEquals("-", rows.getJSONObject(0).getString("loaCountRate"));
		// March adds 6 loans against February's 4, giving +50%, and 500000 against 1000000, giving
		// -50%.
		assertEquals("50%", rows.getJSONObject(1).getString("loaCountRate"));
		assertEquals("-50%", rows.getJSONObject(1).getString("loaAmtRate"));
	}

	@Test
	public void creditLoanTotalsRowSumsAllRows() throws Exception {
		// Unlike the monthly schedule, these rows are per finance name and are kept as they are,
		// with one summed row appended.
		JSONArray rows = list(post("creditLoanSumCount", "classReportList.financeName", "A", "classReportList.creCount", "2",
				"classReportList.creAmt", "10.5", "classReportList.loaCount", "1", "classReportList.loaAmt", "3",
				"classReportList.financeName", "B", "classReportList.creCount", "3", "classReportList.creAmt", "4.5",
				"classReportList.loaCount", "0", "classReportList.loaAmt", "0"), "classReportList");
		JSONObject total = rows.getJSONObject(2);
		assertEquals("合计", total.getString("rowNum"));
		assertEquals("5", total.getString("creCount"));
		// creAmt 10.5 + 4.5 is printed with one decimal as 15.0, not with the two decimals of
		// other totals.
		assertEquals("15.0", total.getString("creAmt"));
	}

	@Test
	public void creditSuccessRateIsCreditsOverApplies() throws Exception {
		JSONArray rows = list(post("creditSuccRate", "productList.productName", "P1", "productList.applyCount", "3",
				"productList.creditCount", "1", "productList.productName", "P2", "productList.applyCount", "0",
				"productList.creditCount", "0"), "productList");
		// succRate is creditCount / applyCount with two decimals, so 1 / 3 gives 0.33; zero
		// applies give 0 instead of failing.
		assertEquals("0.33", rows.getJSONObject(0).getString("succRate"));
		assertEquals("0", rows.getJSONObject(1).getString("succRate"));
	}

	@Test
	public void financeFlowsAreCountedByStage() throws Exception {
		JSONObject cd = post("financeStatusCount", "financeFlowList.opStt", "10", "financeFlowList.opStt", "21",
				"financeFlowList.opStt", "304", "financeFlowList.opStt", "99").getJSONObject("cd");
		// Four flows give counts of 3, 2 and 1, which add to more than four, so a flow can count
		// toward more than one stage; which codes fall into which stage is not asserted here.
		assertEquals("3", cd.getString("followNum"));
		assertEquals("2", cd.getString("checkNum"));
		assertEquals("1", cd.getString("creditNum"));
	}

	@Test
	public void filePathsGetALeadingSlash() throws Exception {
		JSONArray rows = list(post("arrayToList", "fileList.name", "a.pdf", "fileList.path", "upload/a.pdf"), "fileList");
		// A relative path gains a single leading slash.
		assertEquals("/upload/a.pdf", rows.getJSONObject(0).getString("path"));
	}

	@Test
	public void listedFieldsAreCopiedRowByRow() throws Exception {
		// The source row's balance and state land on the target row with the same index, the only
		// one the target has.
		JSONArray rows = list(post("copySameDataToIcoll", "sourceList.accountNo", "6222001", "sourceList.balance", "10.00",
				"sourceList.state", "0", "targetList.accountNo", "6222001"), "targetList");
		assertEquals("10.00", rows.getJSONObject(0).getString("balance"));
		assertEquals("0", rows.getJSONObject(0).getString("state"));
	}

	@Test
	public void listsOfOtherSizesAreNotCopied() throws Exception {
		JSONObject reply = post("copySameDataToIcoll", "sourceList.accountNo", "1", "sourceList.accountNo", "2",
				"targetList.accountNo", "1");
		// Two source rows against one target row make the request fail with some nonzero ec.
		assertEquals(false, "0".equals(reply.getString("ec")));
	}

	@Test
	public void secondListThenFirstListAreJoined() throws Exception {
		JSONArray rows = list(post("extractThreeICollData", "firstList.name", "a", "secondList.name", "b",
				"secondList.name", "c"), "allList");
		// allList holds the secondList rows first, b then c, and the firstList row a comes after
		// them at index 2.
		assertEquals("b", rows.getJSONObject(0).getString("name"));
		assertEquals("a", rows.getJSONObject(2).getString("name"));
	}

	@Test
	public void hostFeesAreRenamedForTheView() throws Exception {
		JSONObject row = list(post("feeAccountFormat", "FeesInfoDetail.feeamount", "2.00", "FeesInfoDetail.feeamount1", "4.00",
				"FeesInfoDetail.feeType", "01", "FeesInfoDetail.feepayeracc", "6222001", "FeesInfoDetail.feepayeeacc", "9001"),
				"feesDetailList").getJSONObject(0);
		// feeamount becomes feeAmt and feeamount1 becomes initFeeAmt, while the payee account
		// keeps its host field name.
		assertEquals("2.00", row.getString("feeAmt"));
		assertEquals("4.00", row.getString("initFeeAmt"));
		assertEquals("9001", row.getString("feepayeeacc"));
	}

	@Test
	public void agreementsOfOneAccountAreMerged() throws Exception {
		// Rows with the same payAccount are merged into one, so three rows over two accounts give
		// two.
		JSONArray rows = list(post("finalProtorMessage", "opFlag", "0",
				"payApplyMessageTemp.payAccount", "A1", "payApplyMessageTemp.agreeType", "100", "payApplyMessageTemp.agreeNo", "N1",
				"payApplyMessageTemp.effectDate", "20240101", "payApplyMessageTemp.invDate", "20241231",
				"payApplyMessageTemp.payAccount", "A1", "payApplyMessageTemp.agreeType", "200", "payApplyMessageTemp.agreeNo", "N2",
				"payApplyMessageTemp.effectDate", "20240201", "payApplyMessageTemp.invDate", "20250131",
				"payApplyMessageTemp.payAccount", "A2", "payApplyMessageTemp.agreeType", "200", "payApplyMessageTemp.agreeNo", "N3",
				"payApplyMessageTemp.effectDate", "20240301", "payApplyMessageTemp.invDate", "20250228"), "payApplyMessage");
		assertEquals(2, rows.length());
		// The agreement numbers of a merged row are joined with "|" in their input order.
		assertEquals("N1|N2", rows.getJSONObject(0).getString("agreeNo"));
		// A2's single type-200 agreement is shown under the label 支付.
		assertEquals("支付", rows.getJSONObject(1).getString("agreeType"));
	}

	@Test
	public void agreementsOfOneTypeKeepThatType() throws Exception {
		JSONArray rows = list(post("finalProtorMessage", "opFlag", "0",
				"payApplyMessageTemp.payAccount", "A1", "payApplyMessageTemp.agreeType", "200", "payApplyMessageTemp.agreeNo", "N1",
				"payApplyMessageTemp.payAccount", "A1", "payApplyMessageTemp.agreeType", "200", "payApplyMessageTemp.agreeNo", "N2"), "payApplyMessage");
		// Two type-200 agreements of one account merge into a row that keeps the 支付 label.
		assertEquals("支付", rows.getJSONObject(0).getString("agreeType"));
	}

	@Test
	public void otherBanksNamesAreMaskedInTheChartData() throws Exception {
		// chartData is a JSON array carried as text inside a list row; names other than the given
		// bankName and the 合计 row are replaced by asterisks.
		JSONObject row = list(post("desensitizeBankName", "bankName", "本行", "chartList.chartData",
				"[{\"name\":\"本行\",\"v\":1},{\"name\":\"他行\",\"v\":2},{\"name\":\"合计\",\"v\":3}]"), "chartList").getJSONObject(0);
		// XMLView escapes the quotes of the JSON text it sends
		String data = row.getString("chartData").replace("&quot;", "\"");
		// JSON object key order is not fixed, so both orders of the masked entry are accepted.
		assertEquals(true, data.contains("{\"v\":2,\"name\":\"******\"}") || data.contains("{\"name\":\"******\",\"v\":2}"));
		assertEquals(true, data.contains("本行") && data.contains("合计") && !data.contains("他行"));
	}

	@Test
	public void productsAreScoredAgainstCreditAndCompanyData() throws Exception {
		// Each pwaSetting value is the weight of the field of the same name, compared between the
		// product row and the company's corCredit and corSetting values.
		JSONArray rows = list(post("calculateRecommend",
				"productRecList.productName", "P1", "productRecList.pca_proScore", "80", "productRecList.pba_creditScore", "60",
				"productRecList.pca_proGuaType", "1,3",
				"corCredit.pca_proScore", "70", "corCredit.pca_proGuaType", "2",
				"corSetting.pba_creditScore", "75",
				"pwaSetting.pca_proScore", "4", "pwaSetting.pba_creditScore", "4", "pwaSetting.pca_proGuaType", "2"), "productRecList");
		// score 70 < 80 (+4), credit 75 > 60 (+4), guarantee 2 not in 1,3 (-2): 10 + 6 = 16 of 10
		assertEquals("16", rows.getJSONObject(0).getString("pro_score"));
		// pro_recommend is asserted next to pro_score, so a change to how either is derived breaks
		// this check.
		assertEquals("160", rows.getJSONObject(0).getString("pro_recommend"));
	}

	@Test
	public void requestIsFirstOnlyWhenItHeadsTheList() throws Exception {
		// The flag is 1 only when the request is the first entry in corReqList for the financeId;
		// Q2 comes second and gets 0.
		assertEquals("1", post("checkCorFirstReq", "reqNo", "Q1", "financeId", "F1", "corReqList.reqNo", "Q1",
				"corReqList.financeId", "F1", "corReqList.reqNo", "Q2", "corReqList.financeId", "F1").getJSONObject("cd").getString("firstReqFlag"));
		assertEquals("0", post("checkCorFirstReq", "reqNo", "Q2", "financeId", "F1", "corReqList.reqNo", "Q1",
				"corReqList.financeId", "F1").getJSONObject("cd").getString("firstReqFlag"));
	}
}
