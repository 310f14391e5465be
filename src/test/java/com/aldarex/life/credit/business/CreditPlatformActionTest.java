package com.aldarex.life.credit.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.credit.CorInfoServer;
import com.aldarex.standin.credit.CreditWsServer;
import com.aldarex.standin.credit.QiXinServer;
import com.aldarex.standin.credit.UnifiedAuthServer;
import com.aldarex.standin.credit.YqqfWsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The actions that query the outside platforms, through the request servlet against their
 * stand-ins: enterprise information, scores, QiXinBao, the gateway ticket and member tokens.
 */
public class CreditPlatformActionTest {

	private static CreditWsServer creditWs;

	private static YqqfWsServer yqqf;

	private static UnifiedAuthServer gateway;

	private static CorInfoServer corInfo;

	private static QiXinServer qiXin;

	@BeforeClass
	public static void start() throws Exception {
		creditWs = CreditApiExcutorTest.creditWs();
		creditWs.addCompany("{\"cardCode\":\"CC003\",\"d2_corp_name\":\"苏州丁有限公司\",\"score\":\"88\"}");
		creditWs.addMember("{\"token\":\"EP1\",\"kind\":\"Ep\",\"loginname\":\"ding\",\"id\":\"7\",\"username\":\"丁\",\"email\":\"d@x.cn\","
				+ "\"mobileno\":\"13800000000\",\"usertype\":\"1\",\"mainbody\":{\"organcode\":\"OC3\",\"uscc\":\"91320500D\",\"epname\":\"苏州丁(集团)有限公司\"}}");
		creditWs.addMember("{\"token\":\"AU1\",\"kind\":\"Au\",\"id\":\"8\",\"username\":\"au\",\"email\":\"a@x.cn\",\"mobileno\":\"1\","
				+ "\"usertype\":\"3\",\"truename\":\"周九\",\"orgno\":\"O1\",\"deptno\":\"D1\"}");
		yqqf = YqqfWsServer.start(18141);
		yqqf.addCompany("{\"cardCode\":\"CC003\",\"corpName\":\"苏州丁有限公司\",\"scoreInfo\":{\"score\":\"88\",\"level\":\"A\"},"
				+ "\"baseInfo\":{\"creditLine\":\"5000000\"}}");
		gateway = UnifiedAuthServer.start(18142);
		gateway.addUser("{\"ticket\":\"T1\",\"uuid\":\"U1\",\"usertype\":\"2\",\"list\":[{\"corname\":\"苏州己(集团)有限公司\","
				+ "\"cornumber\":\"91320500J\",\"pgname\":\"苏州市\",\"cortype\":\"1\",\"corrole\":\"1\",\"corusername\":\"孙八\","
				+ "\"corusercardid\":\"320500199001010011\",\"corusermobile\":\"13900000000\",\"linktel\":\"0512-1\","
				+ "\"regsource\":\"1\",\"regdate\":\"20200101\",\"corporationstate\":\"1\"}]}");
		gateway.addUser("{\"ticket\":\"T2\",\"uuid\":\"U2\",\"usertype\":\"1\",\"list\":[]}");
		corInfo = CorInfoServer.start(18143);
		corInfo.addCompany("{\"organcode\":\"OC1\",\"entername\":\"苏州丙(集团)有限公司\",\"esdate\":\"20200315\","
				+ "\"basic\":{\"entername\":\"苏州丙(集团)有限公司\",\"k42\":\"制造业,其他\"},\"patent\":[{\"patentname\":\"一种装置\"}]}");
		corInfo.addCompany("{\"organcode\":\"OC2\",\"entername\":\"苏州庚有限公司\",\"esdate\":\"20190101\"}");
		qiXin = QiXinServer.start(18144);
		qiXin.addCompany("{\"name\":\"苏州戊有限公司\",\"regNo\":\"320500000001\",\"operName\":\"钱七\"}");
	}

	@AfterClass
	public static void stop() {
		yqqf.stop();
		gateway.stop();
		corInfo.stop();
		qiXin.stop();
	}

	private static String post(String actionId, String... params) throws Exception {
		return CreditApiExcutorTest.post(actionId, params);
	}

	@Test
	public void enterpriseInformationByDateRangeAndByCode() throws Exception {
		String body = post("creditCorDirectory", "timerange", "20200101-20201231", "count", "1");
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("OC1") && !body.contains("OC2"));
		body = post("creditCorBasic", "organcode", "OC1");
		assertTrue(body, body.contains("苏州丙（集团）有限公司") && body.contains("\"k42\":\"制造业\""));
		body = post("creditCorPatent", "organcode", "OC1");
		assertTrue(body, body.contains("一种装置"));
		body = post("creditCorLeading", "organcode", "NONE");
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("\"corInfoList\":[]"));
	}

	@Test
	public void scoreAndBaseInfoOfTheScoringService() throws Exception {
		String body = post("creditCorpScore", "corpName", "苏州丁有限公司", "cardCode", "CC003");
		assertTrue(body, body.contains("\"level\":\"A\"") && body.contains("\"score\":\"88\""));
		body = post("creditCorpBaseInfo", "corpName", "苏州丁有限公司", "cardCode", "CC003");
		assertTrue(body, body.contains("\"creditLine\":\"5000000\""));
		body = post("creditCorpScore", "corpName", "别的公司", "cardCode", "CC003");
		assertTrue(body, body.contains("企业不存在") && !body.contains("\"level\""));
	}

	@Test
	public void creditPlatformScoreAfterItsRegistration() throws Exception {
		String body = post("creditCorScore", "cardCode", "CC003");
		assertTrue(body, body.contains("\"score\":\"88\"") && creditWs.isAuthorised("CC003"));
		body = post("creditCorScoreReport", "cardCode", "CC003");
		assertTrue(body, body.contains("\"d2_corp_name\":\"苏州丁有限公司\""));
		body = post("creditCorScoreBase", "cardCode", "NOSUCH");
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && !body.contains("reponseCode"));
	}

	@Test
	public void qiXinDataOfAKnownName() throws Exception {
		String body = post("creditQiXin", "corpName", "苏州戊有限公司");
		assertTrue(body, body.contains("\"operName\":\"钱七\""));
		body = post("creditQiXin", "corpName", "无名公司");
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && !body.contains("operName"));
	}

	@Test
	public void gatewayTicketGivesTheLegalPersonsCompanyOnce() throws Exception {
		String body = post("creditCheckTicket", "ticket", "T1");
		assertTrue(body, body.contains("\"epnameEp\":\"苏州己（集团）有限公司\"") && body.contains("\"Corporationstate\":\"1\""));
		body = post("creditCheckTicket", "ticket", "T1");
		assertTrue(body, body.startsWith("{\"ec\":\"100001\",\"em\":\"ticket无效\""));
		body = post("creditCheckTicket", "ticket", "T2");
		assertTrue(body, body.startsWith("{\"ec\":\"ENT00010\",\"em\":\"非法人用户\""));
	}

	@Test
	public void memberTokensOfEnterpriseAndAuthority() throws Exception {
		String body = post("creditCheckToken", "userToken", "EP1");
		assertTrue(body, body.contains("\"usccEp\":\"91320500D\"") && body.contains("苏州丁（集团）有限公司"));
		body = post("creditCheckToken", "loginkey", "k", "userToken", "AU1");
		assertTrue(body, body.contains("\"truenameAu\":\"周九\""));
		body = post("creditCheckToken", "loginkey", "k", "userToken", "EP1");
		assertTrue(body, body.contains("\"codeEp\":\"401\""));
		assertFalse(body, body.contains("usernameAu"));
	}
}
