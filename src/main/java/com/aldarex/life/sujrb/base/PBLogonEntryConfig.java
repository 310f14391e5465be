/*
 * Supplies the positional-parameter SQL for a JRB_ENTRY_CTRL table that keys login records by user
 * id, holding session id, server and logon time. It also reads the user id from the context.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.base.logon.LifeLogonEntryConfig;

public class PBLogonEntryConfig implements LifeLogonEntryConfig {

	private static final String SQL_SELECT = "select JEC_SESSIONID,JEC_SERVER from JRB_ENTRY_CTRL where JEC_USERID=?";
	
	private static final String SQL_INSERT = "insert into JRB_ENTRY_CTRL(JEC_USERID,JEC_SESSIONID,JEC_LOGONTIME,JEC_SERVER) values (?,?,?,?)";
	
	/**
	 * The parameter order differs from the insert: user id is first there and last here, and
	 * server and logon time swap places, so values must be bound to suit each statement.
	 */
	private static final String SQL_UPDATE = "update JRB_ENTRY_CTRL set JEC_SESSIONID=?,JEC_SERVER=?,JEC_LOGONTIME=? where JEC_USERID=?";
	
	/**
	 * Removes every row whose logon time is below the bound value.
	 */
	private static final String SQL_CLEAN = "delete from JRB_ENTRY_CTRL where JEC_LOGONTIME<?";
	
	/** 过期登录记录清理SQL */
	public String getCleanSQL()
	{
		return SQL_CLEAN;
	}
	
	/** 登录记录插入SQL */
	public String getInsertSQL()
	{
		return SQL_INSERT;
	}
	
	/** 登录记录查找SQL */
	public String getSelectSQL()
	{
		return SQL_SELECT;
	}
	
	/** 登录记录更新SQL */
	public String getUpdateSQL()
	{
		return SQL_UPDATE;
	}
	
	/**
	 * 获得系统使用的用户ID
	 */
	public String getUserId(Context context)
	{
		String userId = null;
		try {
			userId =(String)context.getDataValue(TEntity.USER_ID);
		} catch (GENEException ex) {
			// On a context error the failure is logged and null is returned.
			Trace.logError("LifeAction", "获得用户ID错误", ex);
		}
		return userId;
	}

}
