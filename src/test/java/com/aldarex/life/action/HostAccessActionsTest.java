package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.action.BankGatewayServer;
import com.aldarex.standin.action.HostServer;

import java.math.BigDecimal;

import org.json.JSONObject;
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
		// The raw text is searched, so both fields must appear exactly as "name":"value".
		String body = new String(WebTestSupport.post("actionHostBalance", "accountNo", "6222000033334444", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"balance\":\"320.50\"") && body.contains("\"acctName\":\"李四\""));
	}

	@Test
	public void hostRefusalIsItsCode() throws Exception {
		// An unknown account returns the host's own code and message as ec and em.
		JSONObject reply = CollectionActionsTest.reply("actionHostBalance", "accountNo", "6222999999999999");
		assertEquals("HC0001", reply.getString("ec"));
		assertEquals("账户不存在", reply.getString("em"));
	}

	@Test
	public void gatewayMovesTheAmount() throws Exception {
		// Read before the transfer, so the check below measures only this transfer.
		BigDecimal before = gateway.balance("6222000033334444");
		JSONObject cd = CollectionActionsTest.post("actionGatewayTransfer", "payAccount", "6222000011112222",
				"recvAccount", "6222000033334444", "amount", "100.25", "customerId", "C0001");
		assertEquals(gateway.balance("6222000011112222").toString(), cd.get("payBalance"));
		// The receiver has gained exactly 100.25.
		assertEquals(before.add(new BigDecimal("100.25")), gateway.balance("6222000033334444"));
		assertTrue(cd.getString("hostFlowNo"), cd.getString("hostFlowNo").startsWith("GW"));
	}

	@Test
	public void gatewayAnswersTheBalanceForBank070000() throws Exception {
		String body = new String(WebTestSupport.post("actionGatewayBalance", "accountNo", "6222000011112222", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"acctName\":\"张三\"") && body.contains("\"balance\":\"" + gateway.balance("6222000011112222") + "\""));
	}

	@Test
	public void gatewayRefusalIsTheHostCode() throws Exception {
		JSONObject reply = CollectionActionsTest.reply("actionGatewayTransfer", "payAccount", "6222000033334444",
				"recvAccount", "6222000011112222", "amount", "99999.00");
		assertEquals("GW0004", reply.getString("ec"));
		assertEquals("余额不足", reply.getString("em"));
	}

	@Test
	public void aBankWithoutGatewayOrAGatewayDownIsACommunicationError() throws Exception {
		// Bank 990000 has no gateway and gives EBLN0015, the same code as a gateway that is down.
		assertEquals("EBLN0015", CollectionActionsTest.reply("actionGatewayTransfer", "bankId", "990000", "amount", "1").getString("ec"));
		gateway.stop();
		try {
			assertEquals("EBLN0015", CollectionActionsTest.reply("actionGatewayBalance", "accountNo", "6222000011112222").getString("ec"));
		} finally {
			gateway = BankGatewayServer.start(18112);
		}
	}

	@Test
	public void hostDownIsEL1005() throws Exception {
		host.stop();
		try {
			// A stopped host gives EL1005, a different code from a stopped gateway.
			assertEquals("EL1005", CollectionActionsTest.reply("actionHostBalance", "accountNo", "6222000033334444").getString("ec"));
		} finally {
			host = HostServer.start(18113);
		}
	}
}
