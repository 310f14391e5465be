package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.list;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.result;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.sujrb.SujrbLogon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The sujrb jobs G to Q that read the session: genMenu posted after a personal-banking logon, getFlowTime,
 * journal and opAccountDataClassify after a jrb logon; the jobs on the customer's data no logon puts
 * (bsnDataMap, session_customerName, the session's iAccountInfo, channel) run from the real settings with
 * those fields put in the context, or chained to a session context where the job reads its parent.
 */
public class CustomerSessionJobsTest {

	private static IndexedCollection accounts() {
		return list("iAccountInfo", row("accountNo", "6222001", "accountOpenNode", "0101", "accountType", "101", "accountAlias", "工资卡",
				"perAccountType", "1"), row("accountNo", "6222003", "accountOpenNode", "0102", "accountType", "141", "accountAlias", "",
				"perAccountType", "2"));
	}

	private static Map bsnData() {
		Map data = new HashMap();
		data.put("customerName", "张三");
		data.put("mobile", "13800000001");
		data.put("iAccountInfo", accounts());
		return data;
	}

	/** The flow's operation run on a clone of its context chained to the session context. */
	private static Context inSession(String flowId, String opId, Context session) throws Exception {
		GENEFlow flow = WebTestSupport.factory().getGENEFlow(flowId);
		Context context = (Context) flow.getContext().clone();
		context.chainedTo(session);
		context.put("result", flow.execute(context, opId));
		return context;
	}

	@Test
	public void sessionFieldsAreCopiedUnderTheirNames() throws Exception {
		Context ctx = WebTestSupport.runFlow("qurySessionInfo", "copy", "session_customerName", "张三", "session_mobile", "13800000001");
		assertEquals("张三", ctx.get("customerName"));
		assertEquals("13800000001", ctx.get("mobile"));
	}

	@Test
	public void cardBranchIsTheAccountsOpenNodeOrTheDefault() throws Exception {
		assertEquals("0102", WebTestSupport.runFlow("getCardBranchNo", "branch", "cardNo", "6222003", "bsnDataMap", bsnData()).get("branchNo"));
		assertEquals("706660200", WebTestSupport.runFlow("getCardBranchNo", "branch", "cardNo", "6229999", "bsnDataMap", bsnData()).get("branchNo"));
		assertEquals("1", result("getCardBranchNo", "branch", "cardNo", "6222001", "bsnDataMap", bsnData()));
	}

	@Test
	public void signedNodeComesBeforeTheCardsNode() throws Exception {
		assertEquals("0909", WebTestSupport.runFlow("getSignOrCardNo", "branch", "cardNo", "6222001", "session_signOpenNode", "0909",
				"bsnDataMap", bsnData()).get("branchNo"));
		assertEquals("0101", WebTestSupport.runFlow("getSignOrCardNo", "branch", "cardNo", "6222001", "session_signOpenNode", "",
				"bsnDataMap", bsnData()).get("branchNo"));
		assertEquals("", WebTestSupport.runFlow("getSignOrCardNo", "branch", "cardNo", "6229999", "session_signOpenNode", "",
				"bsnDataMap", bsnData()).get("branchNo"));
	}

	@Test
	public void businessDataIsLoadedIntoTheContext() throws Exception {
		for (String flowId : new String[] { "loadSessionDataToContext", "loadCacheToContext" }) {
			Context ctx = WebTestSupport.runFlow(flowId, "load", "customerId", "G001", "bankId", "444444", "bsnDataMap", bsnData());
			assertEquals("张三", ctx.get("customerName"));
			assertEquals(2, ((IndexedCollection) ctx.getDataElement("iAccountInfo")).size());
		}
		assertEquals(null, WebTestSupport.runFlow("loadSessionDataToContext", "load").get("customerName"));
	}

	@Test
	public void accountsAreFilteredByTypeAndClassified() throws Exception {
		Context typed = WebTestSupport.runFlow("opAccountData", "query", "accountTypes", "2", "bsnDataMap", bsnData());
		IndexedCollection rows = (IndexedCollection) typed.getDataElement("myAccountList");
		assertEquals(1, rows.size());
		assertEquals("6222003", ((KeyedCollection) rows.get(0)).get("accountNo"));
		// classified for the jrb user: the controller keeps the sorted accounts in the session's bsnDataMap
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		assertTrue(logon.post("opAccountDataClassify", "myAccountList.accountNo", "6222020200112233445", "myAccountList.accountType", "101",
				"myAccountList.accountNo", "6222020200112233445667", "myAccountList.accountType", "101",
				"myAccountList.accountNo", "4367420011223344", "myAccountList.accountType", "201").startsWith("{\"ec\":\"0\""));
		Map kept = (Map) PersonalLogonJobsTest.sessionOf(logon.appKey).getAttribute("bsnDataMap");
		IndexedCollection cached = (IndexedCollection) kept.get("iAccountInfo");
		assertEquals("1", ((KeyedCollection) cached.get(0)).get("perAccountType"));
		assertEquals("活期储蓄存折", ((KeyedCollection) cached.get(1)).get("perAccountTypeName"));
		assertEquals("信用卡", ((KeyedCollection) cached.get(2)).get("perAccountTypeName"));
	}

	@Test
	public void overviewTakesAllOrTheCaredAccountsOfTheSession() throws Exception {
		Context session = new Context("jrbSessionCtx");
		session.put("iAccountInfo", accounts());
		assertEquals(2, ((IndexedCollection) inSession("prepareQueryAccountOverview", "all", session).getDataElement("queryAccountList")).size());
		GENEFlow flow = WebTestSupport.factory().getGENEFlow("prepareQueryAccountOverview");
		Context cared = (Context) flow.getContext().clone();
		cared.chainedTo(session);
		cared.put("careAccountList", list("careAccountList", row("accountNo", "6222003")));
		assertEquals("0", flow.execute(cared, "cared"));
		IndexedCollection rows = (IndexedCollection) cared.getDataElement("queryAccountList");
		assertEquals(1, rows.size());
		assertEquals("141", ((KeyedCollection) rows.get(0)).get("accountType"));
		assertEquals("-1", inSession("prepareQueryAccountOverview", "cared", session).get("result"));
	}

	@Test
	public void menuHoldsTheTypesGrantsLessTheForbiddenOnes() throws Exception {
		String appKey = PersonalLogonJobsTest.logon("2", "G001");
		Context session = (Context) PersonalLogonJobsTest.sessionOf(appKey).getAttribute(GENEConstance.ATTR_CONTEXT);
		session.put("session_businessTable", null);
		assertEquals("0", PersonalLogonJobsTest.post("genMenu", "appKey", appKey).getString("ec"));
		Map codes = (Map) session.get("session_businessTable");
		assertEquals(2, codes.size());
		assertTrue(codes.containsKey("001001") && codes.containsKey("001002"));
	}

	@Test
	public void flowNumberJoinsUserDateAndInput() throws Exception {
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// the user U1001 of jrbuser less its first three characters
		String reply = new SujrbLogon("jrbuser", "111111").post("getFlowTime", "serialNo", "0007");
		assertEquals("01" + today + "0007", new JSONObject(reply).getJSONObject("cd").getString("flowNo"));
	}

	@Test
	public void customerFieldsGoToMemcachedAndBack() throws Exception {
		String customerId = "G" + System.nanoTime();
		WebTestSupport.runFlow("pbCstInfoSynchrMemcached", "toCache", "customerId", customerId, "bankId", "444444", "channel", "WEB",
				"mobile", "13800000009", "email", "g@example.com");
		Context back = WebTestSupport.runFlow("pbCstInfoSynchrMemcached", "fromCache", "customerId", customerId, "bankId", "444444",
				"channel", "WEB");
		assertEquals("13800000009", back.get("mobile"));
		assertEquals("g@example.com", back.get("email"));
		assertEquals(null, WebTestSupport.runFlow("pbCstInfoSynchrMemcached", "fromCache", "customerId", customerId, "bankId", "444444",
				"channel", "APP").get("mobile"));
	}

	/** The journal row of the session id: business code, user, result, content. */
	private static String[] journalRow(String appKey) throws Exception {
		Connection conn = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT LOG_BSNCODE, LOG_USERNO, LOG_RESULT, LOG_INFO FROM FSP_LOG WHERE LOG_SID = ?");
			ps.setString(1, appKey);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			return new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) };
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	@Test
	public void journalRowHoldsTheBusinessAndTheListedFields() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		logon.post("journal", "businessCode", "PB0101", "payAccount", "6222001", "tranAmt", "100.00");
		String[] row = journalRow(logon.appKey);
		assertEquals("PB0101", row[0]);
		assertEquals("U1001", row[1]);
		assertEquals("00000000", row[2]);
		assertEquals("", row[3]);
		// the list of fields (logFields) is no input of the operation: set in the flow's context
		String appKey = "K" + System.nanoTime();
		WebTestSupport.runFlow("journal", "log", "userId", "U1001", "userBranchId", "B001", "appKey", appKey, "businessCode", "PB0101",
				"logFields", "payAccount&tranAmt", "payAccount", "6222001", "tranAmt", "100.00");
		assertEquals("6222001^#100.00", journalRow(appKey)[3]);
	}
}
