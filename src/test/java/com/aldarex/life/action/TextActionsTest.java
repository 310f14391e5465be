/*
 * Posts each string, date and number job by its short operation name and checks one field of the
 * reply, or the error code where the input is bad. run gives the cd part for jobs that succeed,
 * while reply gives the whole reply so that ec and em can be read; both build the action id
 * through actionId. Several expectations are computed from the current date with today, so they
 * hold on whatever day the tests run.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

/** The string, date and number jobs of the flow actionText of flows/action.xml, posted to their URLs. */
public class TextActionsTest {

	/** The cd of the reply of the job of the operation (action id "action" + OpId), posted with the fields. */
	private static JSONObject run(String opId, String... fields) throws Exception {
		return CollectionActionsTest.post(actionId(opId), fields);
	}

	/**
	 * Unlike run, returns the whole reply from CollectionActionsTest.reply, so tests can check ec
	 * and em of a failing job.
	 */
	private static JSONObject reply(String opId, String... fields) throws Exception {
		return CollectionActionsTest.reply(actionId(opId), fields);
	}

	private static String actionId(String opId) {
		// Upper-cases only the first letter and prefixes action: concatString becomes
		// actionConcatString. An empty opId would throw at charAt(0).
		return "action" + Character.toUpperCase(opId.charAt(0)) + opId.substring(1);
	}

