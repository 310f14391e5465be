package com.aldarex.life.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.NamedCache;
import com.aldarex.life.cache.Cache;

public class CoherenceManager implements Cache {

    private String cacheName = null;

    /**
     * Static, so all instances share whichever NamedCache was fetched last.
     */
    private static NamedCache namedCache = null;

    private static final String DEFAULT_COHERENCE_CACHE = "default_coherence_cache";

    public CoherenceManager() {
    }

    /**
     * 构造具有cacheName的CoherenceManager.
     * 
     * @param cacheName
     */
    public CoherenceManager(String cacheName) {
        //若namedCache为空 或者 其名称与传入的cacheName相同 则重新获取
        if (namedCache == null || cacheName.equals(namedCache.getCacheName())) {
            // A name different from the held cache's name keeps the held cache, so that instance
            // works on the existing cache rather than the one requested.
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
