package com.aldarex.life.base;

import java.io.Serializable;

/**
 * @Title: MVCEntity.java
 * @Package: com.aldarex.life.base
 */
public class MVCEntity implements Serializable{
	

	/**
	 * @Fields serialVersionUID
	 */
	private static final long serialVersionUID = 8344262909160846051L;
	/**
	 * 前台传递的sessionId
	 */
	private String sessionId;
	/**
	 * httpSessionId
	 */
	private String httpSessionId;
	/**
	 * 请求附加信息
	 */
	private String clientInfo;
	/**
	 * 银行Id，用于区分银行
	 */
	private String bankId;
	/**
	 * 渠道ID，用于区分渠道
	 */
	private String channel;
	/**
	 * 服务地址
	 */
	private String serverAddress;
	
	/**
	 * Every instance field here is serialized with the class. The fixed serialVersionUID lets
	 * older streams still load after a field is added, while a renamed field loses its stored
	 * value.
	 */
	private String reqAppFlag;
	
	/**
	 * clinetMac and clientMac are two separate fields with their own accessors. Setting one leaves
	 * the other unchanged, and toString prints both.
	 */
	private String clinetMac;
	/**
	 * 客户端mac地址
	 */
	private String clientMac;
	/**
	 * 操作系统类型
	 */
	private String windowsType;
	/**
	 * 语言
	 */
	public String  language = "language";
	/**
	 * 登录用户账号
	 */
	public String logonId;
	/**
	 * 登录用户姓名
	 */
	public String userName;
	/**
	 * 用户所属机构
	 */
	public String userBelongsBranch;
	/**
	 * 用户所属机构ID
	 */
	public String userBranchId;
	/**
	 * 用户联系方式
	 */
	public String userPhone;
	/**
	 * 用户角色ID
	 */
	public String roleId;
	
	public String roleType;
	
	public String userId;

	/**
	 * 会话中的机构号
	 */
	public String session_orgCode;
	/**
	 * These fields are public, like every field from language on. Callers can change them without
	 * the setters, which add no checks anyway.
	 */
	public String classNo;
	public String regionIds;
	public String branchName;

	/**
	 * clientIp is private, unlike the user fields above, so it is reached only through getClientIp
	 * and setClientIp.
	 */
	private String clientIp;

	
	/**
	 * @return the branchName
	 */
	public String getBranchName() {
		return branchName;
	}
	
	/**
	 * @param branchName the branchName to set
	 */
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	
	/**
	 * @return the regionIds
	 */
	public String getRegionIds() {
		return regionIds;
	}
	/**
	 * @param regionIds the regionIds to set
	 */
	public void setRegionIds(String regionIds) {
		this.regionIds = regionIds;
	}
	/**
	 * @return the classNo
	 */
	public String getClassNo() {
		return classNo;
	}

	/**
	 * @param classNo the classNo to set
	 */
	public void setClassNo(String classNo) {
		this.classNo = classNo;
	}

