/*
 * Posts the sequence, finance-relation and transfer-fee jobs and checks the fields of their
 * replies. Each relation test makes its own financeReqNo from System.nanoTime, so rows written by
 * other runs or tests do not share its key. Within a test, later calls read back what earlier
 * calls wrote, so their order matters. The fee test posts through a SujrbLogon of jrbuser instead
 * of the shared helper, because the fee job runs after that logon.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.sujrb.SujrbLogon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The sequence jobs (flow actionSeq) and the SQL and JDBC jobs (flow actionSql) of flows/action.xml,
 * posted to their URLs; the transfer fee after the sujrb logon, checked by WEB-INF/FormValidation.xml.
 */
public class SequenceAndSqlActionsTest {

	/**
	 * Returns what CollectionActionsTest.post gives for the action id and the name/value pairs in
	 * params; the tests read fields such as flowNo straight from it.
	 */
	private static JSONObject cd(String actionId, String... params) throws Exception {
		return CollectionActionsTest.post(actionId, params);
	}

	@Test
	public void sequencesCountUpPaddedAndPrefixed() throws Exception {
		String first = cd("actionGetSequence").getString("flowNo");
		assertTrue(first, first.matches("AC\\d{8}"));
		String next = cd("actionGetSequence").getString("flowNo");
		// The digits after the AC prefix count up by one per call, e.g. AC00000041 then
		// AC00000042.
		assertEquals(Long.parseLong(first.substring(2)) + 1, Long.parseLong(next.substring(2)));
		String loan = cd("actionGetLoanFlowNo").getString("flowNo");
		assertTrue(loan, loan.matches("LN\\d{6}"));
		String a = cd("actionGetLocalFlowNo").getString("flowNo");
		assertTrue(a, a.matches("\\d+"));
		assertNotEquals(a, cd("actionGetLocalFlowNo").getString("flowNo"));
	}

	@Test
	public void financeRelationsInsertedUpdatedAndRead() throws Exception {
		String req = "R" + System.nanoTime();
		// selectBranchValue lists financeId_userNo entries split by |: here F1 with user U1, F2
		// with no user, and an empty trailing entry.
		cd("actionStringTurnToList", "financeReqNo", req, "selectBranchValue", "F1_U1|F2|");
		// F9 was never inserted, so its userNo comes back as the empty string rather than as a
		// failure.
		assertEquals("", cd("actionQueryDataPutIntoCtx", "financeReqNo", req, "financeId", "F9").get("userNo"));
		assertEquals("U1", cd("actionQueryDataPutIntoCtx", "financeReqNo", req, "financeId", "F1").get("userNo"));

		// Asked for F3 then F2, the reply lists F2 first; F3 has no row but still gets an entry.
		JSONArray list = cd("actionQueryValueToKeymap", "financeReqNo", req, "relList.financeId", "F3", "relList.financeId", "F2")
				.getJSONArray("relList");
		assertEquals("F2", list.getJSONObject(0).get("financeId"));
		assertEquals("", list.getJSONObject(0).get("userNo"));
		assertEquals("F3", list.getJSONObject(1).get("financeId"));

		// Sets userNo U7 on the rows of this request, which the next read shows on F2, a row that
		// had no user before.
		cd("actionSqlAccess", "financeReqNo", req, "userNo", "U7");
		assertEquals("U7", cd("actionQueryDataPutIntoCtx", "financeReqNo", req, "financeId", "F2").get("userNo"));
	}

	@Test
	public void twoRelationsOfOneFinanceKeepTheOtherRows() throws Exception {
		String req = "R" + System.nanoTime();
		// Both entries name finance F1, each with its own user.
		cd("actionStringTurnToList", "financeReqNo", req, "selectBranchValue", "F1_U1|F1_U2");
		JSONArray list = cd("actionQueryValueToKeymap", "financeReqNo", req, "relList.financeId", "F1", "relList.financeId", "F3")
				.getJSONArray("relList");
		// One entry each for F1 and F3: the two F1 rows do not both appear, and F3 is not dropped.
		assertEquals(2, list.length());
		assertEquals("F1", list.getJSONObject(0).get("financeId"));
		assertEquals("F3", list.getJSONObject(1).get("financeId"));
	}

	@Test
	public void transferFeeByBankRateAndItsAmountChecked() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// Each case is payAmount, remitType and the expected chargeFee: 1000 with remitType 0
		// costs 5.00, 10 costs 2.00, and an empty remitType costs 0.00.
		String[][] cases = { { "1000", "0", "5.00" }, { "10", "0", "2.00" }, { "10", "", "0.00" } };
		for (String[] c : cases) {
			JSONObject reply = new JSONObject(logon.post("actionCalculateTransferFee", "bankId", "ACT001", "payAmount", c[0], "remitType", c[1],
					"format", "JSON"));
			assertEquals(reply.toString(), c[2], reply.getJSONObject("cd").get("chargeFee"));
		}
		// A payAmount that is not a number is answered with ec EBFV0002 instead of a fee.
		JSONObject reply = new JSONObject(logon.post("actionCalculateTransferFee", "bankId", "ACT001", "payAmount", "12ab", "remitType", "0",
				"format", "JSON"));
		assertEquals("EBFV0002", reply.getString("ec"));
	}
}
