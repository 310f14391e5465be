/*
 * Holds one region's settings as strings, plus the shared sync provider. CacheBuilder fills it
 * through the setters, and CacheModel.configure reads it back, parsing cacheTime and cacheSize as
 * numbers and caheStrategy as a class name.
 */
package com.aldarex.life.cache;

/**
 * 包含缓存配置信息的bean
 */
public class CacheConfig
{
    // 缓存淘汰策略
    private String caheStrategy;
    // 缓存大小
    private String cacheSize;
    // 缓存过期时间
    private String cacheTime;
    // 指定Cache
    private String cacheName;
    // 集群同步的实现类
    private CacheClusterSynProvider syProvider;

    // 参数均未使用，字段保持未设置
    public CacheConfig(String cacheNeedSyn, String syncProvider, String caheStrategy, String cacheSize,
            String cacheTime, String cacheName)
    {
    }

    /**
     * CacheBuilder uses this constructor and then sets every field.
     */
    public CacheConfig()
    {
    }

    /**
     * Null when cluster sync is off; CacheModel treats null as no sync.
     */
    public CacheClusterSynProvider getSyProvider()
    {
        return syProvider;
    }

    public void setSyProvider(CacheClusterSynProvider syProvider)
    {
        this.syProvider = syProvider;
    }

    public String getCaheStrategy()
    {
        return caheStrategy;
    }

    public void setCaheStrategy(String caheStrategy)
    {
        this.caheStrategy = caheStrategy;
    }

    public String getCacheSize()
    {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    public String getCacheTime()
    {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime)
    {
        this.cacheTime = cacheTime;
    }

    public String getCacheName()
    {
        return cacheName;
    }

    public void setCacheName(String cacheName)
    {
        this.cacheName = cacheName;
    }

}
