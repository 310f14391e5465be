/*
 * Reads, updates or initializes per-branch business limits in the database, chosen by actionType.
 * Every member ending in Field holds the name of a context data field, not a value. The handlers
 * read key values through those names and put them in a BranchLimitRecord for ImLimitBsnProcessor.
 * A query also writes the loaded limits back to the named fields and derives up to four
 * availability figures from them. One connection is taken per execute call and released in its
 * finally block; the handlers only borrow it.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.BranchLimitRecord;
import com.aldarex.life.platform.limit.ImLimitBsnProcessor;

import java.sql.Connection;

/**
 * @summary 网银机构渠道业务限额，数据库管理
<pre>
  参数：
-actionType:Q/U/I
                      Q：查询相关机构渠道业务限额
                      U：更新相关机构渠道业务限额
                      I：初始化相关机构业务限额
-bankIdField:
			 银行号
-branchIdField:
			 机构号
-channelField:
			 渠道
-currencyTypeField:
			 币种
-scopeField:
			 区分大小额
-bsnCodeField:
			 业务码

-selfAvaiSingleLimitField:输出
-selfAvaiDaySumLimitField:输出
-subAvaiSingleLimitField：输出
-subAvaiDaySumLimitField：输出
</pre>
 */
public class ImLimitBsnProcessAction extends LifeJDBCAction {

	/** 
	 * 处理分支 
	 */
	private String actionType;
	
	/** 
	 * 银行号 
	 */
	private String bankIdField;
	
	/** 
	 * 机构号 
	 */
	private String branchIdField;
	
	/** 
	 * 渠道 
	 */
	private String channelField;
	
	/** 
	 * 币种 
	 */
	private String currencyTypeField;
	
	/** 
	 * 区分大小额 
	 */
	private String scopeField;
	
	/** 
	 * 业务码 
	 */
	private String bsnCodeField;
	
	/** 
	 * 业务名称 
	 */
	private String bsnNameField;
	
	/** 
	 * 业务标准限额 
	 */
	private String singleLimitField;
	
	/** 
	 * 业务标准限额状态 
	 */
	private String singleLimitSttField;
	
	/** 
	 * 业务标准限额例外 
	 */
	private String speSingleLimitField;
	
	/** 
	 * 业务标准限额例外状态 
	 */
	private String speSingleLimitSttField;
	
	/** 
	 * 业务日累计标准限额 
	 */
	private String daySumLimitField;
	
	/** 
	 * 业务日累计标准限额状态 
	 */
	private String daySumLimitSttField;
	
	/** 
	 * 业务日累计标准限额例外 
	 */
	private String speDaySumLimitField;
	
	/** 
	 * 业务日累计标准限额例外状态 
	 */
	private String speDaySumLimitSttField;
	
	/** 
	 * 当前设定本人业务标准限额 
	 */
	private String selfAvaiSingleLimitField;
	
	/** 
	 * 当前设定本人业务日累计标准限额 
	 */
	private String selfAvaiDaySumLimitField;
	
	/** 
	 * 当前设定下级可用业务标准限额 
	 */
	private String subAvaiSingleLimitField;
	
	/** 
	 * 当前设定下级可用业务日累计标准限额 
	 */
	private String subAvaiDaySumLimitField;

	
	/**
	 * Dispatches on actionType by exact, case-sensitive match: "Q" queries, "U" updates and "I"
	 * initializes. Any other value, including null, matches no branch, so only opening and
	 * releasing the connection happens, and the method still returns "0".
	 */
	@Override
	public String execute(Context context) throws GENEException {
		// Taken before the try, so the finally block runs only once a connection exists; if
		// getConnection throws, there is nothing to release.
		Connection con = LifeDBAccess.getConnection(context);
		try {
			if ("Q".equals(actionType)) {
				executeQuery(context, con);
				
			} else if ("U".equals(actionType)) {
				executeUpdate(context, con);
				
			} else if ("I".equals(actionType)) {
				executeInsert(context, con);
			}
			
		} catch (TranFailException e) {
			// Whatever leaves the try block passes through the finally below, so the connection is
			// released on success and on failure alike.
			throw e;
		} finally  {
			LifeDBAccess.releaseConnection(con);
		}
		
		
		// The same "0" comes back whichever branch ran, so the result does not show which action,
		// if any, took place.
		return "0";
	}
	
