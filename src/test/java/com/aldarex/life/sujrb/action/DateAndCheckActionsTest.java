/*
 * Every test posts one sujrb job through ReportListActionsTest.post and reads either fields of cd
 * or ec; answer() shortens this to one cd field. Most tests pair a normal input with a boundary or
 * a bad input, so the error code each job gives on failure is checked along with its result.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ReportListActionsTest.list;
import static com.aldarex.life.sujrb.action.ReportListActionsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.base.LifeStandard;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Date lists, date and value comparisons, and the single-value checks of the sujrb actions A to F. */
public class DateAndCheckActionsTest {

	/** The field of the reply's cd that the job posted with the parameters given as name, value... answers. */
	static String answer(String field, String actionId, String... params) throws Exception {
		// getString throws when cd or the field is missing, so an error reply fails here rather
		// than at the assert.
		return post(actionId, params).getJSONObject("cd").getString(field);
	}

	@Test
	public void monthsBackFromTheDateAreListedNewestFirst() throws Exception {
		// The list holds the posted month and the twelve before it, newest first, so the last row
		// falls in the same month a year earlier.
		JSONArray rows = list(post("calculateBeforeMonth", "currDate", "20170331"), "dateList");
		assertEquals(13, rows.length());
		assertEquals("201703", rows.getJSONObject(0).getString("currDate"));
		assertEquals("201702", rows.getJSONObject(1).getString("currDate"));
		assertEquals("2016", rows.getJSONObject(12).getString("currYear"));
	}

	@Test
	public void unreadableDateEndsTheMonthListWithItsCode() throws Exception {
		// A non-numeric date ends the job with RZPT90013 instead of a list.
		assertEquals("RZPT90013", post("calculateBeforeMonth", "currDate", "March").getString("ec"));
	}

	@Test
	public void daysMonthsAndMonthEndsAreListedBackToTheProjectStart() throws Exception {
		// A day two days after the project start gives three rows, and the oldest row is the start
		// itself.
		JSONArray days = list(post("calculateDay", "currDate", "20151103"), "dateList");
		assertEquals(3, days.length());
		assertEquals("20151101", days.getJSONObject(2).getString("currDate"));
		JSONArray months = list(post("calculateDayMonths", "currDate", "201601"), "dateList");
		assertEquals(3, months.length());
		assertEquals("201511", months.getJSONObject(2).getString("currDate"));
		JSONArray ends = list(post("calculateDayMonthEnds", "currDate", "20160115"), "dateList");
		assertEquals("20160115", ends.getJSONObject(0).getString("currDate"));
		assertEquals("20151231", ends.getJSONObject(1).getString("currDate"));
		assertEquals("20151101", ends.getJSONObject(3).getString("currDate"));
		assertEquals(14, ends.length());
	}

	@Test
	public void nextDealDateFollowsTheFrequencyUntilTheEndDate() throws Exception {
		// Without a dealTime, the first deal is the begin date itself. A monthly step from the
		// 31st lands on the last day of the next month, here the 29th of a leap-year February.
		assertEquals("20160131", post("calculateNextDealTime", "dealTranFreq", "M", "dealBeginDate", "20160131",
				"dealEndDate", "20160430").getJSONObject("cd").getString("dealTime"));
		assertEquals("20160229", post("calculateNextDealTime", "dealTranFreq", "M", "dealBeginDate", "20160131",
				"dealEndDate", "20160430", "dealTime", "20160131").getJSONObject("cd").getString("dealTime"));
		// A weekly step adds seven days, across the year end.
		assertEquals("20160107", post("calculateNextDealTime", "dealTranFreq", "W", "dealEndDate", "20160430",
				"dealTime", "20151231").getJSONObject("cd").getString("dealTime"));
		// A yearly step would pass the end date, so dealTime comes back as posted.
		assertEquals("20160131", answer("dealTime", "calculateNextDealTime", "dealTranFreq", "Y", "dealEndDate", "20160430", "dealTime", "20160131"));
		// An unreadable end date and dealTime also come back unchanged instead of ending in an
		// error.
		assertEquals("x", answer("dealTime", "calculateNextDealTime", "dealTranFreq", "D", "dealEndDate", "2016", "dealTime", "x"));
	}

	@Test
	public void dateGapIsComparedInMinutes() throws Exception {
		// A gap of 2 minutes 59 seconds is under the 3-minute minimum and gives 0. Exactly 3
		// minutes gives 1, so reaching the limit counts as over.
		assertEquals("0", answer("overGap", "compareDateGap", "beginTime", "20240105100000", "endTime", "20240105100259", "minGap", "3"));
		assertEquals("1", answer("overGap", "compareDateGap", "beginTime", "20240105100000", "endTime", "20240105100300", "minGap", "3"));
		assertEquals("EBLN0000", post("compareDateGap", "beginTime", "bad", "endTime", "20240105100300", "minGap", "3").getString("ec"));
	}

	@Test
	public void twoAmountsAreCompared() throws Exception {
		// The answer follows compareTo signs: 9.99 against 10 gives -1.
		assertEquals("-1", answer("compareResult", "compareTwoField", "firstAmt", "9.99", "secondAmt", "10"));
		assertEquals("1", answer("compareResult", "compareTwoField", "firstAmt", "10", "secondAmt", "10.00"));
		// With secondAmt missing, the answer is 0.
		assertEquals("0", answer("compareResult", "compareTwoField", "firstAmt", "10"));
		assertEquals("EBLN0000", post("compareTwoField", "firstAmt", "ten", "secondAmt", "10").getString("ec"));
	}

