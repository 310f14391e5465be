/*
 * Holds the settings for one action that PlatXMLViewRequestController looks up by id: bizId names
 * the GENE flow, and opId names the operation run on it, whose output goes into the model. The
 * other flags and field lists are only stored and returned here; this class never reads or splits
 * them. By default the session check is on, the duplicate, check-code, session-key,
 * cookie-clearing and SMS flags are off, and every field list is null.
 */
package com.aldarex.life.mvc;

import com.aldarex.life.image.VerifyImageContentSrc;
import com.aldarex.life.security.SecurityTranInfo;

public class SimpleRequest {
	
	/**
	 * Key in the controller's map, matched against the request's action id attribute; registering
	 * a second request with the same id replaces the first.
	 */
	private String id;
	/**
	 * Passed to the flow factory to fetch the flow.
	 */
	private String bizId;
	/**
	 * Passed both to flow.execute and to flow.getOutput when the controller builds the model.
	 */
	private String opId;
	/**
	 * The only boolean here that defaults to true.
	 */
	private boolean checkSession = true;
	private boolean checkDuplicate = false;
	private String tranFields = null;     
	private String verifyFields = null;   
	private String jrbFields = null;
	private String authFields = null;
	/**
	 * Has a getter but no setter, so it always holds "|".
	 */
	private String delimCharField = "|";
	
	private String turnPageIcoll = null;
	
	private String smsCode;
	private String securityTool;
	private String securityVerify;
	private String verifySmsCode;
	/**
	 * Held as objects rather than strings, and stored and returned without checks.
	 */
	private VerifyImageContentSrc verifyImageContentSrc;
	private SecurityTranInfo securityTranInfo;
	private String verifyImageCode;    //验证码字段
	private boolean checkCode=false;   //验证码登陆
	private  String checkCodeField;
	private boolean checkSessionKey = false;
	 
	private boolean clearCookieFlag = false;

	
	private boolean smsControl = false;
	private boolean smsClaer = false;

	public String getVerifyImageCode() {
		return verifyImageCode;
	}
	public void setVerifyImageCode(String verifyImageCode) {
		this.verifyImageCode = verifyImageCode;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBizId() {
		return bizId;
	}
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public boolean isCheckSession() {
		return checkSession;
	}
	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}
	
	public boolean isCheckDuplicate() {
		return checkDuplicate;
	}
	public void setCheckDuplicate(boolean checkDuplicate) {
		this.checkDuplicate = checkDuplicate;
	}
	public String getTranFields() {
		return tranFields;
	}
	public void setTranFields(String tranFields) {
		this.tranFields = tranFields;
	}
	public String getVerifyFields() {
		return verifyFields;
	}
	public void setVerifyFields(String verifyFields) {
		this.verifyFields = verifyFields;
	}
	public String getDelimCharField() {
		return delimCharField;
	}
	public String getTurnPageIcoll() {
		return turnPageIcoll;
	}
	public void setTurnPageIcoll(String turnPageIcoll) {
		this.turnPageIcoll = turnPageIcoll;
	}
	
	public String getSmsCode() {
		return smsCode;
	}
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
	public String getSecurityTool() {
		return securityTool;
	}
	public void setSecurityTool(String securityTool) {
		this.securityTool = securityTool;
	}
	
	public VerifyImageContentSrc getVerifyImageContentSrc() {
		return verifyImageContentSrc;
	}
	public void setVerifyImageContentSrc(VerifyImageContentSrc verifyImageContentSrc) {
		this.verifyImageContentSrc = verifyImageContentSrc;
	}
	
	public String getVerifySmsCode() {
		return verifySmsCode;
	}
	public void setVerifySmsCode(String verifySmsCode) {
		this.verifySmsCode = verifySmsCode;
	}
	
	public SecurityTranInfo getSecurityTranInfo() {
		return securityTranInfo;
	}
	public void setSecurityTranInfo(SecurityTranInfo securityTranInfo) {
		this.securityTranInfo = securityTranInfo;
	}
	
	public String getSecurityVerify() {
		return securityVerify;
	}
	public void setSecurityVerify(String securityVerify) {
		this.securityVerify = securityVerify;
	}
	
	public boolean isCheckCode() {
		return checkCode;
	}
	public void setCheckCode(boolean checkCode) {
		this.checkCode = checkCode;
	}
	public boolean isCheckSessionKey() {
		return checkSessionKey;
	}
	public void setCheckSessionKey(boolean checkSessionKey) {
		this.checkSessionKey = checkSessionKey;
	}
	public String getCheckCodeField() {
		return checkCodeField;
	}
	public void setCheckCodeField(String checkCodeField) {
		this.checkCodeField = checkCodeField;
	}
	public boolean isClearCookieFlag() {
		return clearCookieFlag;
	}
	public void setClearCookieFlag(boolean clearCookieFlag) {
		this.clearCookieFlag = clearCookieFlag;
	}
	public boolean isSmsControl() {
		return smsControl;
	}
	public void setSmsControl(boolean smsControl) {
		this.smsControl = smsControl;
	}
	public boolean isSmsClaer() {
		// The property keeps the spelling smsClaer, so bean property names used to set it must
		// match that spelling.
		return smsClaer;
	}
	public void setSmsClaer(boolean smsClaer) {
		this.smsClaer = smsClaer;
	}
	public String getJrbFields() {
		return jrbFields;
	}
	public void setJrbFields(String jrbFields) {
		this.jrbFields = jrbFields;
	}
	public String getAuthFields() {
		return authFields;
	}
	public void setAuthFields(String authFields) {
		this.authFields = authFields;
	}
		
}
