package com.aldarex.life.cache.memcached;

import com.danga.MemCached.MemCachedClient;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.memcached.LifeMemcachedSessionService;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现了Cache接口的Memcache实现，memcache缓存的名称为cacheName, 它的唯一标识，若未设定默认为default_memcached_cache,
 */

public class MemcacheManager implements Cache {
    /**
     * 缓存的名称
     */
    private String cacheName = null;

    private static final String DEFAULT_MEMCACHED_SPACE = "default_memcached_cache";

    /**
     * The client comes from LifeMemcachedSessionService and is shared by all instances of this
     * class.
     */
    private static MemCachedClient mc = LifeMemcachedSessionService.getInstance().getMemCachedClient();

    Map map = new HashMap();

    /**
     * 以缺省的cacheName构造Memcache缓存
     */
    public MemcacheManager() {
        this(null);
    }

    /**
     * 以给定的cacheName构造Memcache缓存
     * 
     * @param cacheName 给定的缓存名称
     */
    public MemcacheManager(String cacheName) {
        // 若没有指定缓存名称，取默认的缓存名称
        if (cacheName == null)
            cacheName = DEFAULT_MEMCACHED_SPACE;
        this.cacheName = cacheName;
        // The whole cache is one map stored under cacheName. Constructing a second manager with
        // the same name keeps the map that is already stored.
        mc.add(this.cacheName, this.map);
    }

    @SuppressWarnings("unchecked")
    public void put(Object key, Object value) {
        // Each write fetches the full map, changes it locally and stores it back with replace,
        // one thread of this server at a time. Memcached stores on replace only if the key still
        // exists.
        synchronized (mc) {
            Map map = (Map) mc.get(this.cacheName);
            if (map == null) {
                map = new HashMap();
                mc.add(this.cacheName, map);
            }
            map.put(key, value);
            mc.replace(this.cacheName, map);
        }
    }

    @SuppressWarnings("unchecked")
    public void remove(Object key) {
        synchronized (mc) {
            Map map = (Map) mc.get(this.cacheName);
            if (map == null)
                return;
            map.remove(key);
            mc.replace(this.cacheName, map);
        }
    }

    public Object get(Object key) {
        // If the map under cacheName has expired or been evicted, mc.get returns null and so
        // does this method.
        map = (Map) mc.get(this.cacheName);
        return map == null ? null : map.get(key);
    }

    /**
     * 取cacheName
     * @return String cacheName
     */
    public String getCacheName() {
        return this.cacheName;
    }

    @Override
    public void clear() {

    }

    /**
     * 测试memcached连接.
     * @return boolean
     */
    public boolean isConnServer() {

        boolean testResult = false;

        // The timestamp makes the probe key differ from run to run. It is deleted only when set
        // succeeds, so a successful test leaves nothing behind.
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
