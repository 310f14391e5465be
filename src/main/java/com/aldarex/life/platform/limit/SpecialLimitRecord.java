package com.aldarex.life.platform.limit;

/**
 * 
 * <p>
 * 描述: 限额信息记录特定用户限额数据记录<br>
 * 功能: 该数据记录特定用户限额信息，用于限额校验时记录特定用户的各类限额数据<br>
 * </p>
 */
public final class SpecialLimitRecord {

	/** 类型 */
	private String type;
	/** 级别 */
	private String rank;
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
	 * @return the type
	 */
	public final String getType() {
		// Holds two pairs of limits: the regular single and daily limits and the special ones.
		// Each of the four has its own status, and none is derived from another here.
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
	 * @return the rank
	 */
	public final String getRank() {
		// Rank is stored as given, with no check against a fixed set of values.
		return rank;
	}

	/**
	 * @param rank
	 *            the rank to set
	 */
	public final void setRank(String rank) {
		this.rank = rank;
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
	 * @return the branchId
	 */
	public final String getBranchId() {
		// Identified by bank and branch rather than by customer. Every field is null until its
		// setter is called.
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
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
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
		// The special single limit is a string stored as given. Nothing here enforces any order
		// between it and singleLimit.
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
		// The special daily limit is likewise free text. Nothing here compares it with daySumLimit
		// or with the single limits.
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
