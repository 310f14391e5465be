/*
 * Runs the CB limit query, update and init actions through the request servlet and checks their
 * JSON replies against the seeded limits. call prefixes every request with the bank, channel and
 * currency pairs in KEY, ok checks for a success code and the given fragments, and refused checks
 * for EBLN0000; the other limit test classes reuse these three helpers. Each test changes seed
 * rows and reads them back, so it relies on the seed state it starts from.
 */
package com.aldarex.life.platform.action;

import static com.aldarex.life.WebTestSupport.post;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The CB limit jobs through the request servlet on the seed data: bank 444444, customer C001 of
 * branch 0101 (customer ceiling 50000/200000, operator 30000/100000, account 20000/80000, business
 * TRF01 50000/200000) and C003, whose account follows template T01 (10000/40000).
 */
public class CbLimitProcessActionTest {

	/**
	 * Name/value pairs that every limit call begins with.
	 */
	static final String[] KEY = { "bankId", "444444", "channel", "WEB", "currencyType", "01" };

	static String call(String actionId, String... params) throws Exception {
		// KEY is copied first and the caller's pairs after it, leaving KEY itself unchanged.
		String[] all = new String[KEY.length + params.length];
		System.arraycopy(KEY, 0, all, 0, KEY.length);
		System.arraycopy(params, 0, all, KEY.length, params.length);
		// Decoded as UTF-8 so Chinese text in replies can be matched.
		return new String(post(actionId, all).getContentAsByteArray(), "UTF-8");
	}

	static void ok(String body, String... parts) {
		// The body has to open with ec 0, and each part has to appear somewhere in it, in any
		// order.
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		for (String part : parts) {
			assertTrue(body, body.contains(part));
		}
	}

	/** The limit checks refuse with TranFailException(""), answered as EBLN0000. */
	static void refused(String body) {
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN0000\""));
	}

	@Test
	public void customerLimitsAreReadKeptUnderTheBranchAndCreatedFromIt() throws Exception {
		ok(call("cbLimitCstQuery", "type", "00", "cstNo", "C001"), "\"singleLimit\":\"50000.00\"", "\"template\":\"0\"");
		// singleLimitStt 1 applies the new single limit of 45000, while the day sum of 1 sent with
		// status 0 is not applied: the next query still shows 200000.
		ok(call("cbLimitCstUpdate", "type", "00", "cstNo", "C001", "singleLimit", "45000", "singleLimitStt", "1",
				"daySumLimit", "1", "daySumLimitStt", "0", "template", "0"));
		ok(call("cbLimitCstQuery", "type", "00", "cstNo", "C001"), "\"singleLimit\":\"45000.00\"", "\"daySumLimit\":\"200000.00\"");
		// 60000 is over the branch customer ceiling of 50000.
		refused(call("cbLimitCstUpdate", "type", "00", "cstNo", "C001", "singleLimit", "60000", "singleLimitStt", "1",
				"daySumLimit", "1", "daySumLimitStt", "0", "template", "0"));
		// Init builds C002's row from the branch, giving 50000 with status 0.
		ok(call("cbLimitCstInit", "cstNo", "C002"));
		ok(call("cbLimitCstQuery", "type", "00", "cstNo", "C002"), "\"singleLimit\":\"50000.00\"", "\"singleLimitStt\":\"0\"");
	}

	@Test
	public void operatorLimitsAreKeptUnderTheBranchOperatorLimit() throws Exception {
		ok(call("cbLimitUserQuery", "type", "10", "cstNo", "C001", "userId", "U01"), "\"singleLimit\":\"30000.00\"");
		// Both statuses are 1, so both 25000 and 90000 are applied.
		ok(call("cbLimitUserUpdate", "type", "10", "cstNo", "C001", "userId", "U01", "singleLimit", "25000",
				"singleLimitStt", "1", "daySumLimit", "90000", "daySumLimitStt", "1"));
		ok(call("cbLimitUserQuery", "type", "10", "cstNo", "C001", "userId", "U01"), "\"singleLimit\":\"25000.00\"",
				"\"daySumLimit\":\"90000.00\"");
		// 100001 is one over the branch operator day ceiling of 100000.
		refused(call("cbLimitUserUpdate", "type", "10", "cstNo", "C001", "userId", "U01", "singleLimit", "25000",
				"singleLimitStt", "1", "daySumLimit", "100001", "daySumLimitStt", "1"));
		ok(call("cbLimitUserInit", "cstNo", "C005", "userId", "U05"));
		// The new operator row takes the branch day ceiling of 100000.
		ok(call("cbLimitUserQuery", "type", "10", "cstNo", "C005", "userId", "U05"), "\"daySumLimit\":\"100000.00\"");
	}

	@Test
	public void accountLimitsAreKeptUnderTheBranchOrTheTemplate() throws Exception {
		ok(call("cbLimitAccQuery", "type", "20", "cstNo", "C001", "accNo", "6200001"), "\"singleLimit\":\"20000.00\"");
		// Day sum status 0 keeps 80000 while the single limit becomes 15000.
		ok(call("cbLimitAccUpdate", "type", "20", "cstNo", "C001", "accNo", "6200001", "singleLimit", "15000",
				"singleLimitStt", "1", "daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("cbLimitAccQuery", "type", "20", "cstNo", "C001", "accNo", "6200001"), "\"singleLimit\":\"15000.00\"",
				"\"daySumLimit\":\"80000.00\"");
		// the account follows template T01: 12000 is above its 10000, though under the branch's 20000
		refused(call("cbLimitAccUpdate", "type", "20", "cstNo", "C003", "accNo", "6200003", "singleLimit", "12000",
				"singleLimitStt", "1", "daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("cbLimitAccInit", "cstNo", "C005", "accNo", "6200005"));
		// The new account row takes the branch account single limit of 20000.
		ok(call("cbLimitAccQuery", "type", "20", "cstNo", "C005", "accNo", "6200005"), "\"singleLimit\":\"20000.00\"");
	}

	@Test
	public void businessLimitsAreKeptUnderTheBranchBusinessLimit() throws Exception {
		ok(call("cbLimitBsnQuery", "cstNo", "C001", "bsnCode", "TRF01"), "\"singleLimit\":\"50000.00\"");
		ok(call("cbLimitBsnUpdate", "cstNo", "C001", "bsnCode", "TRF01", "singleLimit", "45000", "singleLimitStt", "1",
				"daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("cbLimitBsnQuery", "cstNo", "C001", "bsnCode", "TRF01"), "\"singleLimit\":\"45000.00\"");
		// 50001 is one over the branch TRF01 single ceiling of 50000.
		refused(call("cbLimitBsnUpdate", "cstNo", "C001", "bsnCode", "TRF01", "singleLimit", "50001", "singleLimitStt", "1",
				"daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("cbLimitBsnInit", "cstNo", "C002"));
		// The created business row takes the branch day limit of 200000.
		ok(call("cbLimitBsnQuery", "cstNo", "C002", "bsnCode", "TRF01"), "\"daySumLimit\":\"200000.00\"");
	}
}
