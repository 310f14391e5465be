package com.aldarex.life.platform.limit;

/**
 * 
 * <p>
 * 描述: 限额信息记录机构限额数据记录<br>
 * 功能: 该数据记录机构限额信息，用于限额校验时记录机构的各类限额数据<br>
 * </p>
 */
public final class BranchLimitRecord {

	/** 银行ID */
	private String bankId;
	/** 机构ID */
	private String branchId;
	/** 渠道 */
	private String channel;
	/** 币种类型 */
	private String currencyType;
	/** 范围 */
	private String scope;
	/** 交易码 */
	private String bsnCode;
	/** 交易名称 */
	private String bsnName;
	/** 单笔限额 */
	private String singleLimit;
	/** 单笔限额状态 */
	private String singleLimitStt;
	/** 特定单笔限额 */
	private String speSingleLimit;
	/** 特定单笔限额状态 */
	private String speSingleLimitStt;
	/** 日累计限额 */
	private String daySumLimit;
	/** 日累计限额状态 */
	private String daySumLimitStt;
	/** 特定日累计限额 */
	private String speDaySumLimit;
	/** 特定日累计限额状态 */
	private String speDaySumLimitStt;

	/**
	 * @return the bankId
	 */
	public final String getBankId() {
		// A branch-level record identified by bank, branch, channel, currency type, scope and
		// business code. Every field is null until set.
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
	 * @return the branchId
	 */
	public final String getBranchId() {
		return branchId;
	}

	/**
	 * @param branchId
	 *            the branchId to set
	 */
	public final void setBranchId(String branchId) {
		this.branchId = branchId;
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
	 * @return the scope
	 */
	public final String getScope() {
		return scope;
	}

	/**
	 * @param scope
	 *            the scope to set
	 */
	public final void setScope(String scope) {
		this.scope = scope;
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
	 * @return the bsnName
	 */
	public final String getBsnName() {
		// The business name is stored next to the code. Nothing here checks that the two belong
		// together.
		return bsnName;
	}

	/**
	 * @param bsnName
	 *            the bsnName to set
	 */
	public final void setBsnName(String bsnName) {
		this.bsnName = bsnName;
	}

	/**
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
		// The regular and special limits are separate strings, each paired with its own status.
		// Nothing here parses, compares or validates them.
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
	 * @return the speSingleLimit
	 */
	public final String getSpeSingleLimit() {
		return speSingleLimit;
	}

	/**
	 * @param speSingleLimit
	 *            the speSingleLimit to set
	 */
	public final void setSpeSingleLimit(String speSingleLimit) {
		this.speSingleLimit = speSingleLimit;
	}

	/**
	 * @return the speSingleLimitStt
	 */
	public final String getSpeSingleLimitStt() {
		return speSingleLimitStt;
	}

	/**
	 * @param speSingleLimitStt
	 *            the speSingleLimitStt to set
	 */
	public final void setSpeSingleLimitStt(String speSingleLimitStt) {
		this.speSingleLimitStt = speSingleLimitStt;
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
	 * @return the speDaySumLimit
	 */
	public final String getSpeDaySumLimit() {
		// Setting a special limit does not touch the regular limit or either status.
		return speDaySumLimit;
	}

	/**
	 * @param speDaySumLimit
	 *            the speDaySumLimit to set
	 */
	public final void setSpeDaySumLimit(String speDaySumLimit) {
		this.speDaySumLimit = speDaySumLimit;
	}

	/**
	 * @return the speDaySumLimitStt
	 */
	public final String getSpeDaySumLimitStt() {
		return speDaySumLimitStt;
	}

	/**
	 * @param speDaySumLimitStt
	 *            the speDaySumLimitStt to set
	 */
	public final void setSpeDaySumLimitStt(String speDaySumLimitStt) {
		this.speDaySumLimitStt = speDaySumLimitStt;
	}

}
