/*
 * Reads, updates or initializes per-account limits in the database, chosen by actionType. Each
 * member ending in Field names a context data field. The handlers read the key values through
 * those names into an AccLimitRecord and pass it to PbLimitAccProcessor. A query copies the four
 * loaded values (single and daily-sum limit, each with its status) back to the named fields.
 * execute owns the single connection and releases it in finally.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.AccLimitRecord;
import com.aldarex.life.platform.limit.PbLimitAccProcessor;

import java.sql.Connection;

/**
 * @summary 账号限额，数据库管理
<pre>
  参数：
- actionType:Q/U/I
-				Q：查询相关账号限额
-				U：更新相关账号限额
-				I：初始化相关账号限额
- typeField
			 记录类型
- bankIdField
			 机构号
- channelField
			 渠道
- currencyTypeField
			 币种
- cstNoField
			 客户号
- accNoField
			 账号
</pre>
 */
public class PbLimitAccProcessAction extends LifeJDBCAction {

	/** 
	 * 操作类型 
	 */
	private String actionType;
	
	/** 
	 * 记录类型 
	 */
	private String typeField;
	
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
	 * 账号 
	 */
	private String accNoField;
	
	/** 
	 * 账号标准限额 
	 */
	private String singleLimitField;
	
	/** 
	 * 账号标准限额状态 
	 */
	private String singleLimitSttField;
	
	/** 
	 * 账号日累计标准限额 
	 */
	private String daySumLimitField;
	
	/** 
	 * 账号日累计标准限额状态 
	 */
	private String daySumLimitSttField;

	
	/**
	 * "Q", "U" and "I" are matched exactly; any other actionType, null included, does no work and
	 * still yields "0".
	 */
	@Override
	public String execute(Context context) throws GENEException {
		// Opened outside the try so that the finally block only ever releases a connection that
		// was actually obtained.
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
			// Every exception path still runs the finally block, so the connection is never left
			// open by a failed handler.
			throw e;
		} finally  {
			LifeDBAccess.releaseConnection(con);
		}
		
		
		return "0";
	}
	
	/**
	 * The lookup key is type, bank, channel, currency, customer number and account number;
	 * loadAccLimit fills the limit values into the same record.
	 */
	private void executeQuery(Context context, Connection con) throws GENEException {
		AccLimitRecord info = new AccLimitRecord();
		info.setType((String)context.getDataValue(this.typeField));
		info.setBankId((String)context.getDataValue(this.bankIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setCstNo((String)context.getDataValue(cstNoField));
		info.setAccNo((String)context.getDataValue(accNoField));
		
		// Must come before the getters below, which read only what this call put on info.
		PbLimitAccProcessor.loadAccLimit(con, info);
		
		String singleLimit = info.getSingleLimit();
		String singleLimitStt = info.getSingleLimitStt();
		String daySumLimit = info.getDaySumLimit();
		String daySumLimitStt = info.getDaySumLimitStt();
		
		
		// Writes are skipped for any output field whose name is null or empty, so callers can
		// request any subset of the four values.
		trySetContextValue(context, singleLimitField, singleLimit);
		trySetContextValue(context, singleLimitSttField, singleLimitStt);
		trySetContextValue(context, daySumLimitField, daySumLimit);
		trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
	}
	
	/**
	 * All ten fields are read unconditionally, and the record goes to updateAccLimit whole; a
	 * non-String context value fails on its cast before the call.
	 */
	private void executeUpdate(Context context, Connection con) throws GENEException {
		AccLimitRecord info = new AccLimitRecord();
		info.setType((String)context.getDataValue(typeField));
		info.setBankId((String)context.getDataValue(bankIdField));
		info.setChannel((String)context.getDataValue(channelField));
		info.setCurrencyType((String)context.getDataValue(currencyTypeField));
		info.setCstNo((String)context.getDataValue(cstNoField));
		info.setAccNo((String)context.getDataValue(accNoField));
		info.setSingleLimit((String)context.getDataValue(singleLimitField));
		info.setSingleLimitStt((String)context.getDataValue(singleLimitSttField));
		info.setDaySumLimit((String)context.getDataValue(daySumLimitField));
		info.setDaySumLimitStt((String)context.getDataValue(daySumLimitSttField));

		
		// Uses execute's connection; releasing it is left to execute.
		PbLimitAccProcessor.updateAccLimit(con, info);
	}
	
	/**
	 * Initialization is keyed only by bank, customer and account; type, channel and currency are
	 * not read here.
	 */
	private void executeInsert(Context context, Connection con) throws GENEException {
		String bankId = (String)context.getDataValue(bankIdField);
		String cstNo = (String)context.getDataValue(cstNoField);
		String accNo = (String)context.getDataValue(accNoField);
		
		PbLimitAccProcessor.initAccLimits(con, bankId, cstNo, accNo);
	}
	
	/**
	 * Returns before setDataValue when the field name is null or empty, which is what makes the
	 * query outputs optional.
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
	 * Only the exact strings "Q", "U" and "I" have any effect in execute.
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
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

	public String getAccNoField() {
		return accNoField;
	}

	public void setAccNoField(String accNoField) {
		this.accNoField = accNoField;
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
