/*
 * Finds a servlet by its URL pattern in web.xml, creates it by reflection, initialises it with a
 * MockServletConfig and serves one mock request, returning the mock response. The tests cover the
 * form id placed in the session, token refresh, and the supply-chain servlet, whose request body
 * is JSON encrypted with EncryptUtils and whose reply ec is "1" on success. Effects of the
 * supply-chain requests are checked in the database through one, and the tests that use that
 * servlet call WebTestSupport.servlet first. A suffix taken from System.nanoTime keeps
 * organisation codes and request numbers distinct between runs against the same database.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.sujrb.util.JwtUtil;
import com.aldarex.life.sujrb.util.UserInfo;
import com.aldarex.life.util.PropertiesFile;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The servlets of the sujrb actions R to Z, each taken by its URL in web.xml. */
public class SujrbServletsTest {

	private static MockHttpServletResponse serve(String url, MockHttpServletRequest request) throws Exception {
		// web.xml is read by a relative path on every call, so the tests must run from the project
		// root.
		Element webApp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"))
				.getDocumentElement();
		NodeList mappings = webApp.getElementsByTagName("servlet-mapping");
		String name = null;
		// The loop does not stop at a match, so if several mappings share the URL, the last one
		// wins.
		for (int i = 0; i < mappings.getLength(); i++) {
			Element m = (Element) mappings.item(i);
			if (url.equals(m.getElementsByTagName("url-pattern").item(0).getTextContent())) {
				name = m.getElementsByTagName("servlet-name").item(0).getTextContent();
			}
		}
		NodeList servlets = webApp.getElementsByTagName("servlet");
		HttpServlet servlet = null;
		// The servlet class is found by the name from the mapping and built with its no-argument
		// constructor.
		for (int i = 0; i < servlets.getLength(); i++) {
			Element s = (Element) servlets.item(i);
			if (s.getElementsByTagName("servlet-name").item(0).getTextContent().equals(name)) {
				servlet = (HttpServlet) Class.forName(s.getElementsByTagName("servlet-class").item(0).getTextContent())
						.getDeclaredConstructor().newInstance();
			}
		}
		// init must come before service, with a config named as in web.xml.
		servlet.init(new MockServletConfig(name));
		// The request URI is set to the mapped URL so the servlet sees the path it was mapped
		// under.
		request.setRequestURI(url);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void formIdIsIssuedIntoTheSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "");
		String body = serve("/randomDisplay.srv", request).getContentAsString();
		// The body is a JSON object holding one 13-digit number.
		assertTrue(body, body.matches("\\{\"formId\":\\d{13}\\}"));
		// Stripping every non-digit from the body leaves the id, which must equal the value stored
		// under session_formid in the same request's session.
		assertEquals(body.replaceAll("\\D", ""), request.getSession().getAttribute("session_formid"));
	}

	private static String refresh(String token) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "");
		request.addParameter("token", token);
		return serve("/refreshToken.srv", request).getContentAsString();
	}

	@Test
	public void tokenIsReissuedEvenWhenExpired() throws Exception {
		Properties keys = PropertiesFile.getProperties("/properties/GQInfo.properties");
		String privateKey = keys.getProperty("test.loginPrivateKey");
		String publicKey = keys.getProperty("test.loginPublicKey");
		UserInfo user = new UserInfo();
		user.setId("U1001");
		user.setLoginName("jrbuser");
		// A token valid for 30 minutes and one that expired a minute ago are both reissued, and
		// each new token must verify with the public key and carry the login name.
		for (int minutes : new int[] { 30, -1 }) {
			String reply = refresh(JwtUtil.generateToken(user, privateKey, minutes));
			String token = new JSONObject(reply).getString("token");
			assertEquals("jrbuser", JwtUtil.getInfoFromToken(token, publicKey, UserInfo.class).getUserInfo().getLoginName());
		}
		// A string that is not a token gives an empty JSON object.
		assertEquals("{}", refresh("not.a.token"));
	}

	private static JSONObject scf(String json) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "");
		// The body is the encrypted JSON text as UTF-8 bytes, and the reply is read back as plain
		// JSON.
		request.setContent(EncryptUtils.encrypt(json, "scfPlatformKey16").getBytes("UTF-8"));
		return new JSONObject(serve("/SCFPlatformServlet", request).getContentAsString());
	}

	private static String one(String sql, String param) throws Exception {
		// Runs a query with one string parameter and returns the first column of the first row, or
		// null when there is none, and the finally block releases the connection even when the
		// query throws.
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	@Test
	public void supplyChainRequestGoesFromRegistrationToRepayment() throws Exception {
		WebTestSupport.servlet();
		// The remainder keeps the suffix to at most 8 digits.
		String n = String.valueOf(System.nanoTime() % 100000000);
		String cor = "\"orgCode\":\"ORG" + n + "\",\"corName\":\"示例(链)科技" + n + "\"";
		assertEquals("1", scf("{\"type\":\"register\",\"data\":[{" + cor + ",\"name\":\"张三\",\"phone\":\"13800000009\"}]}").getString("ec"));
		// The stored company name has its half-width parentheses turned into full-width ones.
		assertEquals("示例（链）科技" + n, one("SELECT PCI_NAMECN FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE = ?", "ORG" + n));
		String req = "{\"type\":\"pubReq\",\"data\":[{\"SCFReqNo\":\"Q" + n + "\"," + cor + ",\"financeAmt\":\"100\",\"financeDeadLine\":\"12\","
				+ "\"conName\":\"张三\",\"conPhone\":\"13800000009\",\"financePurpose\":\"采购\",\"selectBranchValue\":\"F9001\","
				+ "\"msgContent\":\"原料\",\"msgRemark\":\"无\",\"pubTime\":\"20240101\",\"financeRate\":\"4.5\",\"financeType\":\"1\"}]}";
		// Posting the same request again still gives ec "1", and only em reports that it exists.
		assertEquals("1", scf(req).getString("ec"));
		assertTrue(scf(req).getString("em").contains("需求已存在"));
		String reqNo = one("SELECT CRE_REQNO FROM fsp_cor_req_szyq WHERE CRE_GYLREQNO = ?", "Q" + n);
		// The branch given as selectBranchValue is recorded as the request's finance relation.
		assertEquals("F9001", one("SELECT RFR_FINANCEID FROM FSP_REQ_FINANCE_REL WHERE RFR_REQNO = ?", reqNo));
		assertEquals("1", scf("{\"type\":\"credit\",\"data\":[{\"SCFReqNo\":\"Q" + n + "\",\"creditNo\":\"C" + n + "\"," + cor
				+ ",\"financeId\":\"F9001\",\"dealUser\":\"李四\",\"userPhone\":\"13900000009\",\"creditAmt\":\"100\","
				+ "\"creditStartDate\":\"20240101\",\"creditEndDate\":\"20250101\",\"guaType\":\"1\"}]}").getString("ec"));
		// A credit moves the request to status 30 and gives the branch a product flow number of
		// FPR and 17 digits.
		assertEquals("30", one("SELECT CRE_STT FROM fsp_cor_req_szyq WHERE CRE_REQNO = ?", reqNo));
		assertTrue(one("SELECT FPR_FLOWNO FROM fsp_finance_product_szyq WHERE FPR_FINANCEID = ?", "F9001").matches("FPR\\d{17}"));
		String loan = "{\"type\":\"loan\",\"data\":[{\"SCFReqNo\":\"Q" + n + "\",\"SCFLoanNo\":\"L" + n + "\"," + cor + ",\"financeId\":\"F9001\","
				+ "\"loaStartDate\":\"20240201\",\"loaEndDate\":\"20250201\",\"loaBeginRate\":\"4.5\",\"loaAmt\":\"80\",\"loaLimit\":\"12\"}]}";
		// A second post of the same loan again succeeds in ec, with em reporting the duplicate.
		assertEquals("1", scf(loan).getString("ec"));
		assertTrue(scf(loan).getString("em").contains("放款已存在"));
		String repay = "{\"type\":\"repay\",\"data\":[{\"SCFReqNo\":\"P" + n + "\",\"SCFLoanNo\":\"L" + n + "\"," + cor + ",\"financeId\":\"F9001\","
				+ "\"rlAmt\":\"40\",\"rlDate\":\"20240601\",\"rlNo\":\"R" + n + "\"}]}";
		// A repayment is a duplicate by its SCFReqNo, so renaming P to P2 makes a second one that
		// is stored.
		assertEquals("1", scf(repay).getString("ec"));
		assertTrue(scf(repay).getString("em").contains("还款已存在"));
		assertEquals("1", scf(repay.replace("\"P" + n, "\"P2" + n)).getString("ec"));
		// After two repayments the request's status is 60 and two repayment rows exist.
		assertEquals("60", one("SELECT CRE_STT FROM fsp_cor_req_szyq WHERE CRE_REQNO = ?", reqNo));
		assertEquals("2", one("SELECT COUNT(*) FROM fsp_repay_loan WHERE RL_REQNO = ?", reqNo));
		// A repayment on a loan number that does not exist is reported in em.
		assertTrue(scf(repay.replace("L" + n, "NOLOAN").replace("\"P" + n, "\"P3" + n)).getString("em").contains("放款不存在"));
	}

	@Test
	public void aFailedItemLeavesNoRowsAndTheOthersStay() throws Exception {
		WebTestSupport.servlet();
		String n = String.valueOf(System.nanoTime() % 100000000);
		String item = "{\"SCFReqNo\":\"Q#\",\"orgCode\":\"ORG#\",\"corName\":\"示例贸易#\",\"financeAmt\":\"100\",\"financeDeadLine\":\"12\","
				+ "\"conName\":\"张三\",\"conPhone\":\"13800000009\",\"financePurpose\":\"采购\",\"selectBranchValue\":\"F9001\","
				+ "\"msgContent\":\"原料\",\"msgRemark\":\"无\",\"pubTime\":\"20240101\",\"financeRate\":\"4.5\",\"financeType\":\"1\"}";
		// Item A is first posted alone, so the later two-item post repeats A.
		assertEquals("1", scf("{\"type\":\"pubReq\",\"data\":[" + item.replace("#", "A" + n) + "]}").getString("ec"));
		// The repeated A is reported in em while B in the same post is still stored.
		assertTrue(scf("{\"type\":\"pubReq\",\"data\":[" + item.replace("#", "A" + n) + "," + item.replace("#", "B" + n) + "]}")
				.getString("em").contains("需求已存在"));
		assertTrue(one("SELECT CRE_REQNO FROM fsp_cor_req_szyq WHERE CRE_GYLREQNO = ?", "QB" + n) != null);
		// The repayment names a new company with no loan, so the failed item must leave no company
		// row behind.
		assertTrue(scf("{\"type\":\"repay\",\"data\":[{\"SCFReqNo\":\"P" + n + "\",\"SCFLoanNo\":\"NOLOAN\",\"orgCode\":\"ORGC" + n
				+ "\",\"corName\":\"示例贸易C" + n + "\",\"financeId\":\"F9001\",\"rlAmt\":\"40\",\"rlDate\":\"20240601\",\"rlNo\":\"R" + n + "\"}]}")
				.getString("em").contains("放款不存在"));
		assertEquals(null, one("SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE = ?", "ORGC" + n));
	}

	@Test
	public void branchesAreListedAndBadRequestsRefused() throws Exception {
		WebTestSupport.servlet();
		// finQuery looks up a branch by financeName and returns its financeId in data.
		JSONObject found = scf("{\"type\":\"finQuery\",\"financeName\":\"示例银行城东支行\"}");
		assertEquals("1", found.getString("ec"));
		assertEquals("F9001", found.getJSONArray("data").getJSONObject(0).getString("financeId"));
		// An unknown type is refused with the message in em.
		assertEquals("请求类型错误", scf("{\"type\":\"other\"}").getString("em"));
		// A body that is not encrypted gives ec "0".
		MockHttpServletRequest unsealed = new MockHttpServletRequest("POST", "");
		unsealed.setContent("{\"type\":\"finQuery\"}".getBytes("UTF-8"));
		assertEquals("0", new JSONObject(serve("/SCFPlatformServlet", unsealed).getContentAsString()).getString("ec"));
		// The count covers the whole log table, so only a lower bound of 3 is asserted for the
		// requests of these tests.
		assertTrue(Integer.parseInt(one("SELECT COUNT(*) FROM fsp_log_in WHERE LMT_LOGTYPE = ?", "4")) >= 3);
	}
}