	/**
	 * @return the roleType
	 */
	public String getRoleType() {
		return roleType;
	}
	/**
	 * @param roleType the roleType to set
	 */
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the logonId
	 */
	public String getLogonId() {
		return logonId;
	}
	/**
	 * @param logonId the logonId to set
	 */
	public void setLogonId(String logonId) {
		this.logonId = logonId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the userBelongsBranch
	 */
	public String getUserBelongsBranch() {
		return userBelongsBranch;
	}
	/**
	 * @param userBelongsBranch the userBelongsBranch to set
	 */
	public void setUserBelongsBranch(String userBelongsBranch) {
		this.userBelongsBranch = userBelongsBranch;
	}
	/**
	 * @return the userBranchId
	 */
	public String getUserBranchId() {
		return userBranchId;
	}
	/**
	 * @param userBranchId the userBranchId to set
	 */
	public void setUserBranchId(String userBranchId) {
		this.userBranchId = userBranchId;
	}
	/**
	 * @return the userPhone
	 */
	public String getUserPhone() {
		return userPhone;
	}
	/**
	 * @param userPhone the userPhone to set
	 */
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	/**
	 * @return the roleId
	 */
	public String getRoleId() {
		return roleId;
	}
	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	/**
	 * @return the reqAppFlag
	 */
	public String getReqAppFlag() {
		return reqAppFlag;
	}
	/**
	 * @param reqAppFlag the reqAppFlag to set
	 */
	public void setReqAppFlag(String reqAppFlag) {
		this.reqAppFlag = reqAppFlag;
	}
	/**
	 * @return the serverAddress
	 */
	public String getServerAddress() {
		return serverAddress;
	}
	/**
	 * @return the language
	 */
	public String getLanguage() {
		// Returns the literal "language" until setLanguage is called, because the field starts
		// with that value rather than null.
		return language;
	}
	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * @param serverAddress the serverAddress to set
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}
	/**
	 * @param channel the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
	/**
	 * @return the clientIp
	 */
	public String getClientIp() {
		return clientIp;
	}
	/**
	 * @param clientIp the clientIp to set
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	/**
	 * @return the clinetMac
	 */
	public String getClinetMac() {
		return clinetMac;
	}
	/**
	 * @param clinetMac the clinetMac to set
	 */
	public void setClinetMac(String clinetMac) {
		this.clinetMac = clinetMac;
	}

	/**
	 * @return the bankId
	 */
	public String getBankId() {
		return bankId;
	}
	/**
	 * @param bankId the bankId to set
	 */
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the clientInfo
	 */
	public String getClientInfo() {
		return clientInfo;
	}
	/**
	 * @param clientInfo the clientInfo to set
	 */
	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
	/**
	 * @return the clientMac
	 */
	public String getClientMac() {
		return clientMac;
	}
	/**
	 * @param clientMac the clientMac to set
	 */
	public void setClientMac(String clientMac) {
		this.clientMac = clientMac;
	}
	/**
	 * @return the windowsType
	 */
	public String getWindowsType() {
		return windowsType;
	}
	/**
	 * @param windowsType the windowsType to set
	 */
	public void setWindowsType(String windowsType) {
		this.windowsType = windowsType;
	}

	/**
	 * @return the session_orgCode
	 */
	public String getSession_orgCode() {
		return session_orgCode;
	}
	/**
	 * @param session_orgCode the session_orgCode to set
	 */
	public void setSession_orgCode(String session_orgCode) {
		this.session_orgCode = session_orgCode;
	}

	/**
	 * Prints every field except httpSessionId and branchName, and unset fields appear as "null".
	 * The result includes userPhone, clientIp and both MAC fields, so that data goes wherever the
	 * string is logged.
	 */
	@Override
	public String toString() {
		return "MVCEntity [sessionId=" + sessionId + ", clientInfo="
				+ clientInfo + ", bankId=" + bankId + ", channel=" + channel
				+ ", serverAddress=" + serverAddress + ", reqAppFlag="
				+ reqAppFlag + ", clinetMac=" + clinetMac + ", clientMac="
				+ clientMac + ", windowsType=" + windowsType + ", language="
				+ language + ", logonId=" + logonId + ", userName=" + userName
				+ ", userBelongsBranch=" + userBelongsBranch + ", userBranchId="
				+ userBranchId + ", userPhone=" + userPhone + ", roleId="
				+ roleId + ", roleType=" + roleType + ", userId=" + userId
				+ ", session_orgCode=" + session_orgCode + ", classNo="
				+ classNo + ", regionIds=" + regionIds + ", clientIp="
				+ clientIp + "]";
	}

	/**
	 * @return the httpSessionId
	 */
	public String getHttpSessionId() {
		// httpSessionId is kept apart from sessionId, the id passed from the front end. Neither
		// setter copies into the other.
		return httpSessionId;
	}

	/**
	 * @param httpSessionId the httpSessionId to set
	 */
	public void setHttpSessionId(String httpSessionId) {
		this.httpSessionId = httpSessionId;
	}
}
