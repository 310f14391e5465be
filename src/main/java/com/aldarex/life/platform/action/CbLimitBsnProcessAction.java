/*
 * Reads or writes business-level limit settings for one customer through CbLimitBsnProcessor,
 * keyed by bank id, channel, currency, customer number and business code. execute takes a
 * connection, branches on actionType ('Q', 'U', 'I') and releases the connection in finally. The
 * *Field members are context field names set through the setters. Query fills a BsnLimitRecord
 * from the context and writes the four loaded limits back, update sends the five keys plus four
 * limits, and insert passes only bank id and customer number to copyImLimits. Any other
 * actionType, including null, does nothing and returns '0'.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.CbLimitBsnProcessor;
import com.aldarex.life.platform.limit.BsnLimitRecord;

import java.sql.Connection;

/**
 * 客户业务限额配置 服务
 * 
 */
public class CbLimitBsnProcessAction	extends LifeJDBCAction
{

	/**
	 * Unlike the account and customer actions there is no type field; the business code takes its
	 * place in the key.
	 */
	private String	actionType;				// 动作类型
	private String	bankIdField;			// 核心账套号
	private String	channelField;			// 渠道标识
	private String	currencyTypeField;		// 币种
	private String	cstNoField;				// 客户号
	/**
	 * Context field name for the business code; it is part of the key for query and update but is
	 * not read by insert.
	 */
	private String	bsnCodeField;			// 业务代码
	private String	singleLimitField;		// 单笔限额
	private String	singleLimitSttField;	// 限额标志
	private String	daySumLimitField;		// 日累计限额
	private String	daySumLimitSttField;	// 日累计限额标识

	@Override
	public String execute(Context context) throws GENEException
	{
		// Opened before the try, so if it fails there is no connection to release.
		Connection conn = LifeDBAccess.getConnection(context);
		try
		{
			// Literal-first equals keeps a null actionType from throwing; it simply matches no
			// branch.
			if ("Q".equals(actionType))
			{
				executeQuery(context, conn);
			}
			else if ("U".equals(actionType))
			{
				executeUpdate(context, conn);
			}
			else if ("I".equals(actionType))
			{
				executeInsert(context, conn);
			}

			return "0";
		}
		catch (TranFailException ex)
		{
			throw ex;
		}
		finally
		{
			// Always runs, so the connection is released even when a processor call throws.
			LifeDBAccess.releaseConnection(conn);
		}
	}

	private void executeQuery(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造查询条件
		BsnLimitRecord limitInfo = new BsnLimitRecord();
		// Cast to String: a non-String context value fails here with ClassCastException.
		limitInfo.setBankId((String) ctx.getDataValue(bankIdField));
		limitInfo.setChannel((String) ctx.getDataValue(channelField));
		limitInfo.setCurrencyType((String) ctx.getDataValue(currencyTypeField));
		limitInfo.setCstNo((String) ctx.getDataValue(cstNoField));
		limitInfo.setBsnCode((String) ctx.getDataValue(bsnCodeField));

		// 执行查询操作
		CbLimitBsnProcessor.loadLimit(conn, limitInfo);

		// 获取相应的值
		String singleLimit = limitInfo.getSingleLimit();
		// Nothing sets the limit values before loadLimit, so whatever is read here came from that
		// call.
		String singleLimitStt = limitInfo.getSingleLimitStt();
		String daySumLimit = limitInfo.getDaySumLimit();
		String daySumLimitStt = limitInfo.getDaySumLimitStt();

		// Each write is skipped when its output field name is null or empty.
		trySetContextValue(ctx, singleLimitField, singleLimit);				// 单笔限额
		trySetContextValue(ctx, singleLimitSttField, singleLimitStt);		// 单笔限额标志
		trySetContextValue(ctx, daySumLimitField, daySumLimit);				// 日累计限额
		trySetContextValue(ctx, daySumLimitSttField, daySumLimitStt);		// 日累计限额标志
	}

	private void executeUpdate(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造修改条件
		BsnLimitRecord limitInfo = new BsnLimitRecord();
		limitInfo.setBankId((String) ctx.getDataValue(bankIdField));
		limitInfo.setChannel((String) ctx.getDataValue(channelField));
		limitInfo.setCurrencyType((String) ctx.getDataValue(currencyTypeField));
		limitInfo.setCstNo((String) ctx.getDataValue(cstNoField));
		limitInfo.setBsnCode((String) ctx.getDataValue(bsnCodeField));

		// No empty-name check on read; a missing name is passed straight to getDataValue.
		limitInfo.setSingleLimit((String) ctx.getDataValue(singleLimitField));
		limitInfo.setSingleLimitStt((String) ctx.getDataValue(singleLimitSttField));
		limitInfo.setDaySumLimit((String) ctx.getDataValue(daySumLimitField));
		limitInfo.setDaySumLimitStt((String) ctx.getDataValue(daySumLimitSttField));

		// 执行修改操作
		CbLimitBsnProcessor.updateLimit(conn, limitInfo);
	}

	private void executeInsert(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造插入条件
		String bankId = (String) ctx.getDataValue(bankIdField);
		// Channel, currency and business code are not used by insert.
		String cstNo = (String) ctx.getDataValue(cstNoField);

		// 执行处理操作
		CbLimitBsnProcessor.copyImLimits(conn, bankId, cstNo);
	}

	private void trySetContextValue(Context ctx, String fieldName, String value)
			throws GENEException
	{
		// Both null and the empty string count as no output configured.
		if (fieldName == null || "".equals(fieldName))
			return;

		ctx.setDataValue(fieldName, value);
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public String getBankIdField()
	{
		return bankIdField;
	}

	public void setBankIdField(String bankIdField)
	{
		this.bankIdField = bankIdField;
	}

	public String getChannelField()
	{
		return channelField;
	}

	public void setChannelField(String channelField)
	{
		this.channelField = channelField;
	}

	public String getCurrencyTypeField()
	{
		return currencyTypeField;
	}

	public void setCurrencyTypeField(String currencyTypeField)
	{
		this.currencyTypeField = currencyTypeField;
	}

	public String getCstNoField()
	{
		return cstNoField;
	}

	public void setCstNoField(String cstNoField)
	{
		this.cstNoField = cstNoField;
	}

	public String getBsnCodeField()
	{
		return bsnCodeField;
	}

	public void setBsnCodeField(String bsnCodeField)
	{
		this.bsnCodeField = bsnCodeField;
	}

	public String getSingleLimitField()
	{
		return singleLimitField;
	}

	public void setSingleLimitField(String singleLimitField)
	{
		this.singleLimitField = singleLimitField;
	}

	public String getSingleLimitSttField()
	{
		return singleLimitSttField;
	}

	public void setSingleLimitSttField(String singleLimitSttField)
	{
		this.singleLimitSttField = singleLimitSttField;
	}

	public String getDaySumLimitField()
	{
		return daySumLimitField;
	}

	public void setDaySumLimitField(String daySumLimitField)
	{
		this.daySumLimitField = daySumLimitField;
	}

	public String getDaySumLimitSttField()
	{
		return daySumLimitSttField;
	}

	public void setDaySumLimitSttField(String daySumLimitSttField)
	{
		this.daySumLimitSttField = daySumLimitSttField;
	}

}
