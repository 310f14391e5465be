package com.aldarex.life.platform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.standin.platform.SmsPlatformServer;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SMS platform client (called by the sujrb SMS actions) against the platform's stand-in on the
 * port properties/YQSendMessagePath.properties names: a message to two numbers is sent and logged a
 * row per number, the balance and the delivery reports follow; a bad number sends nothing.
 */
public class YQSendMsgUtilsTest {

	private static SmsPlatformServer platform;

	@BeforeClass
	public static void startPlatform() throws Exception {
		WebTestSupport.servlet();
		platform = SmsPlatformServer.start(18150);
	}

	@AfterClass
	public static void stopPlatform() {
		platform.stop();
	}

	@Test
	public void aMessageIsSentLoggedCountedAndReported() throws Exception {
		YQSendMsgUtils utils = new YQSendMsgUtils();
		Connection connection = LifeDBAccess.getConnection();
		try {
			String reply = utils.sendMessage(connection, "platform", "PLATFORM01", "限额已调整", "13800000001,13800000002", "2", "1", false);
			assertTrue(reply, reply.contains("\"ReturnStatus\":\"Success\""));
			ResultSet rs = connection.createStatement().executeQuery(
					"SELECT COUNT(*), MAX(SPI_MSGID), MAX(SPI_CONTENT) FROM fsp_sms_flow_info WHERE SPI_USERID = 'PLATFORM01'");
			rs.next();
			assertEquals(2, rs.getInt(1));
			assertTrue(reply, reply.contains("\"TaskID\":\"" + rs.getString(2) + "\""));
			assertEquals("限额已调整", rs.getString(3));
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
		assertTrue(utils.getMsgRage().contains("\"Overage\":\"998\""));
		String state = utils.getMsgState(null);
		assertTrue(state, state.contains("\"Mobile\":\"13800000001\"") && state.contains("\"Mobile\":\"13800000002\""));
		assertTrue(utils.getMsgState("").contains("\"Task\":[]"));
	}

	@Test
	public void aBadNumberSendsNothing() throws Exception {
		try {
			new YQSendMsgUtils().sendMsg("1380000000", "限额已调整", false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("手机号格式错误"));
		}
	}
}
