package com.aldarex.life.sujrb.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.NamedCache;
import com.aldarex.life.sujrb.cache.Cache;

import java.io.IOException;
import java.util.Map;

/**
 * 缓存管理-coherence缓存
 *
 */
public class CoherenceManager implements Cache {
    private String cacheName = null;

    /**
     * Static, so every instance shares one cache; whichever constructor call last assigned it
     * decides where all instances read and write.
     */
    private static NamedCache namedCache = null;

    // 默认缓存
    private static final String DEFAULT_COHERENCE_CACHE = "default_coherence_cache";

    /**
     * 默认构造函数
     */
    public CoherenceManager() {
    }

    /**
     * Coherence的构造函数
     * 
     * @param name 缓存的名字
     */
    public CoherenceManager(String name) {
        // A name different from the cache already held leaves the shared cache unchanged, so that
        // instance works on the earlier cache. A null name throws NullPointerException once a
        // cache is held.
        // the empty name that CacheService passes takes the default cache
        if ("".equals(name)) {
            name = DEFAULT_COHERENCE_CACHE;
        }
        if (namedCache == null || name.equals(namedCache.getCacheName())) {
            // May assign null when the lookup fails; later calls then throw NullPointerException.
            namedCache = LifeCoherenceService.getNamedCache(name);
        }
    }

    /**
     * (non-Javadoc)缓存设置 put
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#put(java.lang.String, java.util.Map)
     */
    @Override
    public void put(String key, Map<String, Object> obj) {
        namedCache.put(key, obj);

    }

    /**
     * (non-Javadoc) 缓存删除 remove
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#remove(java.lang.String)
     */
    @Override
    public void remove(String key) {
        namedCache.remove(key);

    }

    /**
     * (non-Javadoc) 缓存获取 get
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#get(java.lang.String)
     */
    @Override
    public Map<String, Object> get(String key) {
        return (Map<String, Object>) namedCache.get(key);
    }

    /**
     * (non-Javadoc)得到缓存的名字 getCacheName
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#getCacheName()
     */
    @Override
    public String getCacheName() {
        return namedCache.getCacheName();
    }

    /**
     * 获取缓存实例
     * 
     * @param cacheName
     * @return
     */
    public NamedCache getCache(String cacheName) {
        // This local variable hides the static field. The lookup goes straight to CacheFactory and
        // leaves the shared cache untouched.
        NamedCache namedCache = CacheFactory.getCache(cacheName);
        return namedCache;
    }

    /**
     * 缓存服务器连接测试
     */
    public boolean isConnServer() {
        boolean success = true;
        // Only a null return makes this false. An exception from ensureCluster is not caught and
        // reaches the caller.
        if (!(CacheFactory.ensureCluster() instanceof Cluster)) {
            success = false;
        }
        return success;
    }


    /**
     * (non-Javadoc) clear
     * 
     * @see com.aldarex.life.sujrb.cache.Cache#clear()
     */
    @Override
    public void clear() {


    }


    /**
     * (non-Javadoc) getData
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
