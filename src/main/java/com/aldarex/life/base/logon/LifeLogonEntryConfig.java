/*
 * Supplies the select, update, insert and clean SQL for LifeLogonEntry, and maps a request context
 * to a user id.
 */
package com.aldarex.life.base.logon;

import com.aldarex.gene.core.Context;

public interface LifeLogonEntryConfig {

	public String getSelectSQL();

	public String getUpdateSQL();

	public String getInsertSQL();

	public String getCleanSQL();

	/**
	 * 
	 * @param context
	 * @return
	 */
	public String getUserId(Context context);
}
