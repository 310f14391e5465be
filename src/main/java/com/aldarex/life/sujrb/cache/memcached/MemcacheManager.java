package com.aldarex.life.sujrb.cache.memcached;

import com.danga.MemCached.MemCachedClient;
import com.aldarex.life.memcached.LifeMemcachedSessionService;
import com.aldarex.life.sujrb.cache.Cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存管理-memcached
 *  
 */
public class MemcacheManager implements Cache {
    private String cacheName = null;

    // 默认缓存空间
    private static final String DEFAULT_MEMCACHED_SPACE = "default_memcached_cache";

    // 创建客户端对象
    private static MemCachedClient mc = LifeMemcachedSessionService.getInstance().getMemCachedClient();

    // 可存放多个key-缓存键
    Map<String, Object> map = new HashMap<String, Object>();


    public MemcacheManager() {
        this(null);
    }

    /**
     * Memcache构造函数
     * 
     * @param name 缓存名
     */
    public MemcacheManager(String name) {
        if (name == null || "".equalsIgnoreCase(name)) {
            name = DEFAULT_MEMCACHED_SPACE;
        }
        this.cacheName = name;
        // Writes an empty map under cacheName. Building another manager with the same name
        // keeps the entries already stored there.
        mc.add(cacheName, map);
    }

    /**
     * (non-Javadoc)缓存设置put
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#put(java.lang.String, java.util.Map)
     */
    @Override
    public void put(String key, Map<String, Object> obj) {
        // The whole name space is one memcached value. Every put reads the full map, changes one
        // key, and writes the full map back, one thread of this server at a time.
        synchronized (mc) {
            Map<String, Object> map = (Map<String, Object>) mc.get(cacheName);
            if (map == null) {
                map = new HashMap<String, Object>();
                mc.add(cacheName, map);
            }
            map.put(key, obj);
            // replace stores only when cacheName already exists; a vanished entry was added above.
            mc.replace(cacheName, map);
        }
    }

    /**
     * (non-Javadoc)缓存删除remove
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#remove(java.lang.String)
     */
    @Override
    public void remove(String key) {
        synchronized (mc) {
            Map<String, Object> map = (Map<String, Object>) mc.get(cacheName);
            if (map == null) {
                return;
            }
            map.remove(key);
            mc.replace(cacheName, map);
        }
    }

    /**
     * (non-Javadoc)缓存获取get
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#get(java.lang.String)
     */
    @Override
    public Map<String, Object> get(String key) {
        map = (Map<String, Object>) mc.get(cacheName);
        // Returns null for a key that was never put or has been removed, or once the map is gone.
        return map == null ? null : (Map<String, Object>) map.get(key);
    }

    /**
     * (non-Javadoc)获取缓存名
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#getCacheName()
     */
    @Override
    public String getCacheName() {
        return this.cacheName;
    }

    /**
     * 缓存服务器连接测试
     */
    public boolean isConnServer() {
        // The millisecond timestamp keeps probe keys apart. The key is deleted after a successful
        // set, so no probe entry stays behind.
        String key = System.currentTimeMillis() + "_memcached_conn_test";
        boolean success = mc.set(key, key);
        if (success) {
            mc.delete(key);
        }
        return success;
    }

    /**
     * (non-Javadoc)清空缓存
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#clear()
     */
    @Override
    public void clear() {


    }


    /**
     * (non-Javadoc)得到所有的缓存数据 getData
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#getData()
     */
    @Override
    public Map getData() {
        return null;
    }


    /**
     * (non-Javadoc) init
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#init(int)
     */
    @Override
    public void init(int maxSize) throws IOException {


    }


}
