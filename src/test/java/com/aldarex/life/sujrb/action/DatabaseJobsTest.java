/*
 * Jobs are posted through ReportListActionsTest.post and list. query() prepares or reads tables
 * directly through the ebank_ds data source of WebTestSupport.factory(). bankInfo() drives
 * bankInfoServlet the way a caller would: it sends an AuthID header of the app id and the current
 * epoch seconds, DES-encrypted with DESutils. It then decrypts the reply with the same key before
 * parsing it as JSON. The other servlets are served directly with mock requests.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ReportListActionsTest.list;
import static com.aldarex.life.sujrb.action.ReportListActionsTest.post;
import static org.junit.Assert.assertEquals;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.credit.util.DESutils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** The database jobs and the servlets of the sujrb actions A to F, on the seed rows of seed.sql. */
public class DatabaseJobsTest {

	/**
	 * Each statement in before runs as an update. Then, unless sql is null, the first column of
	 * every row is returned joined by semicolons, such as a;b. A query with no rows gives an empty
	 * string.
	 */
	private static String query(String sql, String... before) throws Exception {
		try (Connection connection = ((DataSource) WebTestSupport.factory().getService(null, "ebank_ds")).getConnection();
				Statement statement = connection.createStatement()) {
			for (int i = 0; i < before.length; i++) {
				statement.executeUpdate(before[i]);
			}
			if (sql == null) {
				return null;
			}
			ResultSet rs = statement.executeQuery(sql);
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				rows.append(rows.length() > 0 ? ";" : "").append(rs.getString(1));
			}
			return rows.toString();
		}
	}

	@Test
	public void creditsReferencedByLoansOrGroupCreditsCannotBeModified() throws Exception {
		// Five credits are posted as repeated reqNo/creFlowNo pairs. REQ002 and REQ003 are
		// expected to get flag 0, and REQ001, REQ004 and REQ009 flag 1.
		JSONArray rows = list(post("creditModifyJudge", "userBranchId", "FIN01",
				"creditList.reqNo", "REQ002", "creditList.creFlowNo", "CF001", "creditList.reqNo", "REQ001", "creditList.creFlowNo", "CF002",
				"creditList.reqNo", "REQ003", "creditList.creFlowNo", "CF003", "creditList.reqNo", "REQ004", "creditList.creFlowNo", "CF004",
				"creditList.reqNo", "REQ009", "creditList.creFlowNo", "CF999"), "creditList");
		String flags = "";
		// The flags are joined in reply order, so the reply must also keep the posted order of the
		// rows.
		for (int i = 0; i < rows.length(); i++) {
			flags += rows.getJSONObject(i).getString("modifyFlag");
		}
		assertEquals("01011", flags);
	}

	@Test
	public void feeOfTheBusinessCodeComesFromTheProcedure() throws Exception {
		// With a pay account on 002002, a 10000 transfer gives fee 5.00, discount 1.00 and type
		// 01.
		JSONObject cd = post("feeCalculate", "payAccount", "6222001", "businessCode", "002002", "tranAmt", "10000").getJSONObject("cd");
		assertEquals("5.00", cd.getString("chargeFee"));
		assertEquals("1.00", cd.getString("feeDiscount"));
		assertEquals("01", cd.getString("feeType"));
		// Without a pay account, a 100 transfer on the same code gives 2.00.
		assertEquals("2.00", post("feeCalculate", "businessCode", "002002", "tranAmt", "100").getJSONObject("cd").getString("chargeFee"));
		// On 002010, a posted businessDiscount of 0.4 with 100000 gives a fee of 40.00.
		assertEquals("40.00", post("feeCalculate", "businessCode", "002010", "tranAmt", "100000", "businessDiscount", "0.4")
				.getJSONObject("cd").getString("chargeFee"));
	}

	@Test
	public void businessCodeWithoutAFeeRuleFails() throws Exception {
		// A business code with no fee rule ends the job with EBPB0101.
		assertEquals("EBPB0101", post("feeCalculate", "businessCode", "009999", "tranAmt", "100").getString("ec"));
	}

	@Test
	public void attachmentFoldersAreRegisteredByCreditNumber() throws Exception {
		// the folder the flow names, of this machine
		File root = new File(System.getProperty("java.io.tmpdir"), "perbank/files/attachment/Finance");
		// CRN001 holds one file and is the only folder expected to register a row. CRN002 and
		// CRN404 are empty folders whose names are expected to produce the two error rows.
		new File(root, "CRN001").mkdirs();
		Files.write(new File(root, "CRN001/contract.pdf").toPath(), new byte[] { 1 });
		new File(root, "CRN002").mkdirs();
		new File(root, "CRN404").mkdirs();
		// With sql null, this only clears the CF001 attachment rows and every errorinfo row, so
		// the asserts see only what this run writes.
		query(null, "DELETE FROM fsp_gua_attach WHERE FGA_CREFLOWNO = 'CF001'", "DELETE FROM errorinfo");
		try {
			assertEquals("0", post("attachmentTransfer").getString("ec"));
			// CONCAT_WS joins the four columns, so a single row reads
			// contract.pdf,REQ001,FIN01,CF001, and any second row would add a semicolon and more
			// text.
			assertEquals("contract.pdf,REQ001,FIN01,CF001", query("SELECT CONCAT_WS(',', FGA_ATTNAME, FGA_REQNO, FGA_BRANCHID, FGA_CREFLOWNO)"
					+ " FROM fsp_gua_attach WHERE FGA_CREFLOWNO = 'CF001'"));
			assertEquals("CRN002:授信编号存在多条数据;CRN404:授信编号不存在", query("SELECT CONCAT(errorFileName, ':', errorMessage)"
					+ " FROM errorinfo WHERE errorFileName IN ('CRN002', 'CRN404') ORDER BY errorFileName"));
		} finally {
			// The file is deleted before the folders, because File.delete fails on a directory
			// that is not empty.
			new File(root, "CRN001/contract.pdf").delete();
			for (String dir : new String[] { "CRN001", "CRN002", "CRN404" }) {
				new File(root, dir).delete();
			}
		}
	}

	private static JSONObject bankInfo(String method, String type, String appId, String timerange) throws Exception {
		WebTestSupport.servlet();
		bankInfoServlet servlet = new bankInfoServlet();
		servlet.init(new MockServletConfig());
		// The path info carries the record type: loanApply, loan or repay.
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/bankInfo/" + type);
		request.setPathInfo("/" + type);
		// The header holds the app id and the epoch seconds joined by a comma; the servlet checks
		// the app id and answers an encrypted body.
		request.addHeader("AuthID", DESutils.encrypt(appId + "," + System.currentTimeMillis() / 1000, "perbank8"));
		request.addParameter("timerange", timerange);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return new JSONObject(DESutils.decrypt(response.getContentAsString(), "perbank8"));
	}

	@Test
	public void loanRecordsOfTheTimeRangeAreExported() throws Exception {
		// timerange is two twelve-digit stamps of the form yyyyMMddHHmm, joined by a hyphen and
		// covering one month.
		JSONObject applies = bankInfo("GET", "loanApply", "perbank", "202403010000-202403312359");
		assertEquals("0", applies.getString("code"));
		JSONObject apply = applies.getJSONArray("data").getJSONObject(0);
		assertEquals("FLA001", apply.getString("flaFlowNo"));
		assertEquals("TECH001", apply.getString("orgCode"));
		assertEquals("信用", apply.getString("flaGuaType"));
		// loan is asked for by POST and still answered, so both methods reach the export.
		assertEquals("LF001", bankInfo("POST", "loan", "perbank", "202403010000-202403312359").getJSONArray("data").getJSONObject(0)
				.getString("loaFlowNo"));
		assertEquals(2, bankInfo("GET", "repay", "perbank", "202406010000-202406302359").getJSONArray("data").length());
	}

	@Test
	public void exportNeedsTheAppIdAndAValidTimeRange() throws Exception {
		// The app id other is refused with code 1 and the message asserted below.
		JSONObject refused = bankInfo("GET", "loan", "other", "202403010000-202403312359");
		assertEquals("1", refused.getString("code"));
		assertEquals("授权不通过", refused.getString("msg"));
		// A start stamp of eight digits instead of twelve is rejected with its own message rather
		// than with the refusal.
		assertEquals("开始时间格式有误", bankInfo("GET", "loan", "perbank", "20240301-202403312359").getString("msg"));
	}

	@Test
	public void authorizationAnswersTheSupervisingBody() throws Exception {
		AuthorizeServlet servlet = new AuthorizeServlet();
		servlet.init(new MockServletConfig());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// No header or parameter is sent; the body is decoded as UTF-8 because the account name is
		// Chinese.
		servlet.service(new MockHttpServletRequest("GET", "/authorize"), response);
		JSONObject body = new JSONObject(new String(response.getContentAsByteArray(), "UTF-8"));
		assertEquals("success", body.getString("message"));
		assertEquals("主管机构", body.getJSONObject("user").getString("account"));
	}
}
