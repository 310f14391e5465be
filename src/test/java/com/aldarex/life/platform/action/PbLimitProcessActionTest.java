/*
 * Runs the PB limit query, update and init actions and the limit template actions through the
 * request servlet, using the call, ok and refused helpers of the CB limit test. Each limit test
 * reads a seeded limit, changes it, reads it back, tries a value over the branch ceiling, then
 * inits a row for another customer or account and checks that it took the branch value. The
 * template test shows a template update reaching the customer and account rows that follow it, and
 * a new template being created.
 */
package com.aldarex.life.platform.action;

import static com.aldarex.life.platform.action.CbLimitProcessActionTest.call;
import static com.aldarex.life.platform.action.CbLimitProcessActionTest.ok;
import static com.aldarex.life.platform.action.CbLimitProcessActionTest.refused;

import org.junit.Test;

/**
 * The PB limit jobs and the templates through the request servlet on the seed data: customer P001
 * of branch 0101 (customer ceiling 50000/200000, account 20000/80000, business TRF01 50000/200000)
 * and P003, whose customer and account rows follow template T02 (8000/30000).
 */
public class PbLimitProcessActionTest {

	@Test
	public void customerLimitsAreReadKeptUnderTheBranchAndCreatedFromIt() throws Exception {
		ok(call("pbLimitCstQuery", "type", "00", "cstNo", "P001"), "\"singleLimit\":\"50000.00\"", "\"template\":\"0\"");
		// Day sum status 0 leaves 200000 in place, as the next query shows.
		ok(call("pbLimitCstUpdate", "type", "00", "cstNo", "P001", "singleLimit", "45000", "singleLimitStt", "1",
				"daySumLimit", "0", "daySumLimitStt", "0", "template", "0"));
		ok(call("pbLimitCstQuery", "type", "00", "cstNo", "P001"), "\"singleLimit\":\"45000.00\"", "\"daySumLimit\":\"200000.00\"");
		// 50001 is one over the branch customer ceiling of 50000.
		refused(call("pbLimitCstUpdate", "type", "00", "cstNo", "P001", "singleLimit", "50001", "singleLimitStt", "1",
				"daySumLimit", "0", "daySumLimitStt", "0", "template", "0"));
		ok(call("pbLimitCstInit", "cstNo", "P002"));
		ok(call("pbLimitCstQuery", "type", "00", "cstNo", "P002"), "\"singleLimit\":\"50000.00\"");
	}

	@Test
	public void accountLimitsAreKeptUnderTheBranchAccountLimit() throws Exception {
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P001", "accNo", "6222001"), "\"singleLimit\":\"20000.00\"");
		// Both statuses are 1, so both 15000 and 60000 are applied.
		ok(call("pbLimitAccUpdate", "type", "20", "cstNo", "P001", "accNo", "6222001", "singleLimit", "15000",
				"singleLimitStt", "1", "daySumLimit", "60000", "daySumLimitStt", "1"));
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P001", "accNo", "6222001"), "\"singleLimit\":\"15000.00\"",
				"\"daySumLimit\":\"60000.00\"");
		// 20001 is one over the branch account ceiling of 20000.
		refused(call("pbLimitAccUpdate", "type", "20", "cstNo", "P001", "accNo", "6222001", "singleLimit", "20001",
				"singleLimitStt", "1", "daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("pbLimitAccInit", "cstNo", "P006", "accNo", "6222007"));
		// The new account row takes the branch day limit of 80000.
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P006", "accNo", "6222007"), "\"daySumLimit\":\"80000.00\"");
	}

	@Test
	public void businessLimitsAreKeptUnderTheBranchBusinessLimit() throws Exception {
		ok(call("pbLimitBsnQuery", "cstNo", "P001", "bsnCode", "TRF01"), "\"singleLimit\":\"50000.00\"");
		ok(call("pbLimitBsnUpdate", "cstNo", "P001", "bsnCode", "TRF01", "singleLimit", "45000", "singleLimitStt", "1",
				"daySumLimit", "0", "daySumLimitStt", "0"));
		ok(call("pbLimitBsnQuery", "cstNo", "P001", "bsnCode", "TRF01"), "\"singleLimit\":\"45000.00\"");
		// The single limit of 45000 is allowed, but a day sum of 200001 is one over the branch's
		// 200000, so the whole update is refused.
		refused(call("pbLimitBsnUpdate", "cstNo", "P001", "bsnCode", "TRF01", "singleLimit", "45000", "singleLimitStt", "1",
				"daySumLimit", "200001", "daySumLimitStt", "1"));
		ok(call("pbLimitBsnInit", "cstNo", "P002"));
		ok(call("pbLimitBsnQuery", "cstNo", "P002", "bsnCode", "TRF01"), "\"singleLimit\":\"50000.00\"");
	}

	@Test
	public void aTemplateChangeReachesTheCustomersAndAccountsFollowingIt() throws Exception {
		// T01 is a CB template with a single limit of 10000.
		ok(call("limitTemplateQuery", "template", "T01"), "\"scope\":\"CB\"", "\"singleLimit\":\"10000.00\"");
		// Raises T02 from 8000/30000 to 9000/35000.
		ok(call("limitTemplateUpdate", "template", "T02", "scope", "PB", "singleLimit", "9000", "daySumLimit", "35000"));
		// P003 follows T02, so its customer row now has 9000 and its account a day sum of 35000.
		ok(call("pbLimitCstQuery", "type", "00", "cstNo", "P003"), "\"singleLimit\":\"9000.00\"", "\"template\":\"T02\"");
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P003", "accNo", "6222003"), "\"daySumLimit\":\"35000.00\"");
		ok(call("limitTemplateInit", "template", "T03", "templateName", "大额", "scope", "CB", "singleLimit", "90000",
				"daySumLimit", "300000"));
		ok(call("limitTemplateQuery", "template", "T03"), "\"templateName\":\"大额\"", "\"daySumLimit\":\"300000.00\"");
	}
}
