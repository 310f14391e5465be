/*
 * Tests the date jobs with ValueListJobsTest's post and data helpers. The bank calendar is program
 * state shared by every test. initDateInfo with workDayList and holiDayList marks dates as working
 * days or holidays, and the test that sets these marks posts initDateInfo with no lists in a
 * finally to clear them for the rest of the run. Ages and limit dates are built with day(n)
 * relative to today, so the overdue flags come out the same on any run date. getDateBetween is
 * posted in a logon session and also passes a form check.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.data;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.aldarex.life.sujrb.SujrbLogon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The working-day jobs of the sujrb actions G to Q: the bank calendar, day gaps and overdue flags. */
public class WorkdayJobsTest {

	/** The day n days from today, yyyyMMdd. */
	private static String day(int n) {
		// Uses today's date in the local time zone; Calendar.add carries over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Test
	public void theBankCalendarDecidesTheWorkingDaysBack() throws Exception {
		// On the plain calendar 20010108 is a Monday, so one working day back skips the weekend to
		// Friday 20010105.
		assertEquals("20010105", data(post("getNWorkdayDateBefore", "baseDate", "20010108", "days", "1")).getString("resultDate"));
		try {
			// Saturday 6 January 2001 a working day, Friday 5 January a holiday
			data(post("initDateInfo", "workDayList.setDate", "20010106", "holiDayList.setDate", "20010105"));
			// With the marks, one day back is Saturday the 6th; two days back skips Sunday the 7th
			// and the Friday holiday to reach Thursday 20010104.
			assertEquals("20010106", data(post("getNWorkdayDateBefore", "baseDate", "20010108", "days", "1")).getString("resultDate"));
			assertEquals("20010104", data(post("getNWorkdayDateBefore", "baseDate", "20010108", "days", "2")).getString("resultDate"));
		} finally {
			// Clearing the marks here keeps them from reaching later tests, even when an assertion
			// fails.
			data(post("initDateInfo"));
		}
	}

	@Test
	public void daysAfterAreCalendarDaysAndABadDateIsRefused() throws Exception {
		// Days after are counted as calendar days: 20240130 plus 3 crosses into February and gives
		// 20240202. A base date not in yyyyMMdd form gives NE0001.
		assertEquals("20240202", data(post("getNWorkdayDateAfter", "baseDate", "20240130", "days", "3")).getString("resultDate"));
		assertEquals("NE0001", post("getNWorkdayDateAfter", "baseDate", "30 Jan", "days", "3").getString("ec"));
	}

	@Test
	public void workingDaysBetweenAreComparedToTheCount() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// Friday to Monday is one working day
		assertEquals("0", reached(logon, "startDate", "20240105", "endDate", "20240108", "workDay", "2"));
		// The span holds one working day, which reaches a count of 1 and gives "1", while the
		// count of 2 above was not reached and gave "0".
		assertEquals("1", reached(logon, "startDate", "20240105", "endDate", "20240108", "workDay", "1"));
		// An unparseable start date is not an error here: the job succeeds and answers "0".
		assertEquals("0", reached(logon, "startDate", "2024", "endDate", "20240108", "workDay", "1"));
		// the form check (FormValidation.xml): at most 366 days between the dates
		assertEquals("EBFV0002", new JSONObject(logon.post("getDateBetween", "startDate", "20230101", "endDate", "20240108", "workDay", "1"))
				.getString("ec"));
	}

	/**
	 * Posts getDateBetween in the logon's session, asserts success and returns workDayReached.
	 */
	private static String reached(SujrbLogon logon, String... params) throws Exception {
		return data(new JSONObject(logon.post("getDateBetween", params))).getString("workDayReached");
	}

