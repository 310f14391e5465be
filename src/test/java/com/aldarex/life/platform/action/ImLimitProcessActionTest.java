/*
 * Runs the branch limit actions on the seeded branch tree with the call, ok and refused helpers of
 * the CB limit test. The tests check that a branch change is held under what its parent allows and
 * flows down to child branches and PB accounts, and that a new branch takes what its parent lends
 * down. with appends one changed name/value pair to a fixed set of parameters, so a refused and an
 * accepted update differ only in that one value.
 */
package com.aldarex.life.platform.action;

import static com.aldarex.life.platform.action.CbLimitProcessActionTest.call;
import static com.aldarex.life.platform.action.CbLimitProcessActionTest.ok;
import static com.aldarex.life.platform.action.CbLimitProcessActionTest.refused;

import org.junit.Test;

/**
 * The branch limit jobs through the request servlet on the seed tree 0001 > 0101 > 010101,
 * 0001 > 0102 (no limits yet) and 0001 > 0201 > 020101, whose PB account limits (20000/80000)
 * P005's accounts 6222005 (following them) and 6222006 (own day limit 50000) take.
 */
public class ImLimitProcessActionTest {

	@Test
	public void branchLimitsShowWhatTheBranchAndItsChildrenMayUse() throws Exception {
		// 0001's CB account limit 40000 lends its special 60000 down (special status 2)
		ok(call("imLimitBranchQuery", "type", "20", "rank", "2", "branchId", "0001", "scope", "CB"),
				"\"singleLimit\":\"40000.00\"", "\"subAvaiSingleLimit\":\"60000.00\"", "\"selfAvaiDaySumLimit\":\"200000.00\"");
	}

	@Test
	public void aBranchChangeIsCheckedAgainstTheParentAndReachesChildrenAndAccounts() throws Exception {
		// Every field except singleLimit, with a day sum of 70000 at status 1.
		String[] change = { "type", "20", "rank", "2", "branchId", "0201", "scope", "PB", "singleLimitStt", "1",
				"speSingleLimit", "0", "speSingleLimitStt", "0", "daySumLimit", "70000", "daySumLimitStt", "1",
				"speDaySumLimit", "0", "speDaySumLimitStt", "0" };
		// 40001 is above what 0201's parent allows and is refused; the same change with 15000 then
		// goes through.
		refused(call("imLimitBranchUpdate", with(change, "singleLimit", "40001")));
		ok(call("imLimitBranchUpdate", with(change, "singleLimit", "15000")));
		// Child 020101 now shows both new values.
		ok(call("imLimitBranchQuery", "type", "20", "rank", "2", "branchId", "020101", "scope", "PB"),
				"\"singleLimit\":\"15000.00\"", "\"daySumLimit\":\"70000.00\"");
		// 6222005 follows the branch, so it shows 15000 and 70000 as well.
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P005", "accNo", "6222005"), "\"singleLimit\":\"15000.00\"",
				"\"daySumLimit\":\"70000.00\"");
		// an own day limit under the new ceiling stays
		ok(call("pbLimitAccQuery", "type", "20", "cstNo", "P005", "accNo", "6222006"), "\"singleLimit\":\"15000.00\"",
				"\"daySumLimit\":\"50000.00\"");
	}

	@Test
	public void aNewBranchTakesWhatItsParentMayLendDown() throws Exception {
		ok(call("imLimitBranchInit", "branchId", "0102"));
		// 0102 takes 60000, the amount 0001 lends down, with special status 0.
		ok(call("imLimitBranchQuery", "type", "20", "rank", "2", "branchId", "0102", "scope", "CB"),
				"\"singleLimit\":\"60000.00\"", "\"speSingleLimitStt\":\"0\"");
	}

	@Test
	public void branchBusinessLimitsAreKeptUnderTheParentAndInherited() throws Exception {
		// 0101 has TRF01 at 50000 and lends the same 50000 down.
		ok(call("imLimitBsnQuery", "branchId", "0101", "scope", "CB", "bsnCode", "TRF01"), "\"singleLimit\":\"50000.00\"",
				"\"subAvaiSingleLimit\":\"50000.00\"");
		String[] change = { "branchId", "010101", "scope", "CB", "bsnCode", "TRF01", "singleLimitStt", "1",
				"speSingleLimit", "0", "speSingleLimitStt", "0", "daySumLimit", "0", "daySumLimitStt", "0",
				"speDaySumLimit", "0", "speDaySumLimitStt", "0" };
		// 50001 is over the 50000 that 0101 lends down to 010101.
		refused(call("imLimitBsnUpdate", with(change, "singleLimit", "50001")));
		ok(call("imLimitBsnUpdate", with(change, "singleLimit", "45000")));
		// Day sum status 0 leaves the inherited 200000.
		ok(call("imLimitBsnQuery", "branchId", "010101", "scope", "CB", "bsnCode", "TRF01"), "\"singleLimit\":\"45000.00\"",
				"\"daySumLimit\":\"200000.00\"");
		ok(call("imLimitBsnInit", "branchId", "0102"));
		// Init is sent without a scope, yet the PB row it makes for 0102 shows 80000.
		ok(call("imLimitBsnQuery", "branchId", "0102", "scope", "PB", "bsnCode", "TRF01"), "\"singleLimit\":\"80000.00\"");
	}

	private static String[] with(String[] params, String name, String value) {
		// copyOf pads the copy with two nulls, which the new pair fills; the source array is left
		// unchanged so it can be reused for the next call.
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = name;
		all[params.length + 1] = value;
		return all;
	}
}
