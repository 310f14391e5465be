package com.aldarex.life.search.core;

import com.aldarex.life.exception.TranFailException;

/**
 * 检索内核：检索引擎查询检索器接口，执行具体搜索受理的检索引擎所有查询处理
 * 
 * 
 */
public interface IndexSearch {
	
	/**
	 * 基于查询语句、最大取回文档数对检索数据进行查询，返回查询结果
	 * @param multiField
	 * @param maxTotal
	 * @return
	 * @throws TranFailException 
	 */
	public SearchResult search(String multiField, int maxTotal) throws TranFailException;
	
	/**
	 * 关闭IndexSearch
	 * @throws TranFailException
	 */
	public void close() throws TranFailException;
	
}
