package com.aldarex.life.credit.vo.input;

import com.alibaba.fastjson.JSON;

/**
 * Request values of the credit interface. The subclasses fill them from the context's keyed
 * data, one same-named property per key.
 */
public class InBaseVo {
	/** 接口地址 */
	private String apiAddr;
	/** 业务流水号 */
	private String busiSeq;
	/** 企业客户号 */
	private String FCI_CORNO;
	/** 征信用户 */
	private String wsUser;
	/** 证件类型 */
	private String cardType;
	/** 证件号码 */
	private String cardCode;
	/** 操作员 */
	private String userId;
	/** 统一社会信用代码 */
	private String creditNo;

	public String getApiAddr() {
		return apiAddr;
	}

	public void setApiAddr(String apiAddr) {
		this.apiAddr = apiAddr;
	}

	public String getBusiSeq() {
		return busiSeq;
	}

	public void setBusiSeq(String busiSeq) {
		this.busiSeq = busiSeq;
	}

	public String getFCI_CORNO() {
		return FCI_CORNO;
	}

	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}

	public String getWsUser() {
		return wsUser;
	}

	public void setWsUser(String wsUser) {
		this.wsUser = wsUser;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreditNo() {
		return creditNo;
	}

	public void setCreditNo(String creditNo) {
		this.creditNo = creditNo;
	}

	/**
	 * JSON of the properties; logged, stored as req_data and parsed by RequestUtil.startGet.
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
