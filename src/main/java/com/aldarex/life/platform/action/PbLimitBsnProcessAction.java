/*
 * Reads, updates or initializes per-customer business limits in the database, chosen by
 * actionType. Each member ending in Field holds a context field name. The handlers read key values
 * through those names into a LimitBsnRecord, and PbLimitBsnProcessor loads or saves it. A query
 * writes the single and daily-sum limits and their statuses back to whichever output fields are
 * named. execute holds the one connection for the call and releases it in finally.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.LimitBsnRecord;
import com.aldarex.life.platform.limit.PbLimitBsnProcessor;

import java.sql.Connection;

/**
 * @summary 网银客户渠道业务限额，数据库管理
<pre>
  参数：
- actionType:Q/U/I
-				Q：查询相关业务限额
-				U：更新相关业务限额
-				I：初始化相关业务限额
- bankIdField
			 机构号
- channelField
			 渠道
- currencyTypeField
			 币种
- cstNoField
			 客户号
- bsnCodeField
			 业务码
			 
- singleLimitField			业务标准限额
- singleLimitSttField		业务标准限额状态
- daySumLimitField			业务日累计标准限额
- daySumLimitSttField		业务日累计标准限额状态
</pre>
 */
public class PbLimitBsnProcessAction extends LifeJDBCAction {

	/** 
	 * 操作类型 
	 */
	private String actionType;
	
	/** 
	 * 机构号 
	 */
	private String bankIdField;
	
	/** 
	 * 渠道 
	 */
	private String channelField;
	
	/** 
	 * 币种 
	 */
	private String currencyTypeField;
	
	/** 
	 * 客户号 
	 */
	private String cstNoField;
	
	/** 
	 * 业务码 
	 */
	private String bsnCodeField;
	
	/** 
	 * 业务标准限额 
	 */
	private String singleLimitField;
	
	/** 
	 * 业务标准限额状态 
	 */
	private String singleLimitSttField;
	
	/** 
	 * 业务日累计标准限额 
	 */
	private String daySumLimitField;
	
	/** 
	 * 业务日累计标准限额状态 
	 */
	private String daySumLimitSttField;

	
	/**
	 * Exact, case-sensitive dispatch: "Q", "U" or "I" runs one handler, and anything else, null
	 * included, runs none; "0" is returned either way.
	 */
	@Override
	public String execute(Context context) throws GENEException {
		Connection con = LifeDBAccess.getConnection(context);
		try {
			// Comparing on the literal means a null actionType is simply false here instead of
			// throwing.
			if ("Q".equals(actionType)) {
				executeQuery(context, con);
				
			} else if ("U".equals(actionType)) {
				executeUpdate(context, con);
				
			} else if ("I".equals(actionType)) {
				executeInsert(context, con);
			}
			
		} catch (TranFailException e) {
			throw e;
		} finally  {
			LifeDBAccess.releaseConnection(con);
		}
		
		
		return "0";
	}
	
	/**
	 * The key is bank, channel, currency, customer number and business code; loadPbLimit fills the
	 * limit values into this same record.
	 */
	private void executeQuery(Context context, Connection con) throws GENEException {
		LimitBsnRecord info = new LimitBsnRecord();
		info.setBankId((String)context.getDataValue(this.bankIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setCstNo((String)context.getDataValue(cstNoField));
		info.setBsnCode((String)context.getDataValue(bsnCodeField));
		
		
		// Must run before the getters below, which read only the values this call set on info.
		PbLimitBsnProcessor.loadPbLimit(con, info);
		
		String singleLimit = info.getSingleLimit();
		String singleLimitStt = info.getSingleLimitStt();
		String daySumLimit = info.getDaySumLimit();
		String daySumLimitStt = info.getDaySumLimitStt();
		
		
		// Each value is written only if its output field name is non-null and non-empty; the
		// others are skipped silently.
		trySetContextValue(context, singleLimitField, singleLimit);
		trySetContextValue(context, singleLimitSttField, singleLimitStt);
		trySetContextValue(context, daySumLimitField, daySumLimit);
		trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
	}
	
	/**
	 * Every key and limit field is read with no check on whether its name is set; savePbLimit then
	 * receives the whole record.
	 */
	private void executeUpdate(Context context, Connection con) throws GENEException {
		LimitBsnRecord info = new LimitBsnRecord();
		info.setBankId((String)context.getDataValue(bankIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setCstNo((String)context.getDataValue(cstNoField));
		info.setBsnCode((String)context.getDataValue(bsnCodeField));
		info.setSingleLimit((String)context.getDataValue(singleLimitField));
		info.setSingleLimitStt((String)context.getDataValue(singleLimitSttField));
		info.setDaySumLimit((String)context.getDataValue(daySumLimitField));
		info.setDaySumLimitStt((String)context.getDataValue(daySumLimitSttField));

		
		// Works on execute's connection and leaves releasing it to execute.
		PbLimitBsnProcessor.savePbLimit(con, info);
	}
	
	/**
	 * Initialization uses only bank and customer number; channel, currency and business code are
	 * not read.
	 */
	private void executeInsert(Context context, Connection con) throws GENEException {
		String bankId = (String)context.getDataValue(bankIdField);
		String cstNo = (String)context.getDataValue(cstNoField);
		
		PbLimitBsnProcessor.initPbLimits(con, bankId, cstNo);
	}
	
	/**
	 * Guard for optional outputs: a missing or empty field name skips the write instead of passing
	 * it to setDataValue.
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
	 * Only "Q", "U" or "I" select a handler; lower-case or other values make execute do no work.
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

	public String getCstNoField() {
		return cstNoField;
	}

	public void setCstNoField(String cstNoField) {
		this.cstNoField = cstNoField;
	}

	public String getBsnCodeField() {
		return bsnCodeField;
	}

	public void setBsnCodeField(String bsnCodeField) {
		this.bsnCodeField = bsnCodeField;
	}

	public String getSingleLimitField() {
		return singleLimitField;
	}

	/**
	 * When this name is unset, a query skips writing the single limit, but executeUpdate still
	 * reads it for the update.
	 */
	public void setSingleLimitField(String singleLimitField) {
		this.singleLimitField = singleLimitField;
	}

	public String getSingleLimitSttField() {
		return singleLimitSttField;
	}

	public void setSingleLimitSttField(String singleLimitSttField) {
		this.singleLimitSttField = singleLimitSttField;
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

	

}
