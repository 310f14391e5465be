package com.aldarex.life.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

/**
 * 获取Coherence命名缓存，首次获取后保留该实例
 */
public class LifeCoherenceService {

    private static NamedCache nameCache = null;

    protected LifeCoherenceService() {
        super();
    }

    /**
     * 初始化cacheFactory，得到命名空间中的cache
     * 
     * @param cacheName
     */
    public static synchronized NamedCache getNamedCache(String cacheName) {
        // Only the first successful lookup is kept, and later calls return it whatever name they
        // pass. A failed lookup leaves null, so the next call tries again.
        if (nameCache == null) {
            try {
                nameCache = CacheFactory.getCache(cacheName);
            } catch (Exception e) {
            }
        }
        return nameCache;
    }

}
