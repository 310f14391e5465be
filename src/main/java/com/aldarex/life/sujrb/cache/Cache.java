package com.aldarex.life.sujrb.cache;

import java.io.IOException;
import java.util.Map;

/**
 * 缓存控制接口
 */
public interface Cache {
	
	/**
	 * 根据cacheKey从缓存中获取缓存数据
	 * @param cacheKey
	 * @return data
	 */
	public Map<String, Object> get(String cacheKey);

	/**
	 * 将cacheKey置换成k,cacheObject置换成v放入缓存
	 * @param cacheKey
	 * @param cacheObject
	 */
	public void put(String cacheKey, Map<String, Object> cacheObject);

	/**
	 * 根据cacheKey，将cacheKey中对应的记录从缓存中删除
	 * @param cacheKey
	 */
	public void remove(String cacheKey);
	
	/**
	 * 清空cache
	 */
	public void clear();
	
	/**
	 * 初始化缓存大小
	 * @param size
	 * @throws IOException
	 */
	public void init(int size)throws IOException;

	/**
	 * 获取缓存的最新数据集合
	 * @return data
	 */
	public Map getData();

	public String getCacheName();
}
