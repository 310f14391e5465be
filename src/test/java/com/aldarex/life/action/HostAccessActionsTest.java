package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.HttpCommunicationException;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.standin.action.BankGatewayServer;
import com.aldarex.standin.action.HostServer;

import java.math.BigDecimal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TCPIPAccessActionSJB (flow actionHost) against the core host stand-in at localhost:18113, and
 * HttpCommAction / HttpCommActionNew (flow actionGateway) against the gateway stand-in at localhost:18112.
 */
public class HostAccessActionsTest {

	private static HostServer host;

	private static BankGatewayServer gateway;

	@BeforeClass
	public static void startServers() throws Exception {
		host = HostServer.start(18113);
		gateway = BankGatewayServer.start(18112);
	}

	@AfterClass
	public static void stopServers() throws Exception {
		host.stop();
		gateway.stop();
	}

	@Test
	public void hostAnswersTheBalance() throws Exception {
		String body = new String(WebTestSupport.post("actionHostBalance", "accountNo", "6222000033334444", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"balance\":\"320.50\"") && body.contains("\"acctName\":\"李四\""));
	}

	@Test
	public void hostRefusalIsItsCode() throws Exception {
		try {
			WebTestSupport.runFlow("actionHost", "balance", "accountNo", "6222999999999999");
			fail();
		} catch (TranFailException e) {
			assertEquals("HC0001", e.getErrorCode());
			assertEquals("账户不存在", e.getMessage());
		}
	}

	@Test
	public void gatewayMovesTheAmount() throws Exception {
		BigDecimal before = gateway.balance("6222000033334444");
		Context ctx = WebTestSupport.runFlow("actionGateway", "transfer", "payAccount", "6222000011112222",
				"recvAccount", "6222000033334444", "amount", "100.25", "customerId", "C0001");
		assertEquals("0", ctx.get("hostReturnCode"));
		assertEquals(gateway.balance("6222000011112222").toString(), ctx.get("payBalance"));
		assertEquals(before.add(new BigDecimal("100.25")), gateway.balance("6222000033334444"));
		assertTrue((String) ctx.get("hostFlowNo"), ((String) ctx.get("hostFlowNo")).startsWith("GW"));
		assertEquals("ACTTRF01", ctx.get("head_bsncode"));
		assertTrue((String) ctx.get("head_sendFlow"), ((String) ctx.get("head_sendFlow")).matches("\\d{9,}"));
	}

	@Test
	public void gatewayAnswersTheBalanceForBank070000() throws Exception {
		String body = new String(WebTestSupport.post("actionGatewayBalance", "accountNo", "6222000011112222", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"acctName\":\"张三\"") && body.contains("\"balance\":\"" + gateway.balance("6222000011112222") + "\""));
	}

	@Test
	public void gatewayRefusalIsTheHostCode() throws Exception {
		Context ctx = (Context) WebTestSupport.factory().getGENEFlow("actionGateway").getContext().clone();
		ctx.put("payAccount", "6222000033334444");
		ctx.put("recvAccount", "6222000011112222");
		ctx.put("amount", "99999.00");
		try {
			WebTestSupport.factory().getGENEFlow("actionGateway").execute(ctx, "transfer");
			fail();
		} catch (TranFailException e) {
			assertEquals("GW0004", e.getErrorCode());
			assertEquals("余额不足", e.getMessage());
			assertEquals(e, ctx.get("GENEException"));
		}
	}

	@Test
	public void aBankWithoutGatewayOrAGatewayDownIsACommunicationError() throws Exception {
		try {
			WebTestSupport.runFlow("actionGateway", "transfer", "bankId", "990000", "amount", "1");
			fail();
		} catch (HttpCommunicationException e) {
			assertEquals("ELB0000", ((TranFailException) e.getCause()).getErrorCode());
		}
		gateway.stop();
		try {
			WebTestSupport.runFlow("actionGateway", "balance", "accountNo", "6222000011112222");
			fail();
		} catch (HttpCommunicationException e) {
			assertEquals("EBLN0013", ((TranFailException) e.getCause()).getErrorCode());
		} finally {
			gateway = BankGatewayServer.start(18112);
		}
	}

	@Test
	public void hostDownIsEL1005() throws Exception {
		host.stop();
		try {
			WebTestSupport.runFlow("actionHost", "balance", "accountNo", "6222000033334444");
			fail();
		} catch (GENEException e) {
			assertEquals("EL1005", e.getErrorCode());
		} finally {
			host = HostServer.start(18113);
		}
	}
}
