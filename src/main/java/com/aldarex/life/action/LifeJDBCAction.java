/*
 * Base for actions that reach the database over JDBC. It holds the transaction mode and the data
 * source name that subclasses use when they open connections.
 */
package com.aldarex.life.action;

import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;

/**
 * 使用JDBC方式访问数据库的Action的基类。
 */

public abstract class LifeJDBCAction extends LifeAction {

	private int transactionType = 1;
	
	private String dataSource;
	
	/**
	 * 设置当前事务处理的处理方式，参考GENETransactionDef。
	 * @param i
	 * @see GENETransactionDef
	 */
	public void setTransactionType(int i) {
		transactionType = i;
	}
	/**
	 * 获取当前事务处理的处理方式，参考GENETransactionDef。
	 * @return int
	 * @see GENETransactionDef
	 */
	public int getTransactionType(){
		return transactionType;
	}
	/**
	 * 返回当前Action需要的事务处理定义。
	 * @return GENETransactionDef
	 */
	public GENETransactionDef getTransactionDef(){
		// A new definition object is built on each call from the current transactionType, which
		// starts at 1.
		return new GENETransactionDef(transactionType);
	}

	/**
	 * 设置数据库信息。
	 * @param dataSource
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * 获取数据库信息。
	 * @return String
	 */
	public String getDataSource() {
		// Resolution order is the configured name, then LifeDBAccess.DB_DATA_SOURCE, then the
		// fixed fallback name.
		if (dataSource == null){
			if (LifeDBAccess.DB_DATA_SOURCE != null){
				return LifeDBAccess.DB_DATA_SOURCE;
			}else{
				return "ebank_ds";
			}
		}else{
			return dataSource;
		}
	}
	
}
