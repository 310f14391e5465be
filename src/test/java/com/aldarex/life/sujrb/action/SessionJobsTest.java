package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.cache.CacheService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Jobs on the customer's session: dirtyCacheData posted after a personal-banking logon; the others read the
 * customer's accounts (bsnDataMap, the session's iAccountInfo) no logon puts, so their flows run from the
 * real settings with those fields put in the context (or in a session context it is chained to).
 */
public class SessionJobsTest {

	private static KeyedCollection row(String... fields) {
		KeyedCollection row = new KeyedCollection("row");
		for (int i = 0; i + 1 < fields.length; i += 2) {
			row.put(fields[i], fields[i + 1]);
		}
		return row;
	}

	/** bsnDataMap as the logon leaves it, with the customer's accounts under iAccountInfo. */
	private static Map accounts() {
		IndexedCollection accounts = new IndexedCollection("iAccountInfo");
		accounts.add(row("accountNo", "6222001", "accountType", "01", "openBranch", "706660200", "branchName", "城东支行",
				"accountName", "张三", "accountAlias", "工资卡"));
		accounts.add(row("accountNo", "6222009", "accountType", "02", "accountAlias", "备用"));
		Map bsnDataMap = new HashMap();
		bsnDataMap.put("iAccountInfo", accounts);
		return bsnDataMap;
	}

