/*
 * Hands out one shared Coherence cache. The first call that obtains a cache keeps it, and every
 * later call returns that same cache whatever name it passes. A failed lookup is logged and leaves
 * null, so the next call tries again.
 */
package com.aldarex.life.sujrb.cache.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.aldarex.life.base.Trace;

/**
 * 
 * 获取coherence的入口
 *
 */
public class LifeCoherenceService {

    private static NamedCache nameCache = null;

    private LifeCoherenceService() {
    }

    /**
     * 获得NamedCache
     * 
     * @param cacheName
     * @return
     */
    public static synchronized NamedCache getNamedCache(String cacheName) {
        if (nameCache != null) {
            return nameCache;
        } else {
            try {
                nameCache = CacheFactory.getCache(cacheName);
            } catch (Exception e) {
                Trace.logError("LifeCoherenceService", "获取缓存服务失败,请检查缓存服务是否启动,缓存类型：coherence");
                nameCache = null;
            }
        }
        return nameCache;
    }

}
