/*
 * Caches per-customer data maps under the key bankid_id and fills misses through a CacheLoader.
 * Both the cache and the loader are created on first use. getCache builds an LRUCache sized by
 * maxSize when type is LRUCache, and otherwise a memcached or coherence manager with an empty
 * name. getCacheLoader builds a CustomerCacheLoader on the data source found under the
 * JNDIDataSource service name. type and maxSize shape the cache only when it is first created.
 */
package com.aldarex.life.sujrb.cache;

import com.aldarex.gene.service.GENEService;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.cache.coherence.CoherenceManager;
import com.aldarex.life.sujrb.cache.memcached.MemcacheManager;

import java.io.IOException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

public class CacheService extends GENEService {
	
	private String type = null;

	private Cache cache = null;

	private CacheLoader cacheLoader = null;

	private int maxSize = 1000;
	
	private String JNDIDataSource;

	/**
	 * 加载缓存数据
	 * @param id  
	 * @param bankid
	 * @return data
	 */
	public Map<String, Object> load(String id,String bankid) {
		return load(id,bankid, false);
	}

	/**
	 * 加载缓存数据
	 * @param id
	 * @param bankid
	 * @param forceHitDb
	 * @return
	 */
	public Map<String, Object> load(String id,String bankid, boolean forceHitDb) {

		Map<String, Object> node = null;
		
		// For bankid 001 and id C123 the key is 001_C123. If either value is blank, load returns
		// null without touching the cache or the loader.
		String key=bankid+ "_" + id;
		
		if (StringUtils.isNotBlank(id)&&StringUtils.isNotBlank(bankid)) {
			
			// forceHitDb always reloads from the database and overwrites any cached entry under
			// the same key.
			if (forceHitDb) {
				
				CacheLoader loader = this.getCacheLoader();
				
				node = loader.load(id,bankid);
				
				this.getCache().put(key, node);		
				
			} else {
				
				node = this.getCache().get(key);
				
				// A miss loads from the database and stores the result, so later calls with the
				// same pair are served from the cache.
				if (node == null) {
					
					CacheLoader loader = this.getCacheLoader();
					
					node = loader.load(id,bankid);
					
					this.getCache().put(key, node);
				}
			}
		} 
		return node;
	}

	
	/**
	 * 将指定id数据从缓存中删除
	 * @param id
	 */
	public void invalidation(String id) {

		// The key is used as given and not rebuilt, so callers must pass the combined bankid_id
		// form that load stores under.
		Cache cache_h = this.getCache();
		
		cache_h.remove(id);
	}

	/**
	 * 是否存在指定id数据
	 * @param id
	 * @return
	 */
	public boolean exist(String id)	{
		
		// Looks at the raw key in the cache's data map, so the same bankid_id form applies as for
		// invalidation.
		Cache cache_h =  this.getCache();
		
		Map map =  cache_h.getData();
		
		boolean exists = map.containsKey(id);
		
		return exists;
	}

	/**
	 * 初始化缓存加载模块
	 * @param datasource 
	 * @throws Exception
	 */
	public void initializeCache(DataSource dataSource) throws Exception {

		// On a null data source the error is logged and cacheLoader keeps its previous value,
		// which is null on first use.
		CacheLoader loader = new CustomerCacheLoader();

		if (dataSource == null) {
			Trace.logError("LifeAction", "缓存数据源初始化失败");
			return;
		}					
		loader.init(dataSource);
		cacheLoader = loader;
	}

	/**
	 * 获取缓存大小
	 * @return
	 */
	public int getNumberOfNodes() {
		Cache cache_h = this.getCache();
		return cache_h.getData().size();
	}

	/**
	 * 缓存数量是否到达最大值
	 * @return
	 */
	public boolean isFull() {

		int numberOfNodes = this.getNumberOfNodes();
		
		// Reports full only when the current size equals maxSize as it is set at the time of the
		// call.
		if (numberOfNodes == maxSize) {
			return true;
		}
		return false;
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		Cache cache_h = this.getCache();
		cache_h.clear();
	}

	/**
	 * 初始化缓存类型
	 * @return cache
	 */
	public synchronized Cache getCache() {
		// Synchronized so concurrent first callers create a single cache. If init fails, the error
		// is logged and the uninitialized LRUCache is kept. When type matches none of the three
		// names, cache stays null and each call tries again.
		if (this.cache == null){
			// 是否采用LRUCache
			if (CacheConstants.CACHE_TYPE_LRUCACHE.equalsIgnoreCase(type)){
				this.cache = new LRUCache();
				try {
					this.cache.init(maxSize);
				} catch (IOException e) {
					Trace.logError("LifeAction", "初始化缓存大小失败",e);
					}
			} else {
				this.getCache("");
			}
		}
		return this.cache;
	}
	
	/**
	 * 根据实际使用的缓存类型
	 * (memcached 和 coherence) 来做初始化
	 * @param cacheName
	 * @return
	 */
	public synchronized Cache getCache(String cacheName){
		// Once a cache exists it is returned whatever name is asked for.
		if ( cache != null ){
			// LRUCache没有缓存名, 先判断类型
			if (!CacheConstants.CACHE_TYPE_LRUCACHE.equalsIgnoreCase(type) && !cache.getCacheName().equals(cacheName)) {
				return cache;
			}
			else{
				return cache;
			}
		}
		if ( CacheConstants.CACHE_TYPE_MEMCACHED.equalsIgnoreCase(type)) {
			cache = new MemcacheManager(cacheName);
		}else if (CacheConstants.CACHE_TYPE_COHERENCE.equalsIgnoreCase(type)) {
			cache = new CoherenceManager(cacheName);
		}
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public CacheLoader getCacheLoader() {
		// Failures while looking up or initializing the loader are logged, and null is returned.
		if (this.cacheLoader == null) {
			try {
				this.initializeCache((DataSource) LifeStandard.getRootContext().getService(JNDIDataSource));				
			} catch (Exception e) {
				Trace.logError("LifeAction", "缓存初始化失败",e);
			}
		}
		return cacheLoader;
	}

	public void setCacheLoader(CacheLoader cacheLoader) {
		this.cacheLoader = cacheLoader;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public String getJNDIDataSource() {
		return JNDIDataSource;
	}

	public void setJNDIDataSource(String jNDIDataSource) {
		JNDIDataSource = jNDIDataSource;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
