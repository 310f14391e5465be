package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.action.GzrPlatformServer;
import com.aldarex.standin.action.ThirdAppServer;

import java.util.Arrays;

import org.json.JSONObject;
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
		// thirdAppValues holds four values separated by |.
		String body = new String(WebTestSupport.post("actionThirdAppMenu", "thirdAppValues", "xml|functionalMenu|账户|SID0001",
				"format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("&lt;ec&gt;000000&lt;/ec&gt;"));
		assertTrue(body, body.contains("&lt;id&gt;accountQuery&lt;/id&gt;") && body.contains("&lt;id&gt;accountDetail&lt;/id&gt;"));
		// Only menus matching the keyword come back; no transfer menu is returned.
		assertTrue(body, !body.contains("transfer"));
	}

	@Test
	public void platformRefusalsAndFailureComeBackAsText() throws Exception {
		// Even when the platform refuses, ec is 0, and the platform's JSON is returned as escaped
		// text in platReturnMes.
		assertEquals("{&quot;ec&quot;:&quot;100003&quot;,&quot;em&quot;:&quot;不支持的菜单类型&quot;,&quot;cd&quot;:[]}", CollectionActionsTest.post("actionThirdAppMenu",
				"thirdAppValues", "json|otherMenu|账户|SID0001").get("platReturnMes"));
		// With the platform stopped, the reply still has ec 0, and platReturnMes carries code
		// 111111.
		thirdApp.stop();
		try {
			String reply = CollectionActionsTest.post("actionThirdAppMenu", "thirdAppValues", "json|otherMenu|账户|SID0001").getString("platReturnMes");
			assertTrue(reply, reply.contains("&lt;ec&gt;111111&lt;/ec&gt;"));
		} finally {
			thirdApp = ThirdAppServer.start(18115);
		}
	}

	@Test
	public void creditLoanAndRepayReachThePlatform() throws Exception {
		JSONObject cd = CollectionActionsTest.post("actionGzrCredit", "GZReqNo", "GZ001", "centreApprovalResult", "1",
				"centreCreditDate", "2024-01-15", "centreCreditTimeLimit", "12", "centreCreditAmount", "500000");
		assertEquals("1", cd.get("data1"));
		cd = CollectionActionsTest.post("actionGzrLoan", "GZReqNo", "GZ001", "state", "301", "amt", "50");
		assertEquals("1", cd.get("data1"));
		// data3 is GZR followed by the request number, and the repay below uses it as postId.
		assertEquals("GZRGZ001", cd.get("data3"));
		assertEquals("1", CollectionActionsTest.post("actionGzrRepay", "postId", "GZRGZ001", "rlAmt", "1000.00").get("data1"));
		assertEquals(Arrays.asList("1000.00"), gzr.repays.get("GZRGZ001"));
	}

	@Test
	public void platformRefusalIsItsCodeAndReason() throws Exception {
		JSONObject cd = CollectionActionsTest.post("actionGzrRepay", "postId", "GZR404", "rlAmt", "1.00");
		// data1 is "0" for the refusal, and data2 carries the platform's reason.
		assertEquals("0", cd.get("data1"));
		assertEquals("名单号[GZR404]不存在", cd.get("data2"));
		assertEquals("报文编号[GZ404]无授信记录", CollectionActionsTest.post("actionGzrLoan", "GZReqNo", "GZ404", "state", "301").get("data2"));
	}
}
