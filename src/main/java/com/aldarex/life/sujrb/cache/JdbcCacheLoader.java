/*
 * Base for cache loaders that query through a Spring JdbcTemplate built from the DataSource given
 * to init. jdbcTemplate stays null until init runs.
 */
package com.aldarex.life.sujrb.cache;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 缓存抽象加载类
 */
public abstract class JdbcCacheLoader implements CacheLoader {

	protected JdbcTemplate jdbcTemplate;
	

	/**
	 * 初始化数据源
	 */
	@Override
	public void init(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	
}
