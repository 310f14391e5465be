/*
 * Runs one dynamic-password operation per call to execute, picked by comparing operTyp with the
 * DYN constants, against a server whose host, port and key come from self-defined settings. Most
 * fields hold Context keys, not values. execute reads the customer id and other inputs from the
 * Context through those keys and passes them to one helper. Some helpers write results back under
 * the passCode, cardVerifyNo, cardSeqNo or bindInfRes keys. Each helper builds a fresh Standard
 * client from getConfigList, calls one method on it and logs the return code; a code other than
 * "0", or any exception, becomes a TranFailException.
 */
package com.aldarex.life.action;

import com.dynamicode.invoked.Standard;
import com.dynamicode.parsereturncode.ParseReturnCode;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instance fields are shared by execute and every helper, and execute writes a default key into
 * customerId, so that default stays for later calls on the same instance.
 */
public class DynamicCodeAction extends LifeAction {

	/**
	 * Operation codes compared with operTyp in execute; a code equal to none of them runs no
	 * helper and execute still returns "0".
	 */
	public static final String PSN_GET_VERIFYCODE = "DYN0000000";
	public static final String VERIFY = "DYN0000010";
	public static final String TOKEN_BIND = "DYN0000020";
	public static final String TOKEN_UNBIND = "DYN0000030";
	public static final String TOKEN_SYN_ONE = "DYN0000040";
	public static final String TOKEN_SYN_TWO = "DYN0000050";
	public static final String UNLOCK = "DYN0000060";
	public static final String LOST = "DYN0000070";
	public static final String UNLOST = "DYN0000080";
	public static final String SMS_BIND = "DYN0000090";
	public static final String SMS_UNBIND = "DYN0000100";
	public static final String GET_SMSCODE = "DYN0000110";
	public static final String GET_CARDCODE = "DYN0000120";
	public static final String REPLACE_CARD = "DYN0000130";
	public static final String QUERY_BINF_INF = "DYN0000140";

	/**
	 * operTyp holds the operation code itself; it is the one input field that is not used as a
	 * Context key.
	 */
	private String operTyp;
	/**
	 * dynamicPass1, dynamicPass2, customerId, chTokenSn and mobileNo name the Context entries
	 * whose values are sent to the server.
	 */
	private String dynamicPass1;
	private String dynamicPass2;
	private String customerId;
	private String chTokenSn;
	private String mobileNo;
	/**
	 * Output key: generateSmsCode stores the passcode from the reply under this name, so it must
	 * be non-empty before an SMS code is requested.
	 */
	private String passCode;

	/**
	 * Output keys for the card reply: the response code goes under cardVerifyNo and the response
	 * number under cardSeqNo.
	 */
	private String cardVerifyNo;
	private String cardSeqNo;
	/**
	 * bindInfRes names where queryBindInf stores the token state; security names a Context entry
	 * whose value is read as a flag string, one character per position.
	 */
	private String bindInfRes;
	private String security;

	
	/**
	 * A new one-element list is built and the settings are read again on every call, so each
	 * Standard client sees the current host, port and key.
	 */
	public List getConfigList() {
		List<HashMap<String, String>> serverList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> server = new HashMap<String, String>();
	
		
		// the server is read from the self-defined settings that the key names name
		server.put("host", LifeStandard.getSelfDefineSettingsValue(LifeConstants.DynamicIp));
		server.put("port", LifeStandard.getSelfDefineSettingsValue(LifeConstants.DynamicPort));
		server.put("key", LifeStandard.getSelfDefineSettingsValue(LifeConstants.DynamicKey));
		
		serverList.add(server);
		return serverList;
	}
	
