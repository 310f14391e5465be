/*
 * Logs a personal-banking customer on through PersonalLogonJobsTest.logon and posts session jobs
 * with the returned appKey placed first, so each action finds that customer's accounts in the
 * session. Each test logs on afresh, and data asserts ec "0" before it returns cd; input-check
 * jobs report their problems in cd.errorMessage under a successful ec, while some bad inputs fail
 * the request itself. The two crypto tests use no session and post through
 * ReportListActionsTest.post, comparing the action's results against values computed with JCE in
 * the test.
 */
package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Jobs on the customer's session, posted after a personal-banking logon: those on the
 * customer's accounts the logon puts into the session (bsnDataMap, the session's iAccountInfo).
 */
public class SessionJobsTest {

	/**
	 * The two card numbers the logged-on customer holds, as the account listing test asserts.
	 */
	private static final String DEBIT = "6222020200112233445", CREDIT = "4367420011223344";

	/** The reply to the job posted with the fields in the session of the appKey. */
	private static JSONObject post(String appKey, String actionId, String... fields) throws Exception {
		// The appKey pair takes the first two slots and the job's own fields are copied in after
		// it, at offset 2.
		String[] params = new String[fields.length + 2];
		params[0] = "appKey";
		params[1] = appKey;
		System.arraycopy(fields, 0, params, 2, fields.length);
		return PersonalLogonJobsTest.post(actionId, params);
	}

