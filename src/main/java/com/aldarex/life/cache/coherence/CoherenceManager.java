package com.aldarex.life.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.NamedCache;
import com.aldarex.life.cache.Cache;

public class CoherenceManager implements Cache {

    private String cacheName = null;

    /**
     * Per instance, so each CoherenceManager keeps the NamedCache chosen by its own constructor.
     */
    private NamedCache namedCache = null;

    private static final String DEFAULT_COHERENCE_CACHE = "default_coherence_cache";

    public CoherenceManager() {
    }

    /**
     * 构造具有cacheName的CoherenceManager.
     * 
     * @param cacheName
     */
    public CoherenceManager(String cacheName) {
        //若namedCache为空 或者 其名称与传入的cacheName不同 则重新获取
        if (namedCache == null || !cacheName.equals(namedCache.getCacheName())) {
            // A name different from the held cache's name fetches the requested cache, so that instance
            // works on the cache requested rather than the existing one.
            namedCache = LifeCoherenceService.getNamedCache(cacheName);
        }

    }

    public void put(Object key, Object value) {
        namedCache.put(key, value);
    }

    public void remove(Object key) {
        namedCache.remove(key);
    }

    public Object get(Object key) {
        return namedCache.get(key);
    }

    public String getCacheName() {
        return namedCache.getCacheName();
    }

    /**
     * Goes straight to CacheFactory and leaves the shared namedCache unchanged.
     */
    public NamedCache getCache(String cacheName) {
        return CacheFactory.getCache(cacheName);
    }

    @Override
    public void clear() {

    }

    public boolean isConnServer() {

        boolean testResult = false;

        Cluster cluster = CacheFactory.ensureCluster();

        if (cluster instanceof Cluster) {
            testResult = true;
        }

        return testResult;
    }

    @Override
    public void configure(int cacheSize) {

    }

}
