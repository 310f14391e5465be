/*
 * Reads or writes account-level limit settings for one customer account through
 * CbLimitAccProcessor. execute takes a database connection, picks a branch from actionType ('Q'
 * query, 'U' update, 'I' insert) and releases the connection in its finally block. The *Field
 * members hold the names of context data fields, configured through the setters. Query and update
 * read the values stored under those names into a CstLimitDao, and query writes the four loaded
 * limit values back under the output names. An actionType outside the three codes, including null,
 * does no database work and still returns '0'.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.CbLimitAccProcessor;
import com.aldarex.life.platform.limit.CstLimitDao;

import java.sql.Connection;

/**
 * 客户账户限额配置 服务
 * 
 */
public class CbLimitAccProcessAction	extends LifeJDBCAction
{

	/**
	 * Compared with equals on the literal first, so a null value falls through all branches
	 * instead of throwing.
	 */
	private String actionType;				// 动作类型
	/**
	 * Holds a context field name, not a value: with typeField set to 'type', the action uses
	 * ctx.getDataValue('type').
	 */
	private String typeField;				// 额度标识
	private String bankIdField;				// 核心账套号
	private String channelField;			// 渠道标识
	private String currencyTypeField;		// 币种
	private String cstNoField;				// 客户号
	private String accNoField;				// 客户账号
	/**
	 * Written in query and read in update; a null or empty name makes query skip the write, while
	 * update still passes that name to getDataValue.
	 */
	private String singleLimitField;		// 单笔限额
	private String singleLimitSttField;		// 限额标志
	private String daySumLimitField;		// 日累计限额
	private String daySumLimitSttField;		// 日累计限额标识

	@Override
	public String execute(Context context) throws GENEException
	{
		// Taken before the try, so a failure here leaves nothing for the finally block to release.
		Connection conn = LifeDBAccess.getConnection(context);
		try
		{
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

			// Same result for every branch and for an unknown actionType; failures reach the
			// caller only as exceptions.
			return "0";
		}
		catch (TranFailException ex)
		{
			throw ex;
		}
		finally
		{
			// Runs on success and on any exception, so a processor failure does not leave the
			// connection held.
			LifeDBAccess.releaseConnection(conn);
		}
	}

	private void executeQuery(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造查询条件
		CstLimitDao limitInfo = new CstLimitDao();
		// Each value is cast to String, so a context value of another type raises
		// ClassCastException before the query runs.
		limitInfo.setType((String) ctx.getDataValue(typeField));
		limitInfo.setBankId((String) ctx.getDataValue(bankIdField));
		limitInfo.setChannel((String) ctx.getDataValue(channelField));
		limitInfo.setCurrencyType((String) ctx.getDataValue(currencyTypeField));
		limitInfo.setCstNo((String) ctx.getDataValue(cstNoField));
		limitInfo.setAccNo((String) ctx.getDataValue(accNoField));

		// 执行查询操作
		CbLimitAccProcessor.loadAccLimit(conn, limitInfo);

		// 获取相应的值
		String singleLimit = limitInfo.getSingleLimit();
		// None of the limit values were set before loadAccLimit, so whatever these getters return
		// comes from that call filling limitInfo.
		String singleLimitStt = limitInfo.getSingleLimitStt();
		String daySumLimit = limitInfo.getDaySumLimit();
		String daySumLimitStt = limitInfo.getDaySumLimitStt();

		// Skips the write when the configured output name is null or empty, so a configuration can
		// leave out outputs it does not need.
		trySetContextValue(ctx, singleLimitField, singleLimit);				// 单笔限额
		trySetContextValue(ctx, singleLimitSttField, singleLimitStt);		// 单笔限额标志
		trySetContextValue(ctx, daySumLimitField, daySumLimit);				// 日累计限额
		trySetContextValue(ctx, daySumLimitSttField, daySumLimitStt);		// 日累计限额标志
	}

	private void executeUpdate(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造修改条件
		CstLimitDao limitInfo = new CstLimitDao();
		limitInfo.setType((String) ctx.getDataValue(typeField));
		limitInfo.setBankId((String) ctx.getDataValue(bankIdField));
		limitInfo.setChannel((String) ctx.getDataValue(channelField));
		limitInfo.setCurrencyType((String) ctx.getDataValue(currencyTypeField));
		limitInfo.setCstNo((String) ctx.getDataValue(cstNoField));
		limitInfo.setAccNo((String) ctx.getDataValue(accNoField));

		// The four limit values join the six key fields; update reads them without the empty-name
		// check that query applies when writing.
		limitInfo.setSingleLimit((String) ctx.getDataValue(singleLimitField));
		limitInfo.setSingleLimitStt((String) ctx.getDataValue(singleLimitSttField));
		limitInfo.setDaySumLimit((String) ctx.getDataValue(daySumLimitField));
		limitInfo.setDaySumLimitStt((String) ctx.getDataValue(daySumLimitSttField));

		// 执行修改操作
		CbLimitAccProcessor.updateAccLimit(conn, limitInfo);
	}

	private void executeInsert(Context ctx, Connection conn)
			throws GENEException
	{
		// 构造插入条件
		String bankId = (String) ctx.getDataValue(bankIdField);
		String cstNo = (String) ctx.getDataValue(cstNoField);
		String accNo = (String) ctx.getDataValue(accNoField);

		// 执行处理操作
		CbLimitAccProcessor.syncBranchLimits(conn, bankId, cstNo, accNo);
	}

	private void trySetContextValue(Context ctx, String fieldName, String value)
			throws GENEException
	{
		if (fieldName == null || "".equals(fieldName))
			return;

		ctx.setDataValue(fieldName, value);
	}

	public String getActionType()
	{
		return actionType;
	}

	/**
	 * Setters are how configuration supplies actionType and the field names; a field never set
	 * stays null.
	 */
	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public String getTypeField()
	{
		return typeField;
	}

	public void setTypeField(String typeField)
	{
		this.typeField = typeField;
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

	public String getAccNoField()
	{
		return accNoField;
	}

	public void setAccNoField(String accNoField)
	{
		this.accNoField = accNoField;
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