	/**
	 * Builds the six-part key (bank, branch, channel, currency, scope, business code) from context
	 * fields. loadLimits fills the limit values into that same record, and they are then copied
	 * out to the context.
	 */
	private void executeQuery(Context context, Connection con) throws GENEException {
		BranchLimitRecord info = new BranchLimitRecord();
		// Each value is cast to String, so a context value of another type raises
		// ClassCastException before any database call.
		info.setBankId((String)context.getDataValue(bankIdField));
		info.setBranchId((String)context.getDataValue(branchIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setScope((String)context.getDataValue(scopeField));
		info.setBsnCode((String)context.getDataValue(bsnCodeField));
		
		// Must run before the getters below, which read only what this call stored on info.
		ImLimitBsnProcessor.loadLimits(con, info);
		
		// Held in locals so the same loaded figures feed both the raw outputs and the derived
		// ones.
		String singleLimit = info.getSingleLimit();
		String singleLimitStt = info.getSingleLimitStt();
		String speSingleLimit = info.getSpeSingleLimit();
		String speSingleLimitStt = info.getSpeSingleLimitStt();
		String daySumLimit = info.getDaySumLimit();
		String daySumLimitStt = info.getDaySumLimitStt();
		String speDaySumLimit = info.getSpeDaySumLimit();
		String speDaySumLimitStt = info.getSpeDaySumLimitStt();
		
		
		// Each raw value is written only if its target field name is configured; a null or empty
		// name skips that value without error.
		trySetContextValue(context, singleLimitField, singleLimit);
		trySetContextValue(context, singleLimitSttField, singleLimitStt);
		trySetContextValue(context, speSingleLimitField, speSingleLimit);
		trySetContextValue(context, speSingleLimitSttField, speSingleLimitStt);
		trySetContextValue(context, daySumLimitField, daySumLimit);
		trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
		trySetContextValue(context, speDaySumLimitField, speDaySumLimit);
		trySetContextValue(context, speDaySumLimitSttField, speDaySumLimitStt);
		
		// Derived outputs use the loaded locals, not the context, so they are produced even when
		// the matching raw-output field is unset. Example: with selfAvaiSingleLimitField set to
		// "", this block is skipped and resolveStandardLimit is never called for the single limit.
		if (selfAvaiSingleLimitField != null && !"".equals(selfAvaiSingleLimitField)) {
			String selfAvaiSingleLimit = ImLimitBsnProcessor.resolveStandardLimit(singleLimit, speSingleLimit, speSingleLimitStt);
			context.setDataValue(selfAvaiSingleLimitField, selfAvaiSingleLimit);
		}
		
		if (selfAvaiDaySumLimitField != null && !"".equals(selfAvaiDaySumLimitField)) {
			String selfAvaiDaySumLimit = ImLimitBsnProcessor.resolveStandardLimit(daySumLimit, speDaySumLimit, speDaySumLimitStt);
			context.setDataValue(selfAvaiDaySumLimitField, selfAvaiDaySumLimit);
		}
		
		// The "sub" figures pass resolveAvailableLimit the same three inputs that the "self"
		// figures pass to resolveStandardLimit; only the resolver differs.
		if (subAvaiSingleLimitField != null && !"".equals(subAvaiSingleLimitField)) {
			String subAvaiSingleLimit = ImLimitBsnProcessor.resolveAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
			context.setDataValue(subAvaiSingleLimitField, subAvaiSingleLimit);
		}
		
		if (subAvaiDaySumLimitField != null && !"".equals(subAvaiDaySumLimitField)) {
			String subAvaiDaySumLimit = ImLimitBsnProcessor.resolveAvailableLimit(daySumLimit, speDaySumLimit, speDaySumLimitStt);
			context.setDataValue(subAvaiDaySumLimitField, subAvaiDaySumLimit);
		}
	}
	
	/**
	 * Unlike the query, this reads every key and limit field with no check that its name is
	 * configured. The whole record then goes to updateBranchLimits in one call.
	 */
	private void executeUpdate(Context context, Connection con) throws GENEException {
		BranchLimitRecord info = new BranchLimitRecord();
		info.setBankId((String)context.getDataValue(bankIdField));
		info.setBranchId((String)context.getDataValue(branchIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setScope((String)context.getDataValue(scopeField));
		info.setBsnCode((String)context.getDataValue(bsnCodeField));
		info.setSingleLimit((String)context.getDataValue(singleLimitField));
		info.setSingleLimitStt((String)context.getDataValue(singleLimitSttField));
		info.setSpeSingleLimit((String)context.getDataValue(speSingleLimitField));
		info.setSpeSingleLimitStt((String)context.getDataValue(speSingleLimitSttField));
		info.setDaySumLimit((String)context.getDataValue(daySumLimitField));
		info.setDaySumLimitStt((String)context.getDataValue(daySumLimitSttField));
		info.setSpeDaySumLimit((String)context.getDataValue(speDaySumLimitField));
		info.setSpeDaySumLimitStt((String)context.getDataValue(speDaySumLimitSttField));

		
		// Runs on the connection opened in execute and leaves releasing it to execute.
		ImLimitBsnProcessor.updateBranchLimits(con, info);
	}
	
	/**
	 * Initialization reads only bank and branch; channel, currency, scope and business code play
	 * no part on this path.
	 */
	private void executeInsert(Context context, Connection con) throws GENEException {
		String bankId = (String)context.getDataValue(bankIdField);
		String branchId = (String)context.getDataValue(branchIdField);
		
		ImLimitBsnProcessor.inheritParentLimits(con, bankId, branchId);
	}
	
	/**
	 * Shared guard for optional outputs: a null or empty field name means that value is not
	 * wanted, so it is never passed to setDataValue.
	 */
	private void trySetContextValue(Context context, String fieldName, String value) throws GENEException {
		
		if (fieldName == null || "".equals(fieldName)) {
			return;
		}
		context.setDataValue(fieldName, value);
	}

	

	public String getActionType() {
		return actionType;
	}

	/**
	 * Expected to be "Q", "U" or "I"; because execute compares case-sensitively, "q" selects
	 * nothing.
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getBankIdField() {
		return bankIdField;
	}

	public void setBankIdField(String bankIdField) {
		this.bankIdField = bankIdField;
	}
	
	public String getBranchIdField() {
		return branchIdField;
	}

	public void setBranchIdField(String branchIdField) {
		this.branchIdField = branchIdField;
	}

	public String getChannelField() {
		return channelField;
	}

	public void setChannelField(String channelField) {
		this.channelField = channelField;
	}

	public String getCurrencyTypeField() {
		return currencyTypeField;
	}

	public void setCurrencyTypeField(String currencyTypeField) {
		this.currencyTypeField = currencyTypeField;
	}

	public String getScopeField() {
		return scopeField;
	}

	public void setScopeField(String scopeField) {
		this.scopeField = scopeField;
	}

	public String getBsnCodeField() {
		return bsnCodeField;
	}

	public void setBsnCodeField(String bsnCodeField) {
		this.bsnCodeField = bsnCodeField;
	}

	public String getBsnNameField() {
		return bsnNameField;
	}

	public void setBsnNameField(String bsnNameField) {
		this.bsnNameField = bsnNameField;
	}

	public String getSingleLimitField() {
		return singleLimitField;
	}

	public void setSingleLimitField(String singleLimitField) {
		this.singleLimitField = singleLimitField;
	}

	public String getSingleLimitSttField() {
		return singleLimitSttField;
	}

	public void setSingleLimitSttField(String singleLimitSttField) {
		this.singleLimitSttField = singleLimitSttField;
	}

	public String getSpeSingleLimitField() {
		return speSingleLimitField;
	}

	public void setSpeSingleLimitField(String speSingleLimitField) {
		this.speSingleLimitField = speSingleLimitField;
	}

	public String getSpeSingleLimitSttField() {
		return speSingleLimitSttField;
	}

	public void setSpeSingleLimitSttField(String speSingleLimitSttField) {
		this.speSingleLimitSttField = speSingleLimitSttField;
	}

	public String getDaySumLimitField() {
		return daySumLimitField;
	}

	public void setDaySumLimitField(String daySumLimitField) {
		this.daySumLimitField = daySumLimitField;
	}

	public String getDaySumLimitSttField() {
		return daySumLimitSttField;
	}

	public void setDaySumLimitSttField(String daySumLimitSttField) {
		this.daySumLimitSttField = daySumLimitSttField;
	}

	public String getSpeDaySumLimitField() {
		return speDaySumLimitField;
	}

	public void setSpeDaySumLimitField(String speDaySumLimitField) {
		this.speDaySumLimitField = speDaySumLimitField;
	}

	public String getSpeDaySumLimitSttField() {
		return speDaySumLimitSttField;
	}

	public void setSpeDaySumLimitSttField(String speDaySumLimitSttField) {
		this.speDaySumLimitSttField = speDaySumLimitSttField;
	}

	public String getSelfAvaiSingleLimitField() {
		return selfAvaiSingleLimitField;
	}

	/**
	 * Setting any of the four "avai" field names turns on the matching derived output in
	 * executeQuery; leaving it unset turns that output off.
	 */
	public void setSelfAvaiSingleLimitField(String selfAvaiSingleLimitField) {
		this.selfAvaiSingleLimitField = selfAvaiSingleLimitField;
	}

	public String getSelfAvaiDaySumLimitField() {
		return selfAvaiDaySumLimitField;
	}

	public void setSelfAvaiDaySumLimitField(String selfAvaiDaySumLimitField) {
		this.selfAvaiDaySumLimitField = selfAvaiDaySumLimitField;
	}

	public String getSubAvaiSingleLimitField() {
		return subAvaiSingleLimitField;
	}

	public void setSubAvaiSingleLimitField(String subAvaiSingleLimitField) {
		this.subAvaiSingleLimitField = subAvaiSingleLimitField;
	}

	public String getSubAvaiDaySumLimitField() {
		return subAvaiDaySumLimitField;
	}

	public void setSubAvaiDaySumLimitField(String subAvaiDaySumLimitField) {
		this.subAvaiDaySumLimitField = subAvaiDaySumLimitField;
	}


}
