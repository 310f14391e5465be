package com.aldarex.life.platform.limit;

/**
 * <p>
 * 描述: 限额信息记录账号限额数据记录<br>
 * 功能: 该数据记录账号限额信息，用于限额校验时记录账号的各类限额数据<br>
 * </p>
 */
public final class AccLimitRecord {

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
	/** 账号/卡号 */
	private String accNo;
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
		// An account-level record with the same fields as the customer-level one plus an account
		// or card number. Every field is null until set.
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
	 * @return the accNo
	 */
	public final String getAccNo() {
		return accNo;
	}

	/**
	 * @param accNo
	 *            the accNo to set
	 */
	public final void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	/**
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
		// Limits are strings stored as given. Callers must parse and validate them before
		// comparing amounts.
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
		// Each status is stored independently of its limit value.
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
		return template;
	}

	/**
	 * @param template
	 *            the template to set
	 */
	public final void setTemplate(String template) {
		// The template reference is stored as given. Nothing here checks that it exists or
		// refreshes the limits from it.
		this.template = template;
	}

}