	/** The reply's data, the job having succeeded. */
	private static JSONObject data(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	/** A personal-banking logon of the customer R9002 (a debit card at 706660200, a credit card). */
	private static String logon() throws Exception {
		// The returned appKey names the session the following posts must carry.
		return PersonalLogonJobsTest.logon("0", "rzacct");
	}

	@Test
	public void customersAccountsAreListed() throws Exception {
		JSONArray list = data(post(logon(), "accountListQuery")).getJSONArray("myAccountList");
		// Exactly the customer's two cards are listed.
		assertEquals(2, list.length());
		assertTrue(list.toString(), list.toString().contains(CREDIT) && list.toString().contains(DEBIT));
	}

	@Test
	public void operatedAccountMustBeOneOfTheCustomers() throws Exception {
		String appKey = logon();
		data(post(appKey, "checkAccount", "payAccount", CREDIT));
		// A number that is not one of the customer's accounts is refused with ec EBLN9001.
		assertEquals("EBLN9001", post(appKey, "checkAccount", "payAccount", "6222555").getString("ec"));
	}

	@Test
	public void hostAccountsAreMergedWithTheirAliases() throws Exception {
		String appKey = logon();
		// Three host rows come in, two of them under DEBIT with sub-accounts 001 and 002, so DEBIT
		// becomes one view entry holding both sub-accounts.
		JSONArray view = data(post(appKey, "formatHostAccountInfo", "hostAccountList.accountNo", DEBIT, "hostAccountList.subAccountNo", "001",
				"hostAccountList.productNote", "活期", "hostAccountList.balanceAvailable", "88.00", "hostAccountList.state", "0",
				"hostAccountList.ebankSignFlag", "1", "hostAccountList.accountNo", DEBIT, "hostAccountList.subAccountNo", "002",
				"hostAccountList.productNote", "定期", "hostAccountList.accountNo", "6222777", "hostAccountList.subAccountNo", "001",
				"hostAccountList.productNote", "活期")).getJSONArray("viewAccountList");
		assertEquals(2, view.length());
		JSONObject first = view.getJSONObject(0);
		// The alias comes from the session's account data, so only DEBIT has one; 6222777 is not
		// the customer's and its alias reads empty.
		assertEquals("工资卡", first.getString("accountAlias"));
		JSONArray subs = first.getJSONArray("iSubAccountInfo");
		assertEquals(2, subs.length());
		assertEquals("活期|88.00|0", subs.getJSONObject(0).getString("depositType") + "|" + subs.getJSONObject(0).getString("balanceAvailable")
				+ "|" + subs.getJSONObject(0).getString("state"));
		// ebankSignFlag given on a sub-account row is carried up to the merged account entry.
		assertEquals("1", first.getString("ebankSignFlag"));
		assertEquals("", view.getJSONObject(1).optString("accountAlias"));
		// With no host rows at all, the reply carries the empty-list message text instead of a
		// view list.
		JSONObject empty = post(appKey, "formatHostAccountInfo");
		assertTrue(empty.toString(), empty.toString().contains("主机返回的账号列表为空"));
	}

	@Test
	public void singleTransferInputIsCheckedIntoTheMessage() throws Exception {
		String appKey = logon();
		// optString yields an empty string when errorMessage is absent, so this passes whether a
		// valid transfer leaves the field out or empty.
		assertEquals("", data(post(appKey, "batchTransCHK", "payAccount", DEBIT, "recAccount", "6222002", "transferType", "0",
				"tranAmt", "100.00")).optString("errorMessage"));
		assertEquals("对不起,付款账户和收款账户不能相同！", data(post(appKey, "batchTransCHK", "payAccount", DEBIT, "recAccount", DEBIT,
				"transferType", "0", "tranAmt", "1")).getString("errorMessage"));
		// Transfer types other than 0, 1 and 4 are refused with the message text.
		assertEquals("交易类型填写不符合收付款账户要求,只能为(0,1,4)中的一个", data(post(appKey, "batchTransCHK", "payAccount", DEBIT,
				"recAccount", "6222002", "transferType", "3", "tranAmt", "1")).getString("errorMessage"));
	}

	@Test
	public void batchTransferRowTakesThePayersAccountData() throws Exception {
		String appKey = logon();
		// A valid batch row is filled from the payer's session account: tranType, newBusinessType,
		// the open node and currency.
		JSONObject cd = data(post(appKey, "batchTransCHKBatch", "payAccount", DEBIT, "recAccount", "6222003", "recAccountName", "李四",
				"transferType", "4", "unionBankNo", "102100099996", "tranAmt", "5000.00", "recMobile", "13800000000"));
		assertEquals("", cd.optString("errorMessage"));
		assertEquals("C200", cd.getString("tranType"));
		assertEquals("02001", cd.getString("newBusinessType"));
		assertEquals("706660200", cd.getString("payAccountOpenNode"));
		assertEquals("01", cd.getString("currencyType"));
		// A union bank number of 2 digits is refused, as 10 to 12 digits are required.
		assertEquals("大小额联行号填写错误,必须为10-12位数字", data(post(appKey, "batchTransCHKBatch", "payAccount", DEBIT,
				"recAccount", "6222003", "transferType", "1", "unionBankNo", "12", "tranAmt", "1")).getString("errorMessage"));
	}

	@Test
	public void batchTransferRowWithBadAccountFails() throws Exception {
		// A receiving account with letters fails the whole request with EBPB0224, instead of
		// filling errorMessage.
		assertEquals("EBPB0224", post(logon(), "batchTransCHKBatch", "payAccount", DEBIT, "recAccount", "62ab", "transferType", "0",
				"tranAmt", "1").getString("ec"));
	}

	@Test
	public void passwordOfTheControlIsDecryptedWithTheSessionKey() throws Exception {
		// The password is encrypted with AES/ECB/PKCS5Padding under the 16-byte sessionKey and
		// sent as hex, so the action must decrypt it under the same key and mode.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
		String encrypted = java.util.HexFormat.of().formatHex(cipher.doFinal("135790".getBytes(StandardCharsets.UTF_8)));
		assertEquals("135790", data(ReportListActionsTest.post("descryptAESWithJCE", "password", encrypted,
				"sessionKey", "0123456789abcdef")).getString("plainPassword"));
		// Decrypting under a different key yields ec PBPUB001 rather than a wrong password.
		assertEquals("PBPUB001", ReportListActionsTest.post("descryptAESWithJCE", "password", encrypted, "sessionKey", "fedcba9876543210")
				.getString("ec"));
	}

	@Test
	public void pinIsEncryptedWithTheBankKey() throws Exception {
		String pin = data(ReportListActionsTest.post("coreEncrypt", "plainPassword", "123456")).getString("encPassword");
		// the PIN padded with "00" under DES with the bank key (settings' encryptKey), its first six bytes
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		// DES/ECB/NoPadding needs whole 8-byte blocks, and "12345600" is one block, so its
		// ciphertext is 8 bytes, of which the first 6 give 12 hex characters.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PBCORE18".getBytes(StandardCharsets.UTF_8), "DES"));
		assertEquals(HexFormat.of().formatHex(des.doFinal("12345600".getBytes(StandardCharsets.UTF_8)), 0, 6), pin);
		// The same PIN encrypts to the same value each time, as ECB under a fixed key uses no
		// random input.
		assertEquals(pin, data(ReportListActionsTest.post("coreEncrypt", "plainPassword", "123456")).getString("encPassword"));
		// six characters that are not all digits are refused
		assertEquals("validation.password.mustdigit", ReportListActionsTest.post("coreEncrypt", "plainPassword", "12345a").getString("ec"));
	}
}
