package com.aldarex.life.formValidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.controller.LifeAccessCenter;
import com.aldarex.life.exception.TranFailException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The form checks of WEB-INF/FormValidation.xml, loaded at start by JRBInitializer and run by the
 * access control (PBAccessControl) before a request's flow.
 */
public class FormValidationProviderTest {

	private static final String[] GOOD = { "userId", "U001", "accNo", "6222001", "payeeName", "张三", "bankName", "工商银行", "alias", "zs01" };

	/** The good payee with the value of one field replaced. */
	static MockHttpServletRequest payee(String field, String value) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("loafPayeeAdd", GOOD);
		request.setParameter(field, value);
		return request;
	}

	static void assertRefused(String actionId, MockHttpServletRequest request, String code, String message) {
		try {
			LifeAccessCenter.checkFormValidation(actionId, request);
			fail("accepted");
		} catch (TranFailException e) {
			assertEquals(code, e.getErrorCode());
			assertEquals(message, e.getShowMessage());
		}
	}

	@Test
	public void goodPayeePasses() throws Exception {
		LifeAccessCenter.checkFormValidation("loafPayeeAdd", payee("alias", ""));
		// a business code without checks passes whatever it gets
		LifeAccessCenter.checkFormValidation("loafPayeeList", WebTestSupport.request("loafPayeeList"));
	}

	@Test
	public void eachCheckRefusesItsMistake() throws Exception {
		assertRefused("loafPayeeAdd", payee("userId", " "), "EBFV0001", "客户号不能为空");
		assertRefused("loafPayeeModify", payee("accNo", "6222 001"), "EBFV0002", "收款账号格式有误，只能为数字");
		// thirty-one Chinese characters are 62 bytes
		assertRefused("loafPayeeAdd", payee("payeeName", "张三李四王五赵六张三李四王五赵六张三李四王五赵六张三李四王五赵六张"), "EBFV0002", "收款人户名最大长度为60位字节");
		assertRefused("loafPayeeAdd", payee("bankName", "12345678901234567890123456789012345678901"), null, "收款银行长度有误，最长为40位");
		// a colon in the value stays in the value
		assertRefused("loafPayeeAdd", payee("alias", "z:s"), "EBFV0002", "别名格式有误");
	}

	@Test
	public void rowsOfAListAreCheckedOneByOne() throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("loafPayeeBatchSave");
		request.addParameter("payeeList.accNo[]", new String[] { "6222001", "6222O02" });
		assertRefused("loafPayeeBatchSave", request, "EBFV0002", "收款账号格式有误，只能为数字");
	}
}