	private static String today(int days, String format) {
		// The date the given number of days from now, positive for the future and negative for the
		// past, in the given SimpleDateFormat pattern; e.g. today(5, "yyyyMMdd") is five days
		// ahead.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	@Test
	public void concatStringPadsLeft() throws Exception {
		// 123 is padded on the left with zeros to eight characters.
		assertEquals("00000123", run("concatString", "padValue", "123").get("padValue"));
	}

	@Test
	public void joinAndCleanFields() throws Exception {
		assertEquals("ab", run("joinField", "str1", "a", "str2", "b").get("joined"));
		JSONObject cd = run("cleanDataField", "str1", "a", "str2", "b");
		// cleanDataField empties both fields it was given instead of removing them from the reply.
		assertEquals("", cd.get("str1"));
		assertEquals("", cd.get("str2"));
	}

	@Test
	public void apostropheOfANameIsAnsweredAsAnApostrophe() throws Exception {
		// The apostrophe in the joined value comes back as the HTML entity &#39;.
		assertEquals("O&#39;Neil", run("joinField", "str1", "O'", "str2", "Neil").get("joined"));
	}

	@Test
	public void timesAndDates() throws Exception {
		assertEquals(today(0, "yyyyMMdd"), run("systemTime").get("timeField"));
		Calendar month = Calendar.getInstance();
		// getDateTime answers the month before the current one as yyyyMM, so the expectation is
		// built the same way.
		month.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyyMM").format(month.getTime()), run("getDateTime").get("timeField"));
		// The answer is ten days after 20240224: 2024 is a leap year, so 25 to 29 February give
		// five days and 1 to 5 March the other five.
		assertEquals("20240305", run("calDateTime", "baseDate", "20240224").get("calTime"));
		// Ten days back from 20240104 crosses the year end: three days in January, then seven in
		// December, down to the 25th.
		assertEquals("20231225", run("getNdayDate", "baseDate", "20240104", "days", "10").get("nDate"));
	}

	@Test
	public void badDateIsTheCodesError() throws Exception {
		// Jan 4 is not in yyyyMMdd, and the job answers ec NE0001.
		assertEquals("NE0001", reply("getNdayDate", "baseDate", "Jan 4", "days", "10").getString("ec"));
	}

	@Test
	public void numbers() throws Exception {
		// 10 divided by 4 gives 2.5, not the integer 2.
		assertEquals("2.5", run("integerCalculate", "numA", "10", "numB", "4").get("numC"));
		assertEquals("12", run("integerCalculateNew", "numA", "5", "numB", "7").get("numC"));
		assertEquals("5.50", run("integerCalculateNew", "numA", "5.50", "numB", "7").get("numC"));
		// Dividing by zero gives a non-zero ec rather than a value.
		assertTrue(!"0".equals(reply("integerCalculate", "numA", "1", "numB", "0").getString("ec")));
	}

	@Test
	public void scheduleNextDateAndRemainingTimes() throws Exception {
		String start = today(5, "yyyyMMdd");
		// Daily cycle 0: with an end date far off, the next date is the start date itself, five
		// days ahead.
		assertEquals(start, run("countScheduleNextDate", "cycle", "0", "startDate", start, "endDate", "29991231").get("nextDate"));
		// An end date before the start leaves no run, shown as 00000000.
		assertEquals("00000000", run("countScheduleNextDate", "cycle", "0", "startDate", start, "endDate", today(1, "yyyyMMdd")).get("nextDate"));
		// Daily from 20240101 to 20240110 counts both ends, giving 10 runs; in the next case a
		// limitAMT of 400 at AMT 100 caps this at 400 / 100 = 4.
		assertEquals("10", run("remainTimes", "cycle", "0", "nextDate", "20240101", "endDate", "20240110", "AMT", "100").get("remainTimes"));
		assertEquals("4", run("remainTimes", "cycle", "0", "nextDate", "20240101", "endDate", "20240110", "AMT", "100",
				"limitAMT", "400").get("remainTimes"));
		// Monthly cycle 2 on day 15: 15 October, November and December fall before 20241220,
		// giving 3; up to 20250220, January and February add two, giving 5.
		assertEquals("3", run("remainTimes", "cycle", "2", "monthDay", "15", "nextDate", "20241015", "endDate", "20241220",
				"AMT", "100").get("remainTimes"));
		assertEquals("5", run("remainTimes", "cycle", "2", "monthDay", "15", "nextDate", "20241015", "endDate", "20250220",
				"AMT", "100").get("remainTimes"));
	}

	@Test
	public void remainingTimesStayWithinTheLimitAmount() throws Exception {
		// 460 / 100 is 4.6; the count is rounded down to 4, because a fifth run of 100 would pass
		// the limit.
		assertEquals("4", run("remainTimes", "cycle", "0", "nextDate", "20240101", "endDate", "20240110", "AMT", "100",
				"limitAMT", "460").get("remainTimes"));
	}

	@Test
	public void certState() throws Exception {
		// With certStatus 4, an end date 60 days away gives 40, 10 days away gives 41, and an end
		// date already past gives 43; certStatus 1 with a past end date gives an empty certShow.
		assertEquals("40", run("changeCertState", "certStart", "20200101", "certEnd", today(60, "yyyyMMdd"), "certStatus", "4").get("certShow"));
		assertEquals("41", run("changeCertState", "certStart", "20200101", "certEnd", today(10, "yyyyMMdd"), "certStatus", "4").get("certShow"));
		assertEquals("43", run("changeCertState", "certStart", "20200101", "certEnd", "20200601", "certStatus", "4").get("certShow"));
		assertEquals("", run("changeCertState", "certStart", "20200101", "certEnd", "20200601", "certStatus", "1").get("certShow"));
	}

	@Test
	public void lookupsAndMessages() throws Exception {
		assertEquals("审核通过", run("getConstantMapValue", "reqStt", "21").get("reqSttName"));
		assertEquals("0.5", run("getSysParam", "bankId", "ACT001").get("runtimeValue"));
		assertEquals("已向6222001转账100.00元", run("generateMessage", "accountNo", "6222001", "amt", "100.00").get("message"));
		assertTrue(run("loggerDefine").getString("logFieldDefine").startsWith("com.aldarex.life.log.LifeActionLogInfo"));
		// Nothing in outputForDebug's reply is checked; only the call itself has to complete.
		run("outputForDebug", "str1", "a", "str2", "b");
	}

	@Test
	public void financeAttentionLimits() throws Exception {
		// Used counts 2, 0 and 1 are all below their maximum of 3, so this call is expected to
		// pass.
		run("judgeFinanceAttention", "financeMaxCount", "3", "branchMaxCount", "3", "subBranchMaxCount", "3",
				"financeUsedCount", "2", "branchUsedCount", "0", "subBranchUsedCount", "1");
		// branchUsedCount equal to branchMaxCount of 3 is refused, and em carries the institution
		// limit message.
		JSONObject reply = reply("judgeFinanceAttention", "financeMaxCount", "3", "branchMaxCount", "3", "subBranchMaxCount", "3",
				"financeUsedCount", "2", "branchUsedCount", "3", "subBranchUsedCount", "1");
		assertTrue(reply.toString(), reply.getString("em").contains("机构最大关注需求数已达上限"));
	}
}
