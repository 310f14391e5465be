package com.aldarex.life.platform.tranSwitch.limit;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

import java.sql.Connection;

/**
 * 日累计处理接口
 */
public interface DaySumHandler {

	/**
	 * 更新日累计
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param con
	 *            数据库连接
	 * @throws GENEException
	 *             通用异常
	 */
	public void applyDaySum(Context ctx, Connection con) throws GENEException;
}