	/**
	 * Always returns "0" on success. Any GENEException from validation or a helper is logged here
	 * and rethrown, so a helper failure is logged both inside the helper and here.
	 */
	public String execute(Context context) throws GENEException {
		try {
			// Checked first, so no Context lookup or server call happens without an operation
			// code.
			if (operTyp == null) {
				throw new TranFailException("EBLN0183", "操作类型为空");
			}
			if (customerId == null) {
				// Falls back to a fixed key name, not a customer id; the id itself is still read
				// from the Context on the next line.
				customerId = "session_customerId";
			}
			// The customer value is read before dispatch for every operation, so an empty
			// customerId key fails here with the empty-input error before any branch runs.
			String customerIdValue = getContextDataByKey(context, customerId);
			if (operTyp.equals(PSN_GET_VERIFYCODE)) {
				String securityValue = getContextDataByKey(context, security);
				String mobileNoValue = getContextDataByKey(context, mobileNo);
				getPsnVerifyCode(securityValue, context, customerIdValue, mobileNoValue);
			} else if (operTyp.equals(VERIFY)) {// 有条件，根据安全策略中指定的验证方式
				String securityValue = getContextDataByKey(context, security);
				// Verification runs if any of flag positions 2, 3 or 4 is '1'. For example,
				// "00100" and "00010" both call verify, while "00000" returns "0" with no server
				// call. The value must have at least five characters when positions 2 and 3 are
				// '0', or charAt throws.
				if ((securityValue.charAt(2) == '1') || (securityValue.charAt(3) == '1') || (securityValue.charAt(4) == '1')){
					String dynamicPass1Value = getContextDataByKey(context, dynamicPass1);
					verify(customerIdValue, dynamicPass1Value);
				}else{
					// Returns early with success when the security flags ask for none of these
					// checks.
					return "0";
				}
				
			} else if (operTyp.equals(TOKEN_BIND)) {
				String chTokenSnValue = getContextDataByKey(context, chTokenSn);
				bindToken(customerIdValue, chTokenSnValue);
			} else if (operTyp.equals(TOKEN_UNBIND)) {
				unbindToken(customerIdValue);
			} else if (operTyp.equals(TOKEN_SYN_ONE)) {
				String dynamicPass1Value = getContextDataByKey(context, dynamicPass1);
				String dynamicPass2Value = getContextDataByKey(context, dynamicPass2);
				synOne(customerIdValue, dynamicPass1Value, dynamicPass2Value);
			} else if (operTyp.equals(TOKEN_SYN_TWO)) {
				String dynamicPass1Value = getContextDataByKey(context, dynamicPass1);
				synTwo(customerIdValue, dynamicPass1Value);
			} else if (operTyp.equals(UNLOCK)) {
				unlock(customerIdValue);
			} else if (operTyp.equals(LOST)) {
				lost(customerIdValue);
			} else if (operTyp.equals(UNLOST)) {
				unlost(customerIdValue);
			} else if (operTyp.equals(SMS_BIND)) {
				bindSms(customerIdValue);
			} else if (operTyp.equals(SMS_UNBIND)) {
				unbindSms(customerIdValue);
			} else if (operTyp.equals(GET_SMSCODE)) {
				// Only the output key is checked here; the mobile key is checked by
				// getContextDataByKey on the next line.
				if (passCode == null || passCode.equals("")) {
					throw new TranFailException("EBLN0183", "输入域不能为空");
				}
				String mobileNoValue = getContextDataByKey(context, mobileNo);
				generateSmsCode(context, customerIdValue, mobileNoValue);
			} else if (operTyp.equals(GET_CARDCODE)) {
				// Both output keys must be present, since generateCardCode writes to both.
				if (cardVerifyNo == null || cardVerifyNo.equals("") || cardSeqNo == null || cardSeqNo.equals("")) {
					throw new TranFailException("EBLN0183", "输入域不能为空");
				}
				generateCardCode(context, customerIdValue);
			} else if (operTyp.equals(REPLACE_CARD)) {
				String chTokenSnValue = getContextDataByKey(context, chTokenSn);
				replaceCard(customerIdValue, chTokenSnValue);
			} else if (operTyp.equals(QUERY_BINF_INF)) {
				// The result key must be present because queryBindInf writes the token state under
				// it.
				if (bindInfRes == null || bindInfRes.equals("")) {
					throw new TranFailException("EBLN0183", "输入域不能为空");
				}
				queryBindInf(context, customerIdValue);
			}
			return "0";
		} catch (GENEException empe) {
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
	}
	
	/**
	 * Shared lookup: a null or empty key logs a warning and throws the empty-input error;
	 * otherwise the Context value is returned.
	 */
	public String getContextDataByKey(Context context,String key) throws GENEException{
		if (key==null || key.equals("")) {
			Trace.logWarning("LifeAction", "输入域不能为空");
			throw new TranFailException("EBLN0183", "输入域不能为空");
		}else{
			// The value is cast to String, so the Context entry must hold a String or the cast
			// throws ClassCastException.
			return (String) context.getDataValue(key);
		}
	}

	/**
	 * Logs the return code and description at debug level under the dynamic-password channel
	 * before each helper checks the code.
	 */
	public void log4ParseReturnCode(ParseReturnCode returnMsg)
			throws GENEException {
		Trace.logDebug(GENEConstance.GENE_DYN_PASSWORD, "返回码："
				+ returnMsg.getRetcode() + ", 返回信息：" + returnMsg.getRetdesc());
	}

	/**
	 * Checks flag positions 2 and 4 of the security value independently. "00100" requests only an
	 * SMS code, "00001" only a card challenge, "00101" both in that order, and "00000" nothing.
	 * Position 3 is not checked here. Each request first requires its output key.
	 */
	public void getPsnVerifyCode(String security, Context context,
			String customerIdValue, String mobileNoValue)
			throws GENEException {
		if (security.charAt(2) == '1') {
			if (passCode == null || passCode.equals("")) {
				Trace.logWarning("LifeAction", "输入域不能为空");
				throw new TranFailException("EBLN0183", "输入域不能为空");
			}
			generateSmsCode(context, customerIdValue, mobileNoValue);
		}
		if (security.charAt(4) == '1') {
			if (cardVerifyNo == null || cardVerifyNo.equals("")
					|| cardSeqNo == null || cardSeqNo.equals("")) {
				Trace.logWarning("LifeAction", "输入域不能为空");
				throw new TranFailException("EBLN0183", "输入域不能为空");
			}
			generateCardCode(context, customerIdValue);
		}
	}

	/**
	 * Sends the customer id and first dynamic password to CheckDynamicPwdByUser. The other helpers
	 * repeat this shape with a different client call and a different message prefix.
	 */
	public void verify(String customerIdValue, String dynamicPass1Value)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			// A new client is created per request from the current settings list; no client is
			// kept between calls.
			Standard standard = new Standard(getConfigList());
			returnMsg = standard.CheckDynamicPwdByUser(
					customerIdValue, dynamicPass1Value);
			log4ParseReturnCode(returnMsg);
			// This throw is inside the try, so the catch below rewraps it; the caller receives the
			// prefixed message with the server's description.
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			// Uses the server description once a reply exists, and the exception message only when
			// the call itself failed before a reply came back.
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "动态密码验证失败，失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "动态密码验证失败，失败原因："
					+ reason, e);
		}
	}

	public void bindToken(String customerIdValue, String chTokenSnValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Sends the customer id and token serial number to AppBind.
			returnMsg = standard.AppBind(customerIdValue, chTokenSnValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc(),
						false);
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "绑定失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "绑定失败,失败原因："
					+ reason, e);
		}
	}

	public void unbindToken(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Sends only the customer id to AppUnbind.
			returnMsg = standard.AppUnbind(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "解绑失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "解绑失败,失败原因："
					+ reason, e);
		}
	}

	public void synOne(String customerIdValue, String dynamicPass1Value,
			String dynamicPass2Value) throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Sends two consecutive dynamic passwords to TokenSyncOne.
			returnMsg = standard.TokenSyncOne(customerIdValue,
					dynamicPass1Value, dynamicPass2Value);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "同步失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "同步失败,失败原因："
					+ reason, e);
		}
	}

	public void synTwo(String customerIdValue, String dynamicPass1Value)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// The second sync variant takes one password only.
			returnMsg = standard.TokenSync(customerIdValue, dynamicPass1Value);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "同步失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "同步失败,失败原因："
					+ reason, e);
		}
	}

	public void unlock(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Unlock, report lost and cancel lost each send just the customer id.
			returnMsg = standard.TokenUnlock(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "解锁失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "解锁失败,失败原因："
					+ reason, e);
		}
	}

	public void lost(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			returnMsg = standard.TokenLost(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "挂失失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "挂失失败,失败原因："
					+ reason, e);
		}
	}

	public void unlost(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			returnMsg = standard.TokenUnlost(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "解挂失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "解挂失败,失败原因："
					+ reason, e);
		}
	}

	public void bindSms(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// The SMS bind and unbind calls take only the customer id, like the token lock calls.
			returnMsg = standard.msgTokenBind(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "绑定失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "绑定失败,失败原因："
					+ reason, e);
		}
	}

	public void unbindSms(String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			returnMsg = standard.msgTokenUnBind(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "解绑失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "解绑失败,失败原因："
					+ reason, e);
		}
	}

	public void generateSmsCode(Context context,
			String customerIdValue, String mobileNoValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Requests an SMS passcode for the customer and mobile number.
			returnMsg = standard.getMsgTokenPsw(customerIdValue,
					mobileNoValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc());
			}
			// Runs only after a "0" code; the passcode is written under the key held in passCode,
			// not into the field.
			context.setDataValue(passCode, returnMsg.getPasscode());
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "获取短信动态密码失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "获取短信动态密码失败,失败原因："
					+ reason, e);
		}
	}

	public void generateCardCode(Context context,
			String customerIdValue) throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Requests a card challenge for the customer id.
			returnMsg = standard.getCardChallenge(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc(),
						false);
			}
			// Both values are written only after a "0" code, so a failed request leaves both
			// Context entries as they were.
			context.setDataValue(cardVerifyNo, returnMsg.getResponsecode());
			context.setDataValue(cardSeqNo, returnMsg.getResponsenumber());
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction",
					"获取刮刮卡序号和挑战码失败,失败原因：" + reason, e);
			throw new TranFailException("EBLN0183", "获取刮刮卡序号和挑战码失败,失败原因："
					+ reason, e);
		}
	}

	public void replaceCard(String customerIdValue, String chTokenSnValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			returnMsg = standard.replaceCard(customerIdValue, chTokenSnValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				throw new TranFailException("EBLN0183", returnMsg.getRetdesc(),
						false);
			}
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "更换失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "更换失败,失败原因："
					+ reason, e);
		}
	}

	public void queryBindInf(Context context, String customerIdValue)
			throws GENEException {

		ParseReturnCode returnMsg = null;
		try {
			Standard standard = new Standard(getConfigList());
			// Unlike the other helpers, a non-"0" code does not throw here.
			returnMsg = standard.tokenQuery(customerIdValue);
			log4ParseReturnCode(returnMsg);
			if (!"0".equals(returnMsg.getRetcode())) {
				// On a non-"0" code the entry is set to null, and the next line then writes the
				// token-state bean, so the bean from the reply is the value that remains.
				context.setDataValue(bindInfRes, null);
			}
			context.setDataValue(bindInfRes, returnMsg.getTokenStateBean());
		} catch (Exception e) {
			String reason = returnMsg == null ? e.getMessage() : returnMsg.getRetdesc();
			Trace.logError("LifeAction", "绑定信息查询失败,失败原因："
					+ reason, e);
			throw new TranFailException("EBLN0183", "绑定信息查询失败,失败原因："
					+ reason, e);
		}
	}

	public String getCardSeqNo() {
		return cardSeqNo;
	}

	public void setCardSeqNo(String cardSeqNo) {
		this.cardSeqNo = cardSeqNo;
	}

	public String getCardVerifyNo() {
		return cardVerifyNo;
	}

	public void setCardVerifyNo(String cardVerifyNo) {
		this.cardVerifyNo = cardVerifyNo;
	}

	public String getChTokenSn() {
		return chTokenSn;
	}

	public void setChTokenSn(String chTokenSn) {
		this.chTokenSn = chTokenSn;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDynamicPass1() {
		return dynamicPass1;
	}

	public void setDynamicPass1(String dynamicPass1) {
		this.dynamicPass1 = dynamicPass1;
	}

	public String getDynamicPass2() {
		return dynamicPass2;
	}

	public void setDynamicPass2(String dynamicPass2) {
		this.dynamicPass2 = dynamicPass2;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getOperTyp() {
		return operTyp;
	}

	public void setOperTyp(String operTyp) {
		this.operTyp = operTyp;
	}

	public String getPassCode() {
		return passCode;
	}

	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}

	public String getBindInfRes() {
		return bindInfRes;
	}

	public void setBindInfRes(String bindInfRes) {
		this.bindInfRes = bindInfRes;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	
	/**
	 * Creates a bare action and calls bindToken directly with fixed values, so only the server
	 * settings from getConfigList are used and no Context is involved.
	 */
	public static void main(String[] args){
		
		DynamicCodeAction dc = new DynamicCodeAction();
		try {
			
			String customerIdValue = "1000000119";
			String chTokenSnValue = "13002700000618";
			
			dc.bindToken(customerIdValue, chTokenSnValue);
			
		} catch (GENEException empe) {
			Trace.logError("LifeAction", empe.getMessage(), empe);
		}
		
	}
}
