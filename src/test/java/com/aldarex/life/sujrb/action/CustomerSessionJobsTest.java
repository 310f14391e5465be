package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.list;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.result;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The sujrb jobs G to Q that read the customer's session: run from the real settings with the
 * session's fields in the context, or chained to a session context where the job reads its parent.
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
		Context classified = WebTestSupport.runFlow("opAccountData", "classify", "myAccountList", list("myAccountList",
				row("accountNo", "6222020200112233445", "accountType", "101"), row("accountNo", "6222020200112233445667", "accountType", "101"),
				row("accountNo", "4367420011223344", "accountType", "201")));
		IndexedCollection cached = (IndexedCollection) ((Map) classified.get("bsnDataMap")).get("iAccountInfo");
		assertEquals("1", ((KeyedCollection) cached.get(0)).get("perAccountType"));
		assertEquals("活期储蓄存折", ((KeyedCollection) cached.get(1)).get("perAccountTypeName"));
		assertEquals("信用卡", ((KeyedCollection) cached.get(2)).get("perAccountTypeName"));
		assertEquals("true", classified.get("modifyCacheOrSessionFlag"));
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
		Context session = new Context("jrbSessionCtx");
		session.put("customerId", "G001");
		session.put("session_businessTable", null);
		inSession("genMenu", "menu", session);
		Map codes = (Map) session.get("session_businessTable");
		assertEquals(2, codes.size());
		assertTrue(codes.containsKey("001001") && codes.containsKey("001002"));
	}

	@Test
	public void flowNumberJoinsUserDateAndInput() throws Exception {
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals("1001" + today + "0007", WebTestSupport.runFlow("getFlowTime", "flowNo", "userId", "USR1001", "serialNo", "0007").get("flowNo"));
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

	@Test
	public void journalRowHoldsTheBusinessAndTheListedFields() throws Exception {
		String appKey = "K" + System.nanoTime();
		WebTestSupport.runFlow("journal", "log", "userId", "U1001", "userBranchId", "B001", "appKey", appKey, "businessCode", "PB0101",
				"logFields", "payAccount&tranAmt", "payAccount", "6222001", "tranAmt", "100.00");
		Connection conn = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT LOG_BSNCODE, LOG_USERNO, LOG_RESULT, LOG_INFO FROM FSP_LOG WHERE LOG_SID = ?");
			ps.setString(1, appKey);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("PB0101", rs.getString(1));
			assertEquals("U1001", rs.getString(2));
			assertEquals("00000000", rs.getString(3));
			assertEquals("6222001^#100.00", rs.getString(4));
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}
}
