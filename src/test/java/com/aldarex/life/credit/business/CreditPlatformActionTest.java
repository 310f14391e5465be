package com.aldarex.life.credit.business;

import static com.aldarex.life.credit.business.CreditApiExcutorTest.MAKER;
import static com.aldarex.life.credit.business.CreditApiExcutorTest.RECORDS;
import static com.aldarex.life.credit.business.CreditApiExcutorTest.TECH;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.standin.credit.CorInfoServer;
import com.aldarex.standin.credit.CreditWsServer;
import com.aldarex.standin.credit.QiXinServer;
import com.aldarex.standin.credit.UnifiedAuthServer;
import com.aldarex.standin.credit.YqqfWsServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The actions that query the outside platforms, through the request servlet against their
 * stand-ins with the record files that scripts/standins.sh gives them: enterprise information,
 * scores, QiXinBao, the gateway ticket and member tokens.
 */
public class CreditPlatformActionTest {

	private static CreditWsServer creditWs;

	private static YqqfWsServer yqqf;

	private static UnifiedAuthServer gateway;

	private static CorInfoServer corInfo;

	private static QiXinServer qiXin;

	@BeforeClass
	public static void start() throws Exception {
		// Reuses the shared server rather than starting a second one on its port, so it sees the
		// authorisations other tests leave.
		creditWs = CreditApiExcutorTest.creditWs();
		yqqf = YqqfWsServer.start(18141, RECORDS + "YqqfWsServer.json");
		gateway = UnifiedAuthServer.start(18142, RECORDS + "UnifiedAuthServer.json");
		corInfo = CorInfoServer.start(18143, RECORDS + "CorInfoServer.json");
		qiXin = QiXinServer.start(18144, RECORDS + "QiXinServer.json");
	}

	@AfterClass
	public static void stop() {
		// creditWs is not stopped here; it is shared with CreditApiExcutorTest.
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
		// With this range and a count of 1, the answer lists MA1XYZ003 but not MA1XYZ001.
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("MA1XYZ003") && !body.contains("MA1XYZ001"));
		body = post("creditCorBasic", "organcode", "MA1XYZ003");
		assertTrue(body, body.contains("示例集团（苏州）有限公司") && body.contains("\"k42\":\"制造业\""));
		body = post("creditCorPatent", "organcode", "MA1XYZ001");
		assertTrue(body, body.contains("一种检测装置"));
		body = post("creditCorLeading", "organcode", "NONE");
		// An unknown organ code is success with an empty list, not an error.
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("\"corInfoList\":[]"));
	}

	@Test
	public void scoreAndBaseInfoOfTheScoringService() throws Exception {
		String body = post("creditCorpScore", "corpName", "示例科技有限公司", "cardCode", TECH);
		// The scoring service's answer is embedded HTML-escaped, hence &quot;.
		assertTrue(body, body.contains("level&quot;:&quot;A") && body.contains("score&quot;:&quot;82"));
		body = post("creditCorpBaseInfo", "corpName", "示例科技有限公司", "cardCode", TECH);
		assertTrue(body, body.contains("creditLine&quot;:&quot;5000000"));
		// The name has to fit the card code; another name gets 企业不存在 and no level.
		body = post("creditCorpScore", "corpName", "别的公司", "cardCode", TECH);
		assertTrue(body, body.contains("企业不存在") && !body.contains("level"));
	}

	@Test
	public void creditPlatformScoreAfterItsRegistrationAndItsRefusal() throws Exception {
		String body = post("creditCorScore", "cardCode", MAKER);
		assertTrue(body, body.contains("\"score\":\"75\"") && creditWs.isAuthorised(MAKER));
		body = post("creditCorScoreReport", "cardCode", TECH);
		assertTrue(body, body.contains("\"d2_corp_name\":\"示例科技有限公司\"") && body.contains("增值税"));
		body = post("creditCorScoreBase", "cardCode", "NOSUCH");
		// Here the platform's refusal of an unknown card code becomes EBLN0010.
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN0010\""));
	}

	@Test
	public void qiXinDataOfAKnownNameWithoutTheKeys() throws Exception {
		String body = post("creditQiXin", "corpName", "示例科技有限公司");
		assertTrue(body, body.contains("\"operName\":\"张三\""));
		// The configured key and secret must not appear in the answer.
		assertFalse(body, body.contains("perbank-appkey") || body.contains("perbank-secret"));
		body = post("creditQiXin", "corpName", "无名公司");
		// An unknown name is success without data.
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && !body.contains("operName"));
	}

	@Test
	public void gatewayTicketGivesTheLegalPersonsCompanyOnce() throws Exception {
		String body = post("creditCheckTicket", "ticket", "TICKET-0001");
		assertTrue(body, body.contains("\"epnameEp\":\"示例集团（苏州）有限公司\"") && body.contains("\"Corporationstate\":\"1\""));
		// The gateway's sign and token fields are not passed on.
		assertFalse(body, body.contains("sign") || body.contains("token"));
		body = post("creditCheckTicket", "ticket", "TICKET-0001");
		// A ticket works once; checking it again gives 100001 ticket无效.
		assertTrue(body, body.startsWith("{\"ec\":\"100001\",\"em\":\"ticket无效\""));
		body = post("creditCheckTicket", "ticket", "TICKET-0003");
		// A ticket of a user who is not the legal person gives ENT00010.
		assertTrue(body, body.startsWith("{\"ec\":\"ENT00010\",\"em\":\"非法人用户\""));
	}

	@Test
	public void memberTokensOfEnterpriseAndAuthority() throws Exception {
		String body;
		// a token stays valid: each is checked twice
		for (int i = 0; i < 2; i++) {
			body = post("creditCheckToken", "userToken", "EP-TOKEN-0001");
			assertTrue(body, body.contains("\"usccEp\":\"91320500MA1XYZ0003\"") && body.contains("示例集团（苏州）有限公司"));
			body = post("creditCheckToken", "loginkey", "k", "userToken", "AU-TOKEN-0001");
			assertTrue(body, body.contains("\"truenameAu\":\"周九\""));
		}
		body = post("creditCheckToken", "loginkey", "k", "userToken", "EP-TOKEN-0001");
		// With loginkey the token is checked as an authority token, under which the enterprise
		// token fails with 401 登录失败.
		assertTrue(body, body.startsWith("{\"ec\":\"401\",\"em\":\"登录失败\""));
	}

	/** Refused as invalid input, before an action reads the missing field (a NullPointerException). */
	@Test
	public void aMissingRequiredFieldIsRefused() throws Exception {
		// Each entry is an action id followed by name and value pairs, and each leaves out a field
		// its action needs.
		String[][] posts = { { "creditCorDirectory", "timerange", "20200101-20201231" }, { "creditCorScore" },
				{ "creditCorScoreReport" }, { "creditQiXin" }, { "creditCheckToken", "loginkey", "k" } };
		for (String[] request : posts) {
			// copyOfRange drops the action id, leaving the parameters.
			String body = post(request[0], Arrays.copyOfRange(request, 1, request.length));
			// The refusal must be an EBLN code, and "null" must not show in the body.
			assertTrue(request[0] + body, body.startsWith("{\"ec\":\"EBLN") && !body.contains("null"));
		}
	}
}
