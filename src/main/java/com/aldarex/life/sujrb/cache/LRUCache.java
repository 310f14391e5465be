/*
 * Keeps cache entries in a commons-collections LRUMap wrapped by Collections.synchronizedMap. Once
 * the map holds maxSize entries, inserting a new key evicts the least recently used one. init must
 * run before any other method, since data is null until then; CacheService.getCache does this with
 * its maxSize.
 */
package com.aldarex.life.sujrb.cache;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.LRUMap;

/**
 * LRU方式的缓存数据管理器
 */
public class LRUCache implements Cache {

	private Map<String, Map<String, Object>> data;
	
	public LRUCache() {
		super();
	}
	

	@Override
	public void clear() {
		data.clear();
	}

	@Override
	public Map<String, Object> get(String k) {
		return data.get(k);

	}

	@Override
	public void put(String k, Map<String, Object> v) {
		data.put(k, v);
	}

	@Override
	public void remove(String k) {
		data.remove(k);
	}

	
	@Override
	public void init(int maxSize) throws IOException {
		// With maxSize 1000, putting a 1001st distinct key drops the least recently used entry.
		this.data = Collections.synchronizedMap(new LRUMap(maxSize));
	}

	@Override
	public Map getData() {
		// Returns the live synchronized map, not a copy, so CacheService.exist and
		// getNumberOfNodes see current contents.
		return this.data;
	}

	
	@Override
	public String getCacheName() {
		// Has no cache name; CacheService.getCache(String) returns an existing cache without using
		// it.
		return null;
	}

}