	private static String run(String flowId, String opId, Context session, Object... fields) throws Exception {
		GENEFlow flow = WebTestSupport.factory().getGENEFlow(flowId);
		Context ctx = (Context) flow.getContext().clone();
		ctx.chainedTo(session);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			ctx.put(fields[i], fields[i + 1]);
		}
		String result = flow.execute(ctx, opId);
		session.put("lastContext", ctx);
		return result;
	}

	private static Context session() {
		Context session = new Context("sessionCtx");
		session.put("customerId", "C9001");
		session.put("bankId", "PB01");
		session.put("bsnDataMap", accounts());
		return session;
	}

	@Test
	public void customersAccountsAreListed() throws Exception {
		Context ctx = WebTestSupport.runFlow("accountListQuery", "query", "bsnDataMap", accounts());
		IndexedCollection list = (IndexedCollection) ctx.getDataElement("myAccountList");
		assertEquals(2, list.size());
		assertEquals("6222009", ((KeyedCollection) list.get(1)).get("accountNo"));
	}

	@Test
	public void operatedAccountMustBeOneOfTheCustomers() throws Exception {
		assertEquals("0", run("checkAccount", "check", session(), "payAccount", "6222009"));
		assertEquals("2", run("checkAccount", "check", session()));
		try {
			run("checkAccount", "check", session(), "payAccount", "6222555");
			throw new AssertionError("foreign account passed");
		} catch (GENEException e) {
			assertEquals("EBLN9001", e.getErrorCode());
		}
	}

	@Test
	public void hostAccountsAreMergedWithTheirAliases() throws Exception {
		Context session = session();
		session.put("iAccountInfo", accounts().get("iAccountInfo"));
		IndexedCollection host = (IndexedCollection) WebTestSupport.factory().getGENEFlow("formatHostAccountInfo").getContext()
				.getDataElement("hostAccountList").clone();
		String[][] rows = { { "6222001", "001", "活期" }, { "6222001", "002", "定期" }, { "6222777", "001", "活期" } };
		for (int i = 0; i < rows.length; i++) {
			KeyedCollection hostRow = (KeyedCollection) host.getDataElement().clone();
			hostRow.put("accountNo", rows[i][0]);
			hostRow.put("subAccountNo", rows[i][1]);
			hostRow.put("productNote", rows[i][2]);
			host.add(hostRow);
		}
		run("formatHostAccountInfo", "format", session, "hostAccountList", host);
		IndexedCollection view = (IndexedCollection) ((Context) session.get("lastContext")).getDataElement("viewAccountList");
		assertEquals(2, view.size());
		KeyedCollection first = (KeyedCollection) view.get(0);
		assertEquals("工资卡", first.get("accountAlias"));
		IndexedCollection subs = (IndexedCollection) first.getDataElement("iSubAccountInfo");
		assertEquals(2, subs.size());
		assertEquals("活期", ((KeyedCollection) subs.get(0)).get("depositType"));
		assertEquals("", ((KeyedCollection) view.get(1)).get("accountAlias"));
		try {
			run("formatHostAccountInfo", "format", session, "hostAccountList", new IndexedCollection("hostAccountList"));
			throw new AssertionError("empty host list passed");
		} catch (GENEException e) {
			assertEquals("主机返回的账号列表为空", e.getMessage());
		}
	}

	@Test
	public void customersCachedDataIsDropped() throws Exception {
		CacheService cache = (CacheService) WebTestSupport.factory().getGENEFlow("dirtyCacheData").getContext().getService("CacheService");
		cache.getCache().put("060000_R9001", new HashMap());
		cache.getCache().put("060000_R9002", new HashMap());
		String appKey = PersonalLogonJobsTest.logon("0", "rzuser");
		assertEquals("0", PersonalLogonJobsTest.post("dirtyCacheData", "appKey", appKey).getString("ec"));
		assertFalse(cache.exist("060000_R9001"));
		assertTrue(cache.exist("060000_R9002"));
	}

	@Test
	public void singleTransferInputIsCheckedIntoTheMessage() throws Exception {
		Context session = session();
		run("batchTransCHK", "single", session, "payAccount", "6222001", "recAccount", "6222002", "transferType", "0", "tranAmt", "100.00");
		assertEquals("", ((Context) session.get("lastContext")).get("errorMessage"));
		run("batchTransCHK", "single", session, "payAccount", "6222001", "recAccount", "6222001", "transferType", "0", "tranAmt", "1");
		assertEquals("对不起,付款账户和收款账户不能相同！", ((Context) session.get("lastContext")).get("errorMessage"));
		run("batchTransCHK", "single", session, "payAccount", "6222001", "recAccount", "6222002", "transferType", "3", "tranAmt", "1");
		assertEquals("交易类型填写不符合收付款账户要求,只能为(0,1,4)中的一个", ((Context) session.get("lastContext")).get("errorMessage"));
	}

	@Test
	public void batchTransferRowTakesThePayersAccountData() throws Exception {
		Context session = session();
		run("batchTransCHK", "batch", session, "payAccount", "6222001", "recAccount", "6222003", "recAccountName", "李四",
				"transferType", "4", "unionBankNo", "102100099996", "tranAmt", "5000.00", "recMobile", "13800000000");
		Context ctx = (Context) session.get("lastContext");
		assertEquals("", ctx.get("errorMessage"));
		assertEquals("C200", ctx.get("tranType"));
		assertEquals("02001", ctx.get("newBusinessType"));
		assertEquals("706660200", ctx.get("payAccountOpenNode"));
		assertEquals("01", ctx.get("currencyType"));
		run("batchTransCHK", "batch", session, "payAccount", "6222001", "recAccount", "6222003", "transferType", "1",
				"unionBankNo", "12", "tranAmt", "1");
		assertEquals("大小额联行号填写错误,必须为10-12位数字", ((Context) session.get("lastContext")).get("errorMessage"));
	}

	@Test
	public void batchTransferRowWithBadAccountFails() throws Exception {
		try {
			run("batchTransCHK", "batch", session(), "payAccount", "6222001", "recAccount", "62ab", "transferType", "0", "tranAmt", "1");
			throw new AssertionError("bad account passed");
		} catch (GENEException e) {
			assertEquals("EBPB0224", e.getErrorCode());
		}
	}

	@Test
	public void passwordOfTheControlIsDecryptedWithTheSessionKey() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
		String encrypted = java.util.HexFormat.of().formatHex(cipher.doFinal("135790".getBytes(StandardCharsets.UTF_8)));
		assertEquals("135790", WebTestSupport.runFlow("descryptAESWithJCE", "decrypt", "password", encrypted,
				"sessionKey", "0123456789abcdef").get("plainPassword"));
		try {
			WebTestSupport.runFlow("descryptAESWithJCE", "decrypt", "password", encrypted, "sessionKey", "fedcba9876543210");
			throw new AssertionError("wrong key passed");
		} catch (GENEException e) {
			assertEquals("PBPUB001", e.getErrorCode());
		}
	}

	@Test
	public void pinIsEncryptedWithTheBankKey() throws Exception {
		String pin = (String) WebTestSupport.runFlow("coreEncrypt", "encrypt", "plainPassword", "123456").get("encPassword");
		assertTrue(pin, pin.matches("[0-9A-Fa-f]{12}") && !pin.equals("313233343536"));
		assertEquals(pin, WebTestSupport.runFlow("coreEncrypt", "encrypt", "plainPassword", "123456").get("encPassword"));
		try {
			WebTestSupport.runFlow("coreEncrypt", "encrypt", "plainPassword", "12345a");
			throw new AssertionError("letters passed");
		} catch (GENEException e) {
			// six characters that are not all digits are refused
		}
	}
}
