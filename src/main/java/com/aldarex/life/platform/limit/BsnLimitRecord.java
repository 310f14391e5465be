package com.aldarex.life.platform.limit;

/**
 * 
 * <p>
 * 描述: 限额信息记录业务关联限额数据记录<br>
 * 功能: 该数据记录业务关联限额信息，用于限额校验时记录业务关联的各类限额数据<br>
 * </p>
 */
public final class BsnLimitRecord {

	/** 银行ID */
	private String bankId;
	/** 渠道 */
	private String channel;
	/** 币种类型 */
	private String currencyType;
	/** 客户号 */
	private String cstNo;
	/** 交易码 */
	private String bsnCode;
	/** 单笔限额 */
	private String singleLimit;
	/** 单笔限额状态 */
	private String singleLimitStt;
	/** 日累计限额 */
	private String daySumLimit;
	/** 日累计限额状态 */
	private String daySumLimitStt;

	/**
	 * @return the bankId
	 */
	public final String getBankId() {
		// This record carries a business code instead of the type and template fields found in the
		// other limit records. Every field is null until its setter is called.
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
	 * @return the bsnCode
	 */
	public final String getBsnCode() {
		return bsnCode;
	}

	/**
	 * @param bsnCode
	 *            the bsnCode to set
	 */
	public final void setBsnCode(String bsnCode) {
		this.bsnCode = bsnCode;
	}

	/**
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
		// Limits are held as text and stored as given. Nothing here parses them, checks a range or
		// rejects null, so callers must convert and validate before comparing amounts.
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
		// Each limit has its own status field. Setting a limit leaves its status untouched, and
		// the reverse also holds.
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

}
