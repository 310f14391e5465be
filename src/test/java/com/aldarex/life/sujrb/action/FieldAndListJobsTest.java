/*
 * Posts form fields to the utility actions through RentAndReportJobsTest.post and checks the cd
 * part of each reply. The actions covered are division with two-decimal rounding, mobile masking,
 * string joining and cutting, splitting a transfer into chunks, filtering and formatting host
 * lists, and the parameter lists handed to pages. The last test replaces LifeStandard's global
 * system parameter map and puts the held map back in finally, so later tests see the map they
 * started with.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.RentAndReportJobsTest.cd;
import static com.aldarex.life.sujrb.action.RentAndReportJobsTest.post;
import static org.junit.Assert.assertEquals;

import com.aldarex.life.base.LifeStandard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The field, list and parameter jobs of the sujrb actions R to Z. */
public class FieldAndListJobsTest {

	@Test
	public void amountsAreDividedWithRounding() throws Exception {
		// 10/3 = 3.333… is shown with two decimals as 3.33. badInput stays "0" for a usable
		// divisor.
		assertEquals("3.33", cd(post("simpleCalculator", "num1", "10", "num2", "3")).getString("result"));
		assertEquals("0", cd(post("simpleCalculator", "num1", "10", "num2", "3")).getString("badInput"));
		// A zero divisor sets badInput to "1".
		assertEquals("1", cd(post("simpleCalculator", "num1", "10", "num2", "0")).getString("badInput"));
	}

	@Test
	public void amountsAreDividedBeforeTheyAreRounded() throws Exception {
		// 1/0.004 is exactly 250. Rounding 0.004 to two decimals first would give 0.00 and a zero
		// divisor, so this result shows that division comes first.
		assertEquals("250.00", cd(post("simpleCalculator", "num1", "1", "num2", "0.004")).getString("result"));
	}

	@Test
	public void mobileIsMaskedBetweenItsPositions() throws Exception {
		// The middle four of the eleven digits become stars. A three-digit number is too short and
		// gets PBPUB005.
		assertEquals("138****5678", cd(post("replaceWithStar", "mobile", "13812345678")).getString("maskedMobile"));
		assertEquals("PBPUB005", post("replaceWithStar", "mobile", "138").getString("ec"));
	}

	@Test
	public void textIsAppendedJoinedAndCut() throws Exception {
		JSONObject spliced = cd(post("spliceString", "remark", "房租", "province", "江苏", "city", "苏州", "street", "人民路"));
		// remark gets "(网银)" appended, and address joins province, city and street with hyphens.
		assertEquals("房租(网银)", spliced.getString("remark"));
		assertEquals("江苏-苏州-人民路", spliced.getString("address"));
		assertEquals("江苏-苏州-人民路", cd(post("stringContnetByChar", "province", "江苏", "city", "苏州", "street", "人民路")).getString("address"));
		// The path is cut from "upload/" onward. A path without that segment answers EBLN0000.
		assertEquals("upload/2024/a.pdf", cd(post("subStr", "fullPath", "/data/files/upload/2024/a.pdf")).getString("relativePath"));
		assertEquals("EBLN0000", post("subStr", "fullPath", "/data/files/a.pdf").getString("ec"));
	}

	@Test
	public void transferIsSplitIntoPartsOfAtMostFiftyThousand() throws Exception {
		// 120903.98 = 50000 + 50000 + 20903.98, so there are three parts with the remainder last.
		// Each part keeps the receiving account.
		JSONArray parts = cd(post("splitTransferData", "tranAmt", "120903.98", "payAccount", "6222001", "recAccount", "6222002"))
				.getJSONArray("splitList");
		assertEquals(3, parts.length());
		assertEquals("50000.00", parts.getJSONObject(0).getString("payAmount"));
		assertEquals("20903.98", parts.getJSONObject(2).getString("payAmount"));
		assertEquals("6222002", parts.getJSONObject(2).getString("recAccount"));
		// An amount under the limit stays a single part with its value as given: "800", with no
		// decimals added.
		assertEquals("800", cd(post("splitTransferData", "tranAmt", "800")).getJSONArray("splitList").getJSONObject(0).getString("payAmount"));
	}

	@Test
	public void hostListsAreFilteredAndFormatted() throws Exception {
		// Three rows are posted with ywzlm 101, 103 and 102. Only the 103 row, flowNo 2, is kept.
		JSONArray kept = cd(post("terminalQueryListValid", "terminalSaveList.flowNo", "1", "terminalSaveList.ywzlm", "101",
				"terminalSaveList.flowNo", "2", "terminalSaveList.ywzlm", "103", "terminalSaveList.flowNo", "3", "terminalSaveList.ywzlm", "102"))
				.getJSONArray("terminalSaveList");
		assertEquals(1, kept.length());
		assertEquals("2", kept.getJSONObject(0).getString("flowNo"));
		// DCFlag 2 puts the amount in inputAmt and DCFlag 1 puts it in outputAmt, both to two
		// decimals. The host timestamp 2024-03-05-10.20.30.000000 becomes 2024-03-05 10:20:30.
		JSONArray details = cd(post("transferDetailDownLoad", "iTranDetailCore.Amount", "12.5", "iTranDetailCore.DCFlag", "2",
				"iTranDetailCore.TransTime", "2024-03-05-10.20.30.000000", "iTranDetailCore.Amount", "8", "iTranDetailCore.DCFlag", "1",
				"iTranDetailCore.TransTime", "2024-03-06-09.00.01.000000")).getJSONArray("iTranDetailCore");
		assertEquals("12.50", details.getJSONObject(0).getString("inputAmt"));
		assertEquals("2024-03-05 10:20:30", details.getJSONObject(0).getString("TransDate"));
		assertEquals("8.00", details.getJSONObject(1).getString("outputAmt"));
	}

	@Test
	public void parametersAreGivenToThePages() throws Exception {
		// CERT_TYPE comes back as key/value objects, with key "01" first.
		JSONObject certType = cd(post("syncCache")).getJSONArray("CERT_TYPE").getJSONObject(0);
		assertEquals("01", certType.getString("key"));
		assertEquals("身份证", certType.getString("value"));
		// The current map is held so it can be restored. The reply then lists exactly the one
		// entry synced in, PB_SYSTEM_SWITCH=1.
		java.util.Map held = LifeStandard.getSystemParams();
		java.util.Map params = new java.util.HashMap();
		params.put("PB_SYSTEM_SWITCH", "1");
		LifeStandard.syncSysAppparMap(params);
		try {
			JSONArray system = cd(post("syncSystemParams")).getJSONArray("iSystemParams");
			assertEquals(1, system.length());
			assertEquals("PB_SYSTEM_SWITCH", system.getJSONObject(0).getString("key"));
			assertEquals("1", system.getJSONObject(0).getString("value"));
		} finally {
			LifeStandard.syncSysAppparMap(held);
		}
	}
}