	@Test
	public void stepIsOverdueOnceTheNoticeDaysArePassed() throws Exception {
		// flowStt 1 is posted with focusDayMax and flowStt 2 with checkDayMax. The expected values
		// fit overTime = the day maximum minus the working days from startDate to endDate, flagged
		// once it falls to beforeNoticeDay or below. From 1 to 8 January 2024 there are 5 working
		// days, so 5 - 5 = 0, which is flagged; from 1 to 3 January there are 2, so 5 - 2 = 3,
		// which is not.
		JSONObject late = data(post("getDate", "startDate", "20240101", "endDate", "20240108", "focusDayMax", "5", "beforeNoticeDay", "2",
				"flowStt", "1"));
		assertEquals("1", late.getString("overFlag"));
		// overTime is read with get and toString, so the check matches whether the reply holds it
		// as a number or as a string.
		assertEquals("0", late.get("overTime").toString());
		JSONObject early = data(post("getDate", "startDate", "20240101", "endDate", "20240103", "checkDayMax", "5", "beforeNoticeDay", "2",
				"flowStt", "2"));
		assertEquals("0", early.getString("overFlag"));
		assertEquals("3", early.get("overTime").toString());
	}

	@Test
	public void guaranteeChecksAreFlaggedByStateAndAge() throws Exception {
		// R1 (opStt 23, today) is flagged 2, R2 (guaStt 24, today) gets 0, R3 (guaStt 25, thirty
		// days old) gets 1 with a strongly negative overTime, and R4 with guaStt 30 gets no flag
		// at all.
		JSONArray rows = data(post("guaCheckReqOverTime", "checkDayMax", "5", "beforeNoticeDay", "2",
				"guaList.reqNo", "R1", "guaList.guaStt", "10", "guaList.opStt", "23", "guaList.optime", day(0),
				"guaList.reqNo", "R2", "guaList.guaStt", "24", "guaList.opStt", "20", "guaList.optime", day(0),
				"guaList.reqNo", "R3", "guaList.guaStt", "25", "guaList.opStt", "20", "guaList.optime", day(-30),
				"guaList.reqNo", "R4", "guaList.guaStt", "30", "guaList.opStt", "20", "guaList.optime", day(-30))).getJSONArray("guaList");
		assertEquals("2", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("0", rows.getJSONObject(1).getString("overFlag"));
		assertEquals("1", rows.getJSONObject(2).getString("overFlag"));
		assertTrue(Integer.parseInt(rows.getJSONObject(2).get("overTime").toString()) < -10);
		assertEquals("", rows.getJSONObject(3).optString("overFlag"));
	}

	@Test
	public void loanApplyReviewsAreFlaggedAfterTheNoticeDays() throws Exception {
		// guaStt 0 from today is not late, guaStt 2 from thirty days ago is, and guaStt 9 gets no
		// flag. The new variant flags guaStt 0 when it is thirty days old, but not guaStt 4 from
		// today.
		JSONArray rows = data(post("guaLoanApplyCheckOverTime", "beforeNoticeDay", "3", "guaList.guaStt", "0", "guaList.optime", day(0),
				"guaList.guaStt", "2", "guaList.optime", day(-30), "guaList.guaStt", "9", "guaList.optime", day(-30))).getJSONArray("guaList");
		assertEquals("0", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("1", rows.getJSONObject(1).getString("overFlag"));
		assertEquals("", rows.getJSONObject(2).optString("overFlag"));
		JSONArray elapsed = data(post("newGuaLoanApplyCheckOverTime", "beforeNoticeDay", "3", "guaList.guaStt", "4", "guaList.optime", day(0),
				"guaList.guaStt", "0", "guaList.optime", day(-30))).getJSONArray("guaList");
		assertEquals("0", elapsed.getJSONObject(0).getString("overFlag"));
		assertEquals("1", elapsed.getJSONObject(1).getString("overFlag"));
	}

	@Test
	public void loansNearTheirLimitDateAreFlagged() throws Exception {
		// Class 000001 loans are flagged when guaLimitDate falls within the three notice days:
		// tomorrow gives 1 and sixty days on gives 0. A class 000002 loan gets no flag.
		JSONArray rows = data(post("newGuaLoanApplyCheckLimit", "beforeNoticeDay", "3", "guaList.financeClassNo", "000001",
				"guaList.guaLimitDate", day(1), "guaList.financeClassNo", "000001", "guaList.guaLimitDate", day(60),
				"guaList.financeClassNo", "000002", "guaList.guaLimitDate", day(1))).getJSONArray("guaList");
		assertEquals("1", rows.getJSONObject(0).getString("overFlag"));
		assertEquals("0", rows.getJSONObject(1).getString("overFlag"));
		assertEquals("", rows.getJSONObject(2).optString("overFlag"));
	}
}
