/*
 * Posts sujrb actions by id through the request servlet with name/value pairs. Repeating a
 * list-prefixed name such as guaLoanList.reqNo starts a further row, so each call builds its small
 * lists inline. The cd helper checks for success before returning the payload, and day builds
 * yyyyMMdd dates relative to today so the time-dependent jobs behave the same whatever day they
 * run. Files the jobs write, PDFs and .xls sheets, are reopened from the returned paths and
 * checked. The risk test reads back the rows it caused in fsp_loanrisk_warnin_task.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The lease, report, log and risk jobs of the sujrb actions R to Z, posted to the request servlet by action id. */
public class RentAndReportJobsTest {

	/**
	 * Parses the UTF-8 body as JSON without checking ec. It serves the calls where an error reply
	 * is expected; cd serves the rest.
	 */
	static JSONObject post(String actionId, String... params) throws Exception {
		return new JSONObject(new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8"));
	}

	static JSONObject cd(JSONObject reply) {
		// The whole reply is the failure message, so the error code shows when ec is not 0.
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so day(-40) gives a valid date in an
		// earlier month.
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Test
	public void guaranteesNearTheirLimitDateAreFlagged() throws Exception {
		// With beforeNoticeDay 3, G1 ends tomorrow, inside the three days, and is flagged 1. G2
		// ends in 60 days, so it is flagged 0 with an empty overTime.
		JSONArray rows = cd(post("reGuaLoanRecordOverTime", "beforeNoticeDay", "3", "guaLoanList.reqNo", "G1",
				"guaLoanList.guaLimitDate", day(1), "guaLoanList.reqNo", "G2", "guaLoanList.guaLimitDate", day(60))).getJSONArray("guaLoanList");
		assertEquals("1", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("0", rows.getJSONObject(1).getString("overFlag"));
		assertEquals("", rows.getJSONObject(1).getString("overTime"));
	}

	@Test
	public void leaseRequestsGetAttentionAndAuditHints() throws Exception {
		// A was opened today with status 10 and is flagged 0. B (status 20) and C (status 12) were
		// both opened 40 days ago, yet B gets flag 1 with a negative overTime and C gets flag 2
		// with an overTime above 10. The flag therefore depends on the status as well as the age.
		JSONArray rows = cd(post("rentReqHint", "frMaxAttStayTime", "10", "frMaxAuditStayTime", "5", "attHintTime", "2",
				"auditHintTime", "1", "rentReqList.reqNo", "A", "rentReqList.opStt", "10", "rentReqList.optime", day(0) + "093000",
				"rentReqList.reqNo", "B", "rentReqList.opStt", "20", "rentReqList.optime", day(-40) + "093000",
				"rentReqList.reqNo", "C", "rentReqList.opStt", "12", "rentReqList.optime", day(-40) + "093000"))
				.getJSONArray("rentReqList");
		assertEquals("0", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("1", rows.getJSONObject(1).getString("overFlag"));
		assertTrue(rows.getJSONObject(1).getInt("overTime") < 0);
		assertEquals("2", rows.getJSONObject(2).getString("overFlag"));
		assertTrue(rows.getJSONObject(2).getInt("overTime") > 10);
	}

	@Test
	public void leaseIsOverdueWhenTheLateDaysAddUpToMoreThanThirty() throws Exception {
		// Row one, billed 2024-01-01 and repaid 2024-01-20, is 19 days late; row two, 20240201 to
		// 20240215, is 14 days late. 19 + 14 = 33 is more than thirty, so overDue is 1. Dashed and
		// plain dates are both accepted.
		assertEquals("1", cd(post("rentOverDue", "repayList.repaymentDate", "2024-01-20", "repayList.billDate", "2024-01-01",
				"repayList.repaymentDate", "20240215", "repayList.billDate", "20240201")).getString("overDue"));
		// Row one, 20240101 to 20240131, adds 30 days, which is not more than thirty. The second
		// row has an empty bill date, and overDue stays 0.
		assertEquals("0", cd(post("rentOverDue", "repayList.repaymentDate", "20240131", "repayList.billDate", "20240101",
				"repayList.repaymentDate", "20240101", "repayList.billDate", "")).getString("overDue"));
		// Slashed dates are refused with RZPT90006.
		assertEquals("RZPT90006", post("rentOverDue", "repayList.repaymentDate", "2024/01/31", "repayList.billDate", "20240101").getString("ec"));
	}

	@Test
	public void leaseRowsNotYetRepaidAreLeftOut() throws Exception {
		// The first bill date pairs with the only repayment date: 20240101 to 20240315 is 31 + 29
		// + 14 = 74 days in 2024, which alone gives 1. The second row has no repayment date.
		assertEquals("1", cd(post("rentOverDue", "repayList.billDate", "20240101", "repayList.billDate", "20240201",
				"repayList.repaymentDate", "20240315")).getString("overDue"));
	}

	@Test
	public void leaseLettersAreWrittenAsPdf() throws Exception {
		JSONObject letter = cd(post("rentConfirmDown", "letterRentAmt", "100", "confirmSheetNo", "17", "financeName", "示例租赁",
				"creGuaName", "示例担保", "corName", "示例制造", "pciUsedAmt", "200", "pciUseAmt", "300"));
		assertEquals("17", letter.getString("confirmSheetNo"));
		// The name ends with the sheet number in full-width brackets, here （17）.
		assertTrue(letter.getString("confirmSheetPath").endsWith("）第（17）号.pdf"));
		// Read as ISO-8859-1 so each byte becomes one char and the %PDF header compares exactly.
		assertTrue(new String(Files.readAllBytes(new File(letter.getString("confirmSheetPath")).toPath()), "ISO-8859-1").startsWith("%PDF"));
		// No confirmSheetNo is posted this time, so the only source of 17 in this call is the
		// earlier letter's path.
		JSONObject again = cd(post("rentConfirmDown", "confirmSheetPath", letter.getString("confirmSheetPath"), "financeName", "示例租赁",
				"creGuaName", "示例担保", "corName", "示例制造", "letterRentAmt", "50", "pciUsedAmt", "300", "pciUseAmt", "200"));
		assertEquals("17", again.getString("confirmSheetNo"));
		// A bare file name as the path is refused with RZPT90003.
		assertEquals("RZPT90003", post("rentConfirmDown", "confirmSheetPath", "letter.pdf").getString("ec"));

		JSONObject record = cd(post("rentRecordDown", "financeName", "示例租赁", "creGuaName", "示例担保", "recordNo", "42",
				"corName", "示例制造", "loaAmt", "500", "loaStartDate", "20240101", "loaEndDate", "20250101"));
		// Record number 42 is padded to six digits, 000042.
		assertEquals("000042", record.getString("recordNo"));
		assertTrue(record.getString("recordFileName").endsWith("第（000042）号.pdf"));
		assertTrue(new File(record.getString("recordDownPath")).length() > 0);
		// A non-numeric record number is refused with RZPT90002, and so is a finance name with
		// path steps on the next line.
		assertEquals("RZPT90002", post("rentRecordDown", "financeName", "示例租赁", "recordNo", "x").getString("ec"));
		assertEquals("RZPT90002", post("rentRecordDown", "financeName", "../../escape", "recordNo", "1").getString("ec"));
	}

	@Test
	public void reportRowsAreScaledWithATotalsRow() throws Exception {
		// Amounts are posted in yuan and returned in hundred millions with two decimals, so
		// 150000000 becomes 1.50. Two areas give three rows, the last a totals row: 3 + 4 = 7
		// enterprises and 1.50 + 0.50 = 2.00.
		JSONArray areas = cd(post("reportDataHandleAreas", "reportDataList.areaName", "甲市", "reportDataList.regCorNum", "3",
				"reportDataList.reqNum", "2", "reportDataList.reqAmtSum", "150000000", "reportDataList.creCorNum", "1",
				"reportDataList.XYCreCorNum", "1", "reportDataList.XBDCreCorNum", "0",
				"reportDataList.areaName", "乙市", "reportDataList.regCorNum", "4", "reportDataList.reqNum", "1",
				"reportDataList.reqAmtSum", "50000000", "reportDataList.creCorNum", "2", "reportDataList.XYCreCorNum", "0",
				"reportDataList.XBDCreCorNum", "2")).getJSONArray("reportList");
		assertEquals(3, areas.length());
		assertEquals("1.50", areas.getJSONObject(0).getString("reqAmtSum"));
		// creAmtsum was not posted, so it shows as 0.00.
		assertEquals("0.00", areas.getJSONObject(0).getString("creAmtsum"));
		assertEquals("合计", areas.getJSONObject(2).getString("rowNum"));
		assertEquals("7", areas.getJSONObject(2).getString("regCorNum"));
		assertEquals("2.00", areas.getJSONObject(2).getString("reqAmtSum"));
		JSONArray finances = cd(post("reportDataHandleFinances", "reportDataList.finaceName", "城东支行", "reportDataList.corNum", "",
				"reportDataList.creditAmtSum", "250000000", "reportDataList.creCorNum", "5")).getJSONArray("reportList");
		// An empty corNum shows as 0. Row 1 is the totals row, where 250000000 becomes 2.50.
		assertEquals("0", finances.getJSONObject(0).getString("corNum"));
		assertEquals("2.50", finances.getJSONObject(1).getString("creditAmtSum"));
		JSONArray guarantees = cd(post("reportDataHandleGuarantees", "reportDataList.financeName", "示例担保", "reportDataList.corNum", "2",
				"reportDataList.guaAmt", "123456", "reportDataList.creAmtsum", "")).getJSONArray("reportList");
		// guaAmt is scaled to ten thousands and rounded: 123456 gives 12.3456, which is 12.35.
		// With a single row the total equals it.
		assertEquals("12.35", guarantees.getJSONObject(0).getString("guaAmt"));
		assertEquals("12.35", guarantees.getJSONObject(1).getString("guaAmt"));
	}

	private static HSSFSheet sheet(String path) throws Exception {
		// The stream is closed once the workbook has been read, and only the first sheet is
		// returned.
		try (FileInputStream in = new FileInputStream(path)) {
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	@Test
	public void reportsAreDownloadedAsSpreadsheets() throws Exception {
		String file = cd(post("reportDownload", "reportList.areaName", "甲市", "reportList.regCorNum", "3", "reportList.creAmtsum", "1.50"))
				.getString("downloadFile");
		// The sheet is written under the tempDownloadDir setting with a fixed file name.
		assertTrue(file.startsWith(LifeStandard.getSelfDefineSettingsValue("tempDownloadDir")) && file.endsWith("areaReport.xls"));
		HSSFSheet sheet = sheet(file);
		// Row 0 holds the title, row 1 the headers and row 2 the first area.
		assertEquals("地区业务统计表", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("注册企业数", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("甲市", sheet.getRow(2).getCell(0).getStringCellValue());

		file = cd(post("reportDownloadGuaBalance", "guaBalanceList.startAmt", "100", "guaBalanceList.startCorNum", "2",
				"guaBalanceList.addAmt", "30", "guaBalanceList.addCorNum", "1", "guaBalanceList.releaseAmt", "20",
				"guaBalanceList.releaseCorNum", "1", "guaBalanceList.endAmt", "110", "guaBalanceList.endCorNum", "2")).getString("downloadFile");
		assertTrue(file, file.endsWith("guaBalance.xls"));
		sheet = sheet(file);
		assertEquals("在保余额变动表", sheet.getRow(0).getCell(0).getStringCellValue());
		// Row 5, column 1 holds the posted endAmt 110 as text.
		assertEquals("110", sheet.getRow(5).getCell(1).getStringCellValue());
		// With no guaBalanceList rows the job is refused with RZPT90001.
		assertEquals("RZPT90001", post("reportDownloadGuaBalance").getString("ec"));

		sheet = sheet(cd(post("reportDownloadTitle", "loanReportList.financeName", "城东支行", "loanReportList.loanCount", "3",
				"loanReportList.loanAmt", "90")).getString("downloadFile"));
		assertEquals("放款统计表", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("笔数", sheet.getRow(2).getCell(1).getStringCellValue());
		// Row 2 holds the headers and row 3 the first data row, whose column 2 is loanAmt.
		assertEquals("90", sheet.getRow(3).getCell(2).getStringCellValue());

		// The conditions list loanAmt before financeName, yet the headers below put the name in
		// column 0 and the amount in column 1.
		String relative = cd(post("reportDownloadWithConditions", "conditions", "loanAmt, financeName", "loanReportList.financeName", "城东支行",
				"loanReportList.loanCount", "3", "loanReportList.loanAmt", "90")).getString("downloadFile");
		assertTrue(relative, relative.startsWith("upload/toDelete/"));
		// The returned path is relative, here resolved under perbank/files in the system temp
		// directory.
		sheet = sheet(System.getProperty("java.io.tmpdir") + "/perbank/files/" + relative);
		assertEquals("名称", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("金额", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals("90", sheet.getRow(3).getCell(1).getStringCellValue());
		assertTrue(relative, relative.endsWith(".xls"));
		// Without conditions the job does not succeed.
		assertNotEquals("0", post("reportDownloadWithConditions", "loanReportList.loanAmt", "90").getString("ec"));
	}

	@Test
	public void logEntriesGetBusinessNameAndResultText() throws Exception {
		// Code 00000000 maps to a result text. A code with no mapping comes back unchanged, as X9
		// shows below.
		JSONObject done = cd(post("resolveLogInfo", "businessCode", "jrbUserInfo", "operationResult", "00000000"));
		assertEquals("用户信息", done.getString("businessName"));
		assertEquals("交易成功", done.getString("operationResult"));
		JSONObject failed = cd(post("resolveLogInfo", "businessCode", "PB0000", "operationResult", "EBPB0000"));
		assertEquals("登录", failed.getString("businessName"));
		assertEquals("用户不存在", failed.getString("operationResult"));
		assertEquals("X9", cd(post("resolveLogInfo", "businessCode", "X9", "operationResult", "X9")).getString("operationResult"));
	}

	@Test
	public void riskWarningsAreRecordedByLevel() throws Exception {
		// System.nanoTime makes the loan id unique, so the query below sees only this call's rows.
		String loan = "L" + System.nanoTime();
		cd(post("ristWarning", "FCI_CORNO", "CORRZ1", "financeId", loan, "d2_entstatus", "停业", "d2_entstatus_old", "存续",
				"d2_opscope", "制造", "d2_kjsbrs", "35", "d2_kjsbrs_old", "50",
				"riskList.pol_type", "COMCOUNT", "riskList.apr_value", "10", "riskList.villName", "20", "riskList.floorNum", "30",
				"riskList.pol_type", "CDSCOUNT", "riskList.apr_value", "600", "riskList.villName", "700", "riskList.floorNum", "800",
				"pba_creditScore", "650", "pba_creditScore_old", "500"));
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement(
					"SELECT LRW_TYPE, LRW_LEVEL, LRW_TARGET, LRW_ISRISK FROM fsp_loanrisk_warnin_task WHERE LRW_BANKID = ? ORDER BY LRW_ID");
			ps.setString(1, loan);
			ResultSet rs = ps.executeQuery();
			StringBuilder found = new StringBuilder();
			while (rs.next()) {
				found.append(rs.getString(1)).append(':').append(rs.getString(2)).append(':').append(rs.getString(3))
						.append(':').append(rs.getString(4)).append(' ');
			}
			// Each row reads TYPE:LEVEL:TARGET:ISRISK. COMCOUNT's target 30 is the floorNum posted
			// with it, and CDSCOUNT's target 650 is the new pba_creditScore.
			assertTrue(found.toString(), found.toString().startsWith("MANSTATUS:RED:null:1 COMCOUNT:RED:30:1 CDSCOUNT:YEL:650:1 "));
			// ASFCOUNT was not posted in riskList, but it is still recorded, with an empty level
			// and ISRISK 0.
			assertTrue(found.toString(), found.toString().contains("ASFCOUNT::null:0"));
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}
}
