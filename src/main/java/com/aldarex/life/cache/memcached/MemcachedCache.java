package com.aldarex.life.cache.memcached;

import com.danga.MemCached.MemCachedClient;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.cache.base.CacheConstants;
import com.aldarex.life.memcached.LifeMemcachedSessionService;

import java.util.HashMap;
import java.util.Map;

/**
 * MemcachedCache 实现接口Cache，缓存的名称为cacheName,构造Memcache缓存
 * 若未设定默认为default_cache,
 */
public class MemcachedCache implements Cache {

    private String cacheName = null;

    /**
     * Shared by all instances and obtained from LifeMemcachedSessionService when the class loads.
     */
    private static MemCachedClient mc = LifeMemcachedSessionService.getInstance().getMemCachedClient();

    Map map = new HashMap();
    
    /**
     * 以缺省的cacheName构造Memcache缓存
     */
    public MemcachedCache() {
        this(null);
    }

    /**
     * 以给定的cacheName构造Memcache缓存
     * 
     * @param cacheName 给定的缓存名称
     */
    public MemcachedCache(String cacheName) {
        // 若没有指定缓存名称，取默认的缓存名称
        if (cacheName == null)
            cacheName = CacheConstants.DEFAULT_CACHE;
        this.cacheName = cacheName;
        // Stores an empty map under cacheName unless one is there already (add, not set, so
        // building the cache again does not erase it).
        mc.add(this.cacheName, this.map);
    }

    @SuppressWarnings({ "unchecked" })
    public void put(Object key, Object value) {
        // Read-modify-write of the whole map, one thread of this server at a time. If the entry
        // has disappeared, a new map is stored with add.
        synchronized (mc) {
            Map map = (Map) mc.get(this.cacheName);
            if (map == null)
                map = new HashMap();
            map.put(key, value);
            if (!mc.replace(this.cacheName, map))
                mc.add(this.cacheName, map);
        }
    }

    @SuppressWarnings({ "unchecked" })
    public void remove(Object key) {
        synchronized (mc) {
            Map map = (Map) mc.get(this.cacheName);
            if (map == null) {
                map = new HashMap();
                mc.add(this.cacheName, map);
                return;
            }
            map.remove(key);
            mc.replace(this.cacheName, map);
        }
    }

    public Object get(Object key) {
        // Stores an empty map and returns null when no map is stored under cacheName.
        map = (Map) mc.get(this.cacheName);
        if (map == null) {
            map = new HashMap();
            mc.add(this.cacheName, this.map);
            return null;
        }
        return map.get(key);
    }

    public String getCacheName() {
        return this.cacheName;
    }

    @Override
    public void clear() {

    }

    /**
     * 测试memcached连接.
     * 
     * @return boolean
     */
    public boolean isConnServer() {

        boolean testResult = false;

        // Probes the server with a set and then a delete. The result is whether the set succeeded.
        String key = System.currentTimeMillis() + "_memcached_conn_test";
        testResult = mc.set(key, key);
        if (testResult) {
            mc.delete(key);
        }
        return testResult;
    }

    @Override
    public void configure(int cacheSize) {

    }
}
