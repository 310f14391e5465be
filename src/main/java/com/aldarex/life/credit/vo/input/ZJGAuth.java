package com.aldarex.life.credit.vo.input;

import com.alibaba.fastjson.JSON;

/**
 * 征信授权信息: the body posted (as AES-encrypted JSON) to the credit service's upload address.
 * Filled from the request's same-named properties.
 */
public class ZJGAuth {
	/** 业务流水号 */
	private String busiSeq;
	/** 征信用户 */
	private String wsUser;
	/** 证件类型 */
	private String cardType;
	/** 证件号码 */
	private String cardCode;
	/** 文件后缀 */
	private String fileType;
	/** 授权书内容(Base64) */
	private String authFilePath;

	public String getBusiSeq() {
		return busiSeq;
	}

	public void setBusiSeq(String busiSeq) {
		this.busiSeq = busiSeq;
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

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getAuthFilePath() {
		return authFilePath;
	}

	public void setAuthFilePath(String authFilePath) {
		this.authFilePath = authFilePath;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
