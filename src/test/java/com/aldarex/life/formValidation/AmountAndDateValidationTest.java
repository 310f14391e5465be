package com.aldarex.life.formValidation;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.sujrb.SujrbLogon;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The amount and date checks of WEB-INF/FormValidation.xml on the jobs they guard, after the sujrb
 * logon: a transfer's amount (currency), a batch file's total against its rows (currencyBatch), a
 * period's length (dateInterval). Each mistake is refused before the flow runs.
 */
public class AmountAndDateValidationTest {

	private static String ec(SujrbLogon logon, String actionId, String... params) throws Exception {
		return new JSONObject(logon.post(actionId, params)).getString("ec");
	}

	@Test
	public void eachCheckRefusesItsMistake() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		assertEquals("EBFV0002", ec(logon, "actionCalculateTransferFee", "bankId", "ACT001", "payAmount", "12.5"));
		assertEquals("EBFV0002", ec(logon, "actionCalculateTransferFee", "bankId", "ACT001", "payAmount", "12345678901234.00"));
		assertEquals("EBFV0002", ec(logon, "batchTransferFileDownload", "fileType", "csv", "totalAmount", "10.00",
				"payList.payAmount", "2.50", "payList.payAmount", "七"));
		assertEquals("EBFV0002", ec(logon, "batchTransferFileDownload", "fileType", "csv", "totalAmount", "0"));
		assertEquals("EBFV0002", ec(logon, "getDateBetween", "startDate", "20240101", "endDate", "20250101000001", "workDay", "1"));
		assertEquals("0", ec(logon, "getDateBetween", "startDate", "20240101", "endDate", "20250101", "workDay", "1"));
	}
}
