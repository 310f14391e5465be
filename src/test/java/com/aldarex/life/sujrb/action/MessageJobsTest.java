/*
 * Starts a local mail server on SMTP port 25, a gateway server on 18112 and an SMS platform server
 * on 18150 once for the class. The tests then post the sending actions and compare what each
 * server recorded with the reply. Platform sends run in a SujrbLogon session of jrbuser and are
 * also checked in fsp_sms_flow_info through LifeDBAccess. All three servers are stopped after the
 * class.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.RentAndReportJobsTest.cd;
import static com.aldarex.life.sujrb.action.RentAndReportJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.sujrb.SujrbLogon;
import com.aldarex.standin.action.BankGatewayServer;
import com.aldarex.standin.platform.SmsPlatformServer;
import com.aldarex.standin.sujrbRZ.MailServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail, SMS through the bank's gateway and through the SMS platform, each against its stand-in where
 * the settings point: the mail server on localhost's SMTP port (the action names no port), the gateway
 * of bankGateway, the platform of properties/YQSendMessagePath.properties.
 */
public class MessageJobsTest {

	private static MailServer mail;

	private static BankGatewayServer gateway;

	private static SmsPlatformServer platform;

	@BeforeClass
	public static void startServers() throws Exception {
		WebTestSupport.servlet();
		mail = MailServer.start(25);
		gateway = BankGatewayServer.start(18112);
		// the platform's port is shared with the platform jobs' tests: wait while another run holds it
		for (int tries = 0; platform == null; tries++) {
			try {
				platform = SmsPlatformServer.start(18150);
			} catch (java.net.BindException e) {
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		mail.stop();
		gateway.stop();
		platform.stop();
	}

	@Test
	public void mailIsSentFromTheTemplateWithItsAttachment() throws Exception {
		File attachment = File.createTempFile("statement", ".txt");
		Files.write(attachment.toPath(), "对账单".getBytes("UTF-8"));
		JSONObject sent = cd(post("sendMailNew", "mailTo", "a@corp.example,b@corp.example", "subject", "对账通知", "content", "本月对账单已生成",
				"filePath", attachment.getPath(), "fileName", "对账单.txt"));
		// The reply carries only mailTo and subject. The TreeSet sorts the keys, so the check does
		// not depend on JSON key order.
		assertEquals("[mailTo, subject]", new java.util.TreeSet<String>(sent.keySet()).toString());
		// The last mail received is read as sender, then recipients, then the raw MIME text, which
		// is parsed back below.
		String[] taken = mail.received().get(mail.received().size() - 1);
		assertEquals("notice@bank.example", taken[0]);
		assertEquals("a@corp.example,b@corp.example", taken[1]);
		Multipart parts = (Multipart) new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(taken[2].getBytes("UTF-8"))).getContent();
		String html = (String) parts.getBodyPart(0).getContent();
		// Part 0 is the HTML template with the content inserted. Part 1 is the attachment, whose
		// encoded name decodes to fileName.
		assertTrue(html, html.contains("尊敬的用户：</span><br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;本月对账单已生成"));
		assertEquals("对账单.txt", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		// A malformed address gives EBPB0902.
		assertEquals("EBPB0902", post("sendMailNew", "mailTo", "a@", "subject", "x", "content", "y").getString("ec"));
	}

	@Test
	public void smsGoesThroughTheGateway() throws Exception {
		JSONObject sent = cd(post("sendShortMsg", "customerId", "R9001", "mobile", "13800000001", "accountTail", "1234", "tranAmt", "50.00"));
		// The text is built from accountTail and tranAmt. In the gateway record, index 0 is the
		// mobile and index 2 is the flow number.
		assertEquals("您尾号1234的账户支出50.00元", sent.getString("smsContent"));
		List<String[]> taken = gateway.sent();
		String[] last = taken.get(taken.size() - 1);
		assertEquals("13800000001", last[0]);
		assertEquals(sent.getString("smsFlowNo"), last[2]);
		assertTrue(last[2].startsWith("PB"));
		// A seven-digit mobile is refused with EBPB0902, and the unchanged count shows that
		// nothing reached the gateway.
		assertEquals("EBPB0902", post("sendShortMsg", "mobile", "1380000", "accountTail", "1", "tranAmt", "1").getString("ec"));
		assertEquals(taken.size(), gateway.sent().size());
	}

	@Test
	public void smsPlatformSendsCountsAndReports() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		JSONObject before = cd(new JSONObject(logon.post("yqGetMsgMargin")));
		int margin = before.getInt("margin");
		// nanoTime makes the text unique, so the LIKE query matches only this run's rows.
		String text = "额度已生效" + System.nanoTime();
		assertEquals("[mobileNos]", cd(new JSONObject(logon.post("yqSendMsg", "mobileNos", "13900000011,13900000012", "mobileMessage", text)))
				.keySet().toString());
		JSONObject after = cd(new JSONObject(logon.post("yqGetMsgMargin")));
		// Two numbers cost two units of the margin.
		assertEquals(margin - 2, after.getInt("margin"));
		assertEquals("预付费", after.getString("payInfo"));
		assertEquals(0, cd(new JSONObject(logon.post("yqGetMsgState"))).length());
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement("SELECT SPI_USERID, SPI_REPORTSTATUS FROM fsp_sms_flow_info"
					+ " WHERE SPI_MOBILES IN ('13900000011', '13900000012') AND SPI_CONTENT LIKE ?");
			ps.setString(1, "%" + text);
			ResultSet rs = ps.executeQuery();
			int rows = 0;
			for (; rs.next(); rows++) {
				// Both rows are recorded under user U1001 with report status 10.
				assertEquals("U1001", rs.getString(1));
				assertEquals("10", rs.getString(2));
			}
			assertEquals(2, rows);
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
		// An invalid mobile gives ERSMS0001.
		assertEquals("ERSMS0001", new JSONObject(logon.post("yqSendMsg", "mobileNos", "1390000", "mobileMessage", "x")).getString("ec"));
	}

	@Test
	public void platformRefusalCarriesItsMessage() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		StringBuilder many = new StringBuilder("13900000100");
		// The loop builds 1100 numbers, 13900000100 followed by 1099 more. The platform refuses
		// the send, and its reason comes back in em.
		for (int i = 101; i < 1200; i++) {
			many.append(String.format(",139%08d", i));
		}
		JSONObject refused = new JSONObject(logon.post("yqSendMsg", "mobileNos", many.toString(), "mobileMessage", "x"));
		assertEquals("ERSMS0001", refused.getString("ec"));
		assertEquals("发送失败：余额不足", refused.getString("em"));
		// Another logon, jrbbranch, gets EBLN1000 when it asks for the margin.
		assertTrue(new SujrbLogon("jrbbranch", "222222").post("yqGetMsgMargin").startsWith("{\"ec\":\"EBLN1000\""));
	}
}
