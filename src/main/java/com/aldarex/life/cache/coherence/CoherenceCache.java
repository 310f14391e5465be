/*
 * Adapts a Coherence NamedCache to the Cache interface: the named constructor looks the cache up
 * through LifeCoherenceService, and put, get, remove and getCacheName forward to it.
 */
package com.aldarex.life.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.NamedCache;
import com.aldarex.life.cache.Cache;

public class CoherenceCache implements Cache {

    private String cacheName = null;

    /**
     * Per instance, so each CoherenceCache keeps the NamedCache chosen by its own constructor.
     */
    private NamedCache namedCache = null;
    
    public CoherenceCache() {
        
    }

    /**
     * 构造具有cacheName的CoherenceCache.
     */
    public CoherenceCache(String cacheName) {
        if (namedCache != null) {
            this.cacheName = namedCache.getCacheName();
        }
        //如果namedCache为空或者this.cacheName与传入的cacheName不一样 则实例化一个
        if (namedCache == null || !this.cacheName.equals(cacheName)) {
            // Because namedCache starts null on a new instance, this lookup always runs;
            // LifeCoherenceService returns null when its lookup fails, and then every forwarding
            // call here throws NullPointerException.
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

    @Override
    public void clear() {
        
    }

    /**
     * Returns true whenever ensureCluster yields a non-null Cluster, since instanceof is false
     * only for null.
     */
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
