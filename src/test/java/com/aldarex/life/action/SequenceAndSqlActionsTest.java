package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.life.WebTestSupport;

import java.util.Map;

import org.junit.Test;

/** The sequence actions (flow actionSeq) and the SQL and JDBC actions (flow actionSql) of flows/action.xml. */
public class SequenceAndSqlActionsTest {

	private static String result(String flowId, String opId, Object... fields) throws Exception {
		GENEFlow flow = WebTestSupport.factory().getGENEFlow(flowId);
		Context ctx = (Context) flow.getContext().clone();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			ctx.put(fields[i], fields[i + 1]);
		}
		return flow.execute(ctx, opId);
	}

	@Test
	public void sequencesCountUpPaddedAndPrefixed() throws Exception {
		String first = (String) WebTestSupport.runFlow("actionSeq", "getSequence").get("flowNo");
		assertTrue(first, first.matches("AC\\d{8}"));
		String next = (String) WebTestSupport.runFlow("actionSeq", "getSequence").get("flowNo");
		assertEquals(Long.parseLong(first.substring(2)) + 1, Long.parseLong(next.substring(2)));
		String loan = (String) WebTestSupport.runFlow("actionSeq", "getLoanFlowNo").get("flowNo");
		assertTrue(loan, loan.matches("LN\\d{6}"));
	}

	@Test
	public void localFlowNumbersDiffer() throws Exception {
		String a = (String) WebTestSupport.runFlow("actionSeq", "getLocalFlowNo").get("flowNo");
		String b = (String) WebTestSupport.runFlow("actionSeq", "getLocalFlowNo").get("flowNo");
		assertTrue(a, a.matches("\\d+"));
		assertNotEquals(a, b);
	}

	@Test
	public void financeRelationsInsertedUpdatedAndRead() throws Exception {
		String req = "R" + System.nanoTime();
		assertEquals("1", result("actionSql", "stringTurnToList", "financeReqNo", req, "selectBranchValue", "F1_U1|F2|"));
		assertEquals("-1", result("actionSql", "queryDataPutIntoCtx", "financeReqNo", req, "financeId", "F9"));
		assertEquals("U1", WebTestSupport.runFlow("actionSql", "queryDataPutIntoCtx", "financeReqNo", req, "financeId", "F1").get("userNo"));

		IndexedCollection list = new IndexedCollection("relList");
		for (String id : new String[] {"F3", "F2"}) {
			KeyedCollection row = new KeyedCollection("row");
			row.put("financeId", id);
			row.put("userNo", null);
			list.add(row);
		}
		WebTestSupport.runFlow("actionSql", "queryValueToKeymap", "financeReqNo", req, "relList", list);
		assertEquals("F2", ((Map) list.get(0)).get("financeId"));
		assertEquals("", ((Map) list.get(0)).get("userNo"));

		assertEquals("2", result("actionSql", "sqlAccess", "financeReqNo", req, "userNo", "U7"));
		assertEquals("U7", WebTestSupport.runFlow("actionSql", "queryDataPutIntoCtx", "financeReqNo", req, "financeId", "F2").get("userNo"));
	}

	@Test
	public void transferFeeByBankRate() throws Exception {
		assertEquals("5.00", WebTestSupport.runFlow("actionSql", "calculateTransferFee", "bankId", "ACT001", "payAmount", "1000",
				"remitType", "0").get("chargeFee"));
		assertEquals("2.00", WebTestSupport.runFlow("actionSql", "calculateTransferFee", "bankId", "ACT001", "payAmount", "10",
				"remitType", "0").get("chargeFee"));
		assertEquals("0.00", WebTestSupport.runFlow("actionSql", "calculateTransferFee", "bankId", "ACT001", "payAmount", "10",
				"remitType", "").get("chargeFee"));
	}

	@Test
	public void badSqlInputIsTheCodesError() throws Exception {
		try {
			result("actionSql", "stringTurnToList", "financeReqNo", null, "selectBranchValue", "F1");
			fail();
		} catch (GENEException e) {
			assertTrue(e instanceof com.aldarex.life.exception.TranFailException);
		}
	}
}
