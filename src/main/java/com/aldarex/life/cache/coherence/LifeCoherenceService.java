package com.aldarex.life.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

/**
 * 获取Coherence命名缓存，保留最近获取的实例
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
        // The last successful lookup is kept and fetched again for another name. A failed lookup
        // leaves null, so the next call tries again.
        if (nameCache == null || !nameCache.getCacheName().equals(cacheName)) {
            try {
                nameCache = CacheFactory.getCache(cacheName);
            } catch (Exception e) {
                nameCache = null;
            }
        }
        return nameCache;
    }

}
