package com.aldarex.life.platform.limit;

/**
 * 
 * <p>
 * 描述: 限额信息记录用户限额数据记录<br>
 * 功能: 该数据记录用户限额信息，用于限额校验时记录用户的各类限额数据<br>
 * </p>
 */
public final class UserLimitRecord {

	/** 类型 */
	private String type;
	/** 银行ID */
	private String bankId;
	/** 渠道 */
	private String channel;
	/** 币种类型 */
	private String currencyType;
	/** 客户号 */
	private String cstNo;
	/** 用户ID */
	private String userId;
	/** 单笔限额 */
	private String singleLimit;
	/** 单笔限额状态 */
	private String singleLimitStt;
	/** 日累计限额 */
	private String daySumLimit;
	/** 日累计限额状态 */
	private String daySumLimitStt;
	/** 使用模板 */
	private String template;

	/**
	 * @return the type
	 */
	public final String getType() {
		// Identified by customer number plus user ID, which separates it from the customer-level
		// and account-level records. Every field is null until set.
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the bankId
	 */
	public final String getBankId() {
		return bankId;
	}

	/**
	 * @param bankId
	 *            the bankId to set
	 */
	public final void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/**
	 * @return the channel
	 */
	public final String getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public final void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return the currencyType
	 */
	public final String getCurrencyType() {
		return currencyType;
	}

	/**
	 * @param currencyType
	 *            the currencyType to set
	 */
	public final void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * @return the cstNo
	 */
	public final String getCstNo() {
		return cstNo;
	}

	/**
	 * @param cstNo
	 *            the cstNo to set
	 */
	public final void setCstNo(String cstNo) {
		this.cstNo = cstNo;
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
		// Limits are strings stored as given, with no parsing, range check or null check. Callers
		// convert them before any arithmetic.
		return singleLimit;
	}

	/**
	 * @param singleLimit
	 *            the singleLimit to set
	 */
	public final void setSingleLimit(String singleLimit) {
		this.singleLimit = singleLimit;
	}

	/**
	 * @return the singleLimitStt
	 */
	public final String getSingleLimitStt() {
		// Each status is set independently of its limit. Changing one leaves the other as it was.
		return singleLimitStt;
	}

	/**
	 * @param singleLimitStt
	 *            the singleLimitStt to set
	 */
	public final void setSingleLimitStt(String singleLimitStt) {
		this.singleLimitStt = singleLimitStt;
	}

	/**
	 * @return the daySumLimit
	 */
	public final String getDaySumLimit() {
		return daySumLimit;
	}

	/**
	 * @param daySumLimit
	 *            the daySumLimit to set
	 */
	public final void setDaySumLimit(String daySumLimit) {
		this.daySumLimit = daySumLimit;
	}

	/**
	 * @return the daySumLimitStt
	 */
	public final String getDaySumLimitStt() {
		return daySumLimitStt;
	}

	/**
	 * @param daySumLimitStt
	 *            the daySumLimitStt to set
	 */
	public final void setDaySumLimitStt(String daySumLimitStt) {
		this.daySumLimitStt = daySumLimitStt;
	}

	/**
	 * @return the template
	 */
	public final String getTemplate() {
		// The template reference is stored as given. Nothing here ties the limits above to the
		// template's values.
		return template;
	}

	/**
	 * @param template
	 *            the template to set
	 */
	public final void setTemplate(String template) {
		this.template = template;
	}

}