	@Test
	public void valueIsCheckedAgainstAHalfOpenRange() throws Exception {
		// The range is half-open: 5 is inside, and 10, equal to maxValue, is out.
		assertEquals("0", answer("outOfRange", "fieldComp", "minValue", "5", "maxValue", "10", "inputValue", "5"));
		assertEquals("1", answer("outOfRange", "fieldComp", "minValue", "5", "maxValue", "10", "inputValue", "10"));
	}

	@Test
	public void productModeOfTheBankSettingsPicksTheBranch() throws Exception {
		// BankSettings productMode is "true"
		assertEquals("0", answer("testMode", "checkProductMode"));
	}

	@Test
	public void bigAmountChannelsAreClosedOnWeekendsAndOutsideHours() throws Exception {
		// The tranDate is a Saturday. Channel 3 is closed on it and open on the Friday before,
		// while channel 1 stays open on the Saturday.
		JSONObject saturday = post("checkServiceDate", "bankId", "9999", "transferChannel", "3", "tranDate", "20240106");
		assertEquals("1", saturday.getJSONObject("cd").getString("outOfServiceFlag"));
		assertEquals("0", post("checkServiceDate", "bankId", "9999", "transferChannel", "3", "tranDate", "20240105")
				.getJSONObject("cd").getString("outOfServiceFlag"));
		assertEquals("0", post("checkServiceDate", "bankId", "9999", "transferChannel", "1", "tranDate", "20240106")
				.getJSONObject("cd").getString("outOfServiceFlag"));
		// 18:00 on a Friday is outside channel 5's hours, and nextWorkDate skips the weekend to
		// the Monday.
		JSONObject evening = post("checkServiceTime", "bankId", "9999", "transferChannel", "5", "tranTime", "20240105180000").getJSONObject("cd");
		assertEquals("1", evening.getString("outOfServiceFlag"));
		assertEquals("20240108", evening.getString("nextWorkDate"));
		assertEquals("0", post("checkServiceTime", "bankId", "9999", "transferChannel", "5", "tranTime", "20240105100000")
				.getJSONObject("cd").getString("outOfServiceFlag"));
	}

	@Test
	public void serviceChecksNeedTheChannelAndTheBank() throws Exception {
		// A missing transferChannel, or a missing bankId with no tranTime, ends the job with
		// NE0001.
		assertEquals("NE0001", post("checkServiceDate", "bankId", "9999", "tranDate", "20240106").getString("ec"));
		assertEquals("NE0001", post("checkServiceTime", "transferChannel", "3").getString("ec"));
	}

	@Test
	public void signedDataMustEqualTheSubmittedData() throws Exception {
		// Each signData.x must equal the posted x; a different tranAmt ends the job with EBLN0017.
		assertEquals("100.00", answer("tranAmt", "checkSignData", "signData.payAccount", "6222001", "signData.tranAmt", "100.00",
				"payAccount", "6222001", "tranAmt", "100.00"));
		assertEquals("EBLN0017", post("checkSignData", "signData.payAccount", "6222001", "signData.tranAmt", "100.00",
				"payAccount", "6222001", "tranAmt", "900.00").getString("ec"));
	}

	@Test
	public void orderResultsAreAddedUpToTheCountersPosted() throws Exception {
		// orderState 90 counts as a success: successTimes and executeTimes grow by one and
		// successAmt by 10.50.
		JSONObject success = post("dealScheduleResult", "orderState", "90", "tranAmt", "10.50", "successTimes", "0", "successAmt", "0",
				"failTimes", "0", "failAmt", "0", "executeTimes", "0").getJSONObject("cd");
		assertEquals("1|10.50|0|1", success.getString("successTimes") + "|" + success.getString("successAmt") + "|"
				+ success.getString("failTimes") + "|" + success.getString("executeTimes"));
		// orderState 91 counts as a failure from counters 1, 10.50, 0, 0 and 1: failTimes becomes
		// 1, failAmt 2 and executeTimes 2, and the success counters stay as posted.
		JSONObject fail = post("dealScheduleResult", "orderState", "91", "tranAmt", "2", "successTimes", "1", "successAmt", "10.50",
				"failTimes", "0", "failAmt", "0", "executeTimes", "1").getJSONObject("cd");
		assertEquals("1|10.50|1|2|2", fail.getString("successTimes") + "|" + fail.getString("successAmt") + "|" + fail.getString("failTimes")
				+ "|" + fail.getString("failAmt") + "|" + fail.getString("executeTimes"));
		// Without the counters, the job must not answer ec 0.
		assertEquals(false, "0".equals(post("dealScheduleResult", "orderState", "90", "tranAmt", "2").getString("ec")));
	}

	@Test
	public void zeroTotalsArePaintedBlank() throws Exception {
		// A zero recordTotal comes back blank, while a non-zero pageTotal such as 3 is kept.
		JSONObject cd = post("defaultPage", "recordTotal", "0", "pageTotal", "0").getJSONObject("cd");
		assertEquals("", cd.getString("recordTotal"));
		assertEquals("3", post("defaultPage", "recordTotal", "25", "pageTotal", "3").getJSONObject("cd").getString("pageTotal"));
	}

	@Test
	public void receiptNumberIsTheDateAndTwelveRandomCharacters() throws Exception {
		String no = post("electronCertificateNo").getJSONObject("cd").getString("certificateNo");
		// The twelve characters are digits and lowercase letters other than l and o, after today's
		// yyyyMMdd.
		assertTrue(no, no.matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "[0-9a-kmnp-z]{12}"));
	}

	@Test
	public void createExcelDoesNothing() throws Exception {
		// With no input at all, the job still answers ec 0.
		assertEquals("0", post("createExcel").getString("ec"));
	}
}
