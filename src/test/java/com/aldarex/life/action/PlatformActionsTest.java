package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.action.GzrPlatformServer;
import com.aldarex.standin.action.ThirdAppServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Http2ThirdAppAction (flow actionThirdApp) against the third-party platform stand-in at
 * localhost:18115, SyncDataToGZRPlatform (flow actionGzr) against the GZR stand-in at localhost:18116.
 */
public class PlatformActionsTest {

	private static ThirdAppServer thirdApp;

	private static GzrPlatformServer gzr;

	@BeforeClass
	public static void startServers() throws Exception {
		thirdApp = ThirdAppServer.start(18115);
		gzr = GzrPlatformServer.start(18116, "perbankGzr", "gzrActionSecret01");
	}

	@AfterClass
	public static void stopServers() {
		thirdApp.stop();
		gzr.stop();
	}

	@Test
	public void menuSearchIsThePlatformsAnswer() throws Exception {
		String body = new String(WebTestSupport.post("actionThirdAppMenu", "thirdAppValues", "xml|functionalMenu|账户|SID0001",
				"format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("&lt;ec&gt;000000&lt;/ec&gt;"));
		assertTrue(body, body.contains("&lt;id&gt;accountQuery&lt;/id&gt;") && body.contains("&lt;id&gt;accountDetail&lt;/id&gt;"));
		assertTrue(body, !body.contains("transfer"));
	}

	@Test
	public void platformRefusalsAndFailureComeBackAsText() throws Exception {
		Context ctx = WebTestSupport.runFlow("actionThirdApp", "searchMenu", "thirdAppValues", "json|otherMenu|账户|SID0001");
		assertEquals("{\"ec\":\"100003\",\"em\":\"不支持的菜单类型\",\"cd\":[]}", ctx.get("platReturnMes"));
		thirdApp.stop();
		try {
			assertEquals("-1", WebTestSupport.factory().getGENEFlow("actionThirdApp").execute(ctx, "searchMenu"));
			assertTrue((String) ctx.get("platReturnMes"), ((String) ctx.get("platReturnMes")).contains("<ec>111111</ec>"));
		} finally {
			thirdApp = ThirdAppServer.start(18115);
		}
	}

	@Test
	public void creditLoanAndRepayReachThePlatform() throws Exception {
		Context ctx = WebTestSupport.runFlow("actionGzr", "syncCredit", "GZReqNo", "GZ001", "centreApprovalResult", "1",
				"centreCreditDate", "2024-01-15", "centreCreditTimeLimit", "12", "centreCreditAmount", "500000");
		assertEquals("1", ctx.get("data1"));
		ctx = WebTestSupport.runFlow("actionGzr", "syncLoan", "GZReqNo", "GZ001", "state", "301", "amt", "50");
		assertEquals("1", ctx.get("data1"));
		assertEquals("GZRGZ001", ctx.get("data3"));
		String body = new String(WebTestSupport.post("actionGzrRepay", "postId", "GZRGZ001", "rlAmt", "1000.00", "format", "JSON")
				.getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"data1\":\"1\""));
		assertEquals(Arrays.asList("1000.00"), gzr.repays.get("GZRGZ001"));
	}

	@Test
	public void platformRefusalIsItsCodeAndReason() throws Exception {
		Context ctx = WebTestSupport.runFlow("actionGzr", "syncRepay", "postId", "GZR404", "rlAmt", "1.00");
		assertEquals("0", ctx.get("data1"));
		assertEquals("名单号[GZR404]不存在", ctx.get("data2"));
		ctx = WebTestSupport.runFlow("actionGzr", "syncLoan", "GZReqNo", "GZ404", "state", "301");
		assertEquals("报文编号[GZ404]无授信记录", ctx.get("data2"));
	}
}
