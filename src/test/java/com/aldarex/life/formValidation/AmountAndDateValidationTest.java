package com.aldarex.life.formValidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.controller.LifeAccessCenter;
import com.aldarex.life.exception.TranFailException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The amount and date checks of WEB-INF/FormValidation.xml: a transfer's amount (currency), a batch
 * file's total against its rows (currencyBatch), a period's length (dateInterval).
 */
public class AmountAndDateValidationTest {

	static MockHttpServletRequest batch(String total, String... amounts) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("batchTransferFileDownload", "totalAmount", total);
		request.addParameter("payList.payAmount", amounts);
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
	public void goodAmountsAndPeriodsPass() throws Exception {
		LifeAccessCenter.checkFormValidation("actionCalculateTransferFee", WebTestSupport.request("actionCalculateTransferFee", "payAmount", "-1234.50"));
		LifeAccessCenter.checkFormValidation("batchTransferFileDownload", batch("10.00", "2.50", "7.5"));
		// the end may lie 366 days after the start, to the second
		LifeAccessCenter.checkFormValidation("getDateBetween", WebTestSupport.request("getDateBetween", "startDate", "20240101", "endDate", "20250101"));
	}

	@Test
	public void eachCheckRefusesItsMistake() throws Exception {
		assertRefused("actionCalculateTransferFee", WebTestSupport.request("x", "payAmount", "12.5"), "EBFV0002", "转账金额格式有误，只能为数字");
		assertRefused("actionCalculateTransferFee", WebTestSupport.request("x", "payAmount", "12345678901234.00"), "EBFV0002", "转账金额长度有误，最长为16位数字");
		assertRefused("batchTransferFileDownload", batch("10.01", "2.50", "7.5"), "EBFV0002", "总金额金额数量有误");
		assertRefused("batchTransferFileDownload", batch("10.00", "2.50", "七"), "EBFV0002", "金额格式有误");
		assertRefused("batchTransferFileDownload", WebTestSupport.request("x", "totalAmount", "0"), "EBFV0002", "单笔金额不能为空");
		assertRefused("getDateBetween", WebTestSupport.request("x", "startDate", "20240101", "endDate", "20250101000001"), "EBFV0002", "查询期间日期间隔超过366天");
	}
}
