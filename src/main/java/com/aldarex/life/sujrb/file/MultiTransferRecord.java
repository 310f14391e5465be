/*
 * Carries one transfer instruction as 27 text fields. initFromMap fills them from a parsed map and
 * toKeyedCollection writes them out under output key names, which differ from the input names for
 * the payer fields. There are no getters, so the KeyedCollection is the way values leave the
 * record, apart from getAmount. getAmount is the only place a value is parsed, turning payAmount
 * into a BigDecimal at call time rather than when the map is read.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

public class MultiTransferRecord implements RecordInterface {

	private String accountNo;
	private String customerAccountName;
	private String accountOpenNode;
	private String tranType;
	private String recType;
	private String recAccount;
	private String recAccountName;
	private String recAccountOpenBank;
	private String rcvNode;
	private String unionBankNo;
	private String currencyType;
	private String payAmount;
	private String payUse;
	private String remark;
	private String valueDate;
	private String noticeRcv;
	private String rcvPhone;
	private String rcvEmail;
	private String accountType;
	private String functionId;
	private String remarkExtr;
	private String provinceName;
	private String cityName;
	private String recBankType;
	private String rmtType;
	private String transferTowardType;
	private String tranChannel;

	/**
	 * Each key is read with a String cast. A non-String value throws ClassCastException, which is
	 * logged and swallowed, leaving every field after it unchanged. Absent keys yield null.
	 * remarkExtr, provinceName, cityName, recBankType, rmtType, transferTowardType and tranChannel
	 * have no setter and get values only here; the pay files' payRem is the remark.
	 */
	@Override
	public void initFromMap(Map map) {
		try {
			// Read first, so a cast failure on any later key still leaves functionId set.
			this.functionId = (String) map.get("functionId");
			// the parsers give the payer's account and name as payAccount and payAccountName
			this.accountNo = (String) map.get("payAccount");
			this.customerAccountName = (String) map.get("payAccountName");
			this.accountOpenNode = (String) map.get("accountOpenNode");
			this.tranType = (String) map.get("tranType");
			this.accountType = (String) map.get("accountType");
			this.recType = (String) map.get("recType");
			this.recAccount = (String) map.get("recAccount");
			this.recAccountName = (String) map.get("recAccountName");
			this.recAccountOpenBank = (String) map.get("recAccountOpenBank");
			this.rcvNode = (String) map.get("rcvNode");
			this.unionBankNo = (String) map.get("unionBankNo");
			this.currencyType = (String) map.get("currencyType");
			// Copied as text with no check; a blank or malformed amount passes here and fails only
			// when getAmount parses it.
			this.payAmount = (String) map.get("payAmount");
			this.payUse = (String) map.get("payUse");
			this.remark = (String) map.get("payRem");
			this.valueDate = (String) map.get("valueDate");
			this.noticeRcv = (String) map.get("noticeRcv");
			this.rcvPhone = (String) map.get("rcvPhone");
			this.rcvEmail = (String) map.get("rcvEmail");
			this.remarkExtr = (String) map.get("remarkExtr");
			this.provinceName = (String) map.get("provinceName");
			this.cityName = (String) map.get("cityName");
			this.recBankType = (String) map.get("recBankType");
			this.rmtType = (String) map.get("rmtType");
			this.transferTowardType = (String) map.get("transferTowardType");
			this.tranChannel = (String) map.get("tranChannel");
		} catch (Exception e) {
			Trace.logError("LifeFile", "LifeFile异常",e);
		}
	}

	/**
	 * Emits the 27 fields read by initFromMap, the remark also as payRem, plus nine keys,
	 * orderFlowNo through transferType, that are always null here. The output therefore always
	 * carries all 37 keys.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection kc = new KeyedCollection();
		// Input and output names differ for the payer: a map carrying payAccount and
		// payAccountName comes out with those values under accountNo and customerAccountName, so a
		// consumer of the output must not look for the input names.
		kc.put("functionId", this.functionId);
		kc.put("accountNo", this.accountNo);
		kc.put("customerAccountName", this.customerAccountName);
		kc.put("accountOpenNode", this.accountOpenNode);
		kc.put("tranType", this.tranType);
		kc.put("accountType", this.accountType);
		kc.put("recType", this.recType);
		kc.put("recAccount", this.recAccount);
		kc.put("recAccountName", this.recAccountName);
		kc.put("recAccountOpenBank", this.recAccountOpenBank);
		kc.put("rcvNode", this.rcvNode);
		kc.put("unionBankNo", this.unionBankNo);
		kc.put("currencyType", this.currencyType);
		kc.put("payAmount", this.payAmount);
		kc.put("payUse", this.payUse);
		kc.put("remark", this.remark);
		kc.put("valueDate", this.valueDate);
		kc.put("noticeRcv", this.noticeRcv);
		kc.put("rcvPhone", this.rcvPhone);
		kc.put("rcvEmail", this.rcvEmail);
		kc.put("remarkExtr", this.remarkExtr);
		kc.put("provinceName", this.provinceName);
		kc.put("cityName", this.cityName);
		kc.put("recBankType", this.recBankType);
		kc.put("rmtType", this.rmtType);
		kc.put("transferTowardType", this.transferTowardType);
		kc.put("orderFlowNo", null);
		kc.put("createTime", null);
		kc.put("orderSubmitTime", null);
		// payRem is written with the same value as remark, so both output keys hold the text read
		// from the input payRem key.
		kc.put("payRem", this.remark);
		kc.put("bankRem", null);
		kc.put("tranChannel", this.tranChannel);
		kc.put("chargeFee", null);
		kc.put("electricNo", null);
		kc.put("columnMAC", null);
		kc.put("agreeFlag", null);
		kc.put("transferType", null);
		return kc;
	}

	/**
	 * Each setter assigns directly with no check; a null or non-numeric value given to
	 * setPayAmount surfaces only when getAmount is called.
	 */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setCustomerAccountName(String customerAccountName) {
		this.customerAccountName = customerAccountName;
	}

	public void setAccountOpenNode(String accountOpenNode) {
		this.accountOpenNode = accountOpenNode;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}

	public void setRecAccount(String recAccount) {
		this.recAccount = recAccount;
	}

	public void setRecAccountName(String recAccountName) {
		this.recAccountName = recAccountName;
	}

	public void setRecAccountOpenBank(String recAccountOpenBank) {
		this.recAccountOpenBank = recAccountOpenBank;
	}

	public void setRcvNode(String rcvNode) {
		this.rcvNode = rcvNode;
	}

	public void setUnionBankNo(String unionBankNo) {
		this.unionBankNo = unionBankNo;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public void setPayUse(String payUse) {
		this.payUse = payUse;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}

	public void setNoticeRcv(String noticeRcv) {
		this.noticeRcv = noticeRcv;
	}

	public void setRcvPhone(String rcvPhone) {
		this.rcvPhone = rcvPhone;
	}

	public void setRcvEmail(String rcvEmail) {
		this.rcvEmail = rcvEmail;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	@Override
	public BigDecimal getAmount() {
		// new BigDecimal(String) throws NullPointerException when payAmount is null and
		// NumberFormatException when it is not a plain decimal numeral. For example, "1234.50"
		// gives 1234.50 with scale 2, while "1,234.50" or an empty string throws. Unlike
		// initFromMap, nothing here catches these, so the exception reaches the caller.
		return new BigDecimal(this.payAmount);
	}

}
