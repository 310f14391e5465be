package com.aldarex.life.formValidation;

import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The form checks of WEB-INF/FormValidation.xml, loaded at start by JRBInitializer and run by the
 * controller of the loaf jobs (controllers/loaf.xml) before their flow: a refused payee is not stored.
 */
public class FormValidationProviderTest {

	private static final String[] GOOD = { "userId", "F001", "accNo", "6222001", "payeeName", "张三", "bankName", "工商银行", "alias", "zs01" };

	/** The JSON answer of the action for the good payee with the fields given as name, value replaced. */
	static String post(String actionId, String... changes) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, GOOD);
		for (int i = 0; i + 1 < changes.length; i += 2) {
			request.setParameter(changes[i], changes[i + 1]);
		}
		request.setParameter("format", "JSON");
		return new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8");
	}

	/** The payees of the user as loafPayeeList answers them. */
	static String payees(String userId) throws Exception {
		return new String(WebTestSupport.post("loafPayeeList", "userId", userId, "format", "JSON").getContentAsByteArray(), "UTF-8");
	}

	/** The view shows the code's text of PUB_ERRCODE (EBFV0001 不能为空, EBFV0002 输入有误), not the check's own message. */
	static void assertRefused(String body, String code) {
		assertTrue(body, body.startsWith("{\"ec\":\"" + code + "\""));
	}

	@Test
	public void goodPayeePasses() throws Exception {
		String body = post("loafPayeeAdd", "userId", "F001", "alias", "");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertTrue(payees("F001"), payees("F001").contains("{\"accNo\":\"6222001\",\"payeeName\":\"张三\""));
		WebTestSupport.post("loafPayeeDelete", "userId", "F001", "accNo", "6222001");
	}

	@Test
	public void eachCheckRefusesItsMistake() throws Exception {
		assertRefused(post("loafPayeeAdd", "userId", " "), "EBFV0001");
		assertRefused(post("loafPayeeAdd", "userId", "F002", "accNo", "12ab", "alias", "bad alias!"), "EBFV0002");
		assertRefused(post("loafPayeeModify", "userId", "F002", "accNo", "6222 001"), "EBFV0002");
		// thirty-one Chinese characters are 62 bytes
		assertRefused(post("loafPayeeAdd", "userId", "F002", "payeeName", "张三李四王五赵六张三李四王五赵六张三李四王五赵六张三李四王五赵六张"), "EBFV0002");
		assertRefused(post("loafPayeeAdd", "userId", "F002", "bankName", "12345678901234567890123456789012345678901"), "EBLN0000");
		// a colon in the value stays in the value
		assertRefused(post("loafPayeeAdd", "userId", "F002", "alias", "z:s"), "EBFV0002");
		assertTrue(payees("F002"), payees("F002").contains("\"payeeList\":[]"));
	}

	@Test
	public void rowsOfAListAreCheckedOneByOne() throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("loafPayeeBatchSave", "userId", "F003", "format", "JSON");
		request.addParameter("payeeList.accNo[]", new String[] { "6222001", "6222O02" });
		request.addParameter("payeeList.payeeName[]", new String[] { "甲", "乙" });
		assertRefused(new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8"), "EBFV0002");
		assertTrue(payees("F003"), payees("F003").contains("\"payeeList\":[]"));
	}
}
