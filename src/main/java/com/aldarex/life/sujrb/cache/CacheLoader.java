package com.aldarex.life.sujrb.cache;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 缓存加载接口
 */
public interface CacheLoader {
	
	/**
	 * 根据客户号加载缓存数据
	 * @param id
	 * @param bankid
	 * @return data
	 */
	public Map<String, Object> load(String id,String bankid);

	/**
	 * 初始化当前管理器
	 */
	public void init(DataSource ds);
}
