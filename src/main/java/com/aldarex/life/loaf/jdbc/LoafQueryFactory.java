/*
 * Picks the paging-query class for the database type held in LifeConstants.DB_TYPE, reading it on
 * every call, and forwards the constructor arguments unchanged. Both factory methods make the same
 * four-way choice.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.TableConfig;

import java.util.Map;

/**
 * 按配置的数据库类型(LifeConstants.DB_TYPE，由设置DBType决定)创建翻页查询对象：
 * 1 Oracle，2 DB2，3 Sybase，4 MySQL
 */
public class LoafQueryFactory {

	private LoafQueryFactory() {
	}

	/**
	 * 按给定的SQL查询
	 */
	public static LoafQueryInterface getNewQuery(String queryFields, String order, String sql) {
		switch (LifeConstants.DB_TYPE) {
			case LifeConstants.DB_TYPE_ORACLE:
				return new LoafQueryOracle(queryFields, order, sql);
			case LifeConstants.DB_TYPE_DB2:
				return new LoafQueryDB2(queryFields, order, sql);
			case LifeConstants.DB_TYPE_SYBASE:
				return new LoafQuerySybase(queryFields, order, sql);
			// Any value besides the Oracle, DB2 and Sybase codes, whether MySQL's or an unknown
			// one, falls through to the MySQL class.
			default:
				return new LoafQueryMysql(queryFields, order, sql);
		}
	}

	/**
	 * 按表配置查询：queryKeyMap中出现的数据字段为查询字段，context中的值为查询条件。
	 * 调用方按TranFailException处理，故声明之
	 */
	public static LoafQueryInterface createQueryEntity(Map context, TableConfig tableConfig, Map queryKeyMap, String order)
			throws TranFailException {
		// Same selection as getNewQuery, using the constructors that build the query from the
		// table configuration, context and query keys.
		switch (LifeConstants.DB_TYPE) {
			case LifeConstants.DB_TYPE_ORACLE:
				return new LoafQueryOracle(context, tableConfig, queryKeyMap, order);
			case LifeConstants.DB_TYPE_DB2:
				return new LoafQueryDB2(context, tableConfig, queryKeyMap, order);
			case LifeConstants.DB_TYPE_SYBASE:
				return new LoafQuerySybase(context, tableConfig, queryKeyMap, order);
			default:
				return new LoafQueryMysql(context, tableConfig, queryKeyMap, order);
		}
	}
}
