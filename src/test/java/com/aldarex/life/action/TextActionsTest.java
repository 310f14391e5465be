package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.log.LifeActionLogInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The string, date and number actions in the flow actionText of flows/action.xml. */
public class TextActionsTest {

	private static Context run(String opId, Object... fields) throws Exception {
		return WebTestSupport.runFlow("actionText", opId, fields);
	}

	private static String today(int days, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	@Test
	public void concatStringPadsLeft() throws Exception {
		String body = WebTestSupport.post("actionConcatString", "padValue", "123", "format", "JSON").getContentAsString();
		assertTrue(body, body.contains("\"padValue\":\"00000123\""));
	}

	@Test
	public void joinAndCleanFields() throws Exception {
		assertEquals("ab", run("joinField", "str1", "a", "str2", "b").get("joined"));
		Context ctx = run("cleanDataField", "str1", "a", "str2", "b");
		assertNull(ctx.get("str1"));
		assertNull(ctx.get("str2"));
	}

	@Test
	public void timesAndDates() throws Exception {
		assertEquals(today(0, "yyyyMMdd"), run("systemTime").get("timeField"));
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyyMM").format(month.getTime()), run("getDateTime").get("timeField"));
		assertEquals("20240305", run("calDateTime", "baseDate", "20240224").get("calTime"));
		assertEquals("20231225", run("getNdayDate", "baseDate", "20240104", "days", "10").get("nDate"));
	}

	@Test
	public void badDateIsTheCodesError() throws Exception {
		try {
			run("getNdayDate", "baseDate", "Jan 4", "days", "10");
			fail();
		} catch (GENEException e) {
			assertEquals("NE0001", e.getErrorCode());
		}
	}

	@Test
	public void numbers() throws Exception {
		assertEquals("2.5", run("integerCalculate", "numA", "10", "numB", "4").get("numC"));
		assertEquals("0.3333333333333333", run("integerCalculate", "numA", "1", "numB", "3").get("numC"));
		assertEquals("12", run("integerCalculateNew", "numA", "5", "numB", "7").get("numC"));
		assertEquals("5.50", run("integerCalculateNew", "numA", "5.50", "numB", "7").get("numC"));
		try {
			run("integerCalculate", "numA", "1", "numB", "0");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("输入除数为零"));
		}
	}

	@Test
	public void scheduleNextDateAndRemainingTimes() throws Exception {
		String start = today(5, "yyyyMMdd");
		assertEquals(start, run("countScheduleNextDate", "cycle", "0", "startDate", start, "endDate", "29991231").get("nextDate"));
		assertEquals("00000000", run("countScheduleNextDate", "cycle", "0", "startDate", start, "endDate", today(1, "yyyyMMdd")).get("nextDate"));
		assertEquals("10", run("remainTimes", "cycle", "0", "nextDate", "20240101", "endDate", "20240110", "AMT", "100").get("remainTimes"));
		assertEquals("4", run("remainTimes", "cycle", "0", "nextDate", "20240101", "endDate", "20240110", "AMT", "100",
				"limitAMT", "400").get("remainTimes"));
		assertEquals("3", run("remainTimes", "cycle", "2", "monthDay", "15", "nextDate", "20241015", "endDate", "20241220",
				"AMT", "100").get("remainTimes"));
		assertEquals("5", run("remainTimes", "cycle", "2", "monthDay", "15", "nextDate", "20241015", "endDate", "20250220",
				"AMT", "100").get("remainTimes"));
	}

	@Test
	public void certState() throws Exception {
		assertEquals("40", run("changeCertState", "certStart", "20200101", "certEnd", today(60, "yyyyMMdd"), "certStatus", "4").get("certShow"));
		assertEquals("41", run("changeCertState", "certStart", "20200101", "certEnd", today(10, "yyyyMMdd"), "certStatus", "4").get("certShow"));
		assertEquals("43", run("changeCertState", "certStart", "20200101", "certEnd", "20200601", "certStatus", "4").get("certShow"));
		assertNull(run("changeCertState", "certStart", "20200101", "certEnd", "20200601", "certStatus", "1").get("certShow"));
	}

	@Test
	public void lookupsAndMessages() throws Exception {
		// productMode is true: without a stored confirm code the check refuses
		assertEquals("-1", WebTestSupport.factory().getGENEFlow("actionText").execute(
				(Context) WebTestSupport.factory().getGENEFlow("actionText").getContext().clone(), "checkConfirmCode"));
		assertEquals("审核通过", run("getConstantMapValue", "reqStt", "21").get("reqSttName"));
		assertEquals("0.5", run("getSysParam", "bankId", "ACT001").get("runtimeValue"));
		assertEquals("已向6222001转账100.00元", run("generateMessage", "accountNo", "6222001", "amt", "100.00").get("message"));
		LifeActionLogInfo log = (LifeActionLogInfo) run("loggerDefine").get("logFieldDefine");
		assertEquals("actionTransfer", log.getBusinessCode());
		assertEquals("1", log.getOperatorType());
		run("outputForDebug", "str1", "a", "str2", "b");
	}

	@Test
	public void financeAttentionLimits() throws Exception {
		run("judgeFinanceAttention", "financeMaxCount", "3", "branchMaxCount", "3", "subBranchMaxCount", "3",
				"financeUsedCount", "2", "branchUsedCount", "0", "subBranchUsedCount", "1");
		try {
			run("judgeFinanceAttention", "financeMaxCount", "3", "branchMaxCount", "3", "subBranchMaxCount", "3",
					"financeUsedCount", "2", "branchUsedCount", "3", "subBranchUsedCount", "1");
			fail();
		} catch (GENEException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("机构最大关注需求数已达上限"));
		}
	}
}
