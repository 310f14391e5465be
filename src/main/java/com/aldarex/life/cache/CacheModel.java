/*
 * Wraps one Cache implementation for a region and adds time-based flushing, hit counting and
 * cluster invalidation. configure must run before any other call: it sets the region and converts
 * the interval from seconds, then instantiates the Cache class by name and sizes it. get empties
 * the whole cache once the interval has passed since the last flush. remove deletes locally and
 * broadcasts the key when a provider exists, while update deletes locally only, so an incoming
 * sync is never sent on again.
 */
package com.aldarex.life.cache;

/**
 *封装对Cache的操作，并且进行失效操作管理和集群同步<br>
 * 可以在其基础上进行包括，失效控制，集群刷新，同步，异步更新等多个功能
 */
public class CacheModel
{
    private Cache cache;

    private CacheClusterSynProvider syncProvider;

    private int requests;

    private int hits;

    /**
     * -1 means never flush; a configured time of -1 keeps it that way.
     */
    private long flushInterval = -1;

    private long flushIntervalMillis;

    // 上一次清除的时间
    private long lastFlush = System.currentTimeMillis();

    // 是否需要集群同步，如果需要同步，那么每次删除的时候都需要发送同步对象
    private boolean needSyn;

    private String region;

    public Object get(Object key)
    {
        // The lock makes the check and the clear one step, so two callers cannot both clear.
        synchronized(this)
        {
            if(flushInterval != -1)
            {
                // E.g. a cacheTime of 60 gives 60000 ms, so a get made 61 s after the last flush
                // empties the cache first and then misses.
                if(System.currentTimeMillis() - lastFlush > flushIntervalMillis)
                {
                    cache.clear();
                    lastFlush = System.currentTimeMillis();
                }
            }
        }
        Object obj = cache.get(key);
        if(obj != null)
        {
            hits++;
        }
        requests++;
        return obj;
    }

    public void put(Object key, Object obj)
    {
        cache.put(key, obj);
    }

    /**
     * Hits divided by gets; before any get this is 0/0, which yields NaN.
     */
    public double getHitrate()
    {
        return (double) hits / requests;
    }

    /**   
     * 集群同步更新的过程，删除本地缓存中的对象，不再向集群发送同步
     * 
     * @param key   
     */
    public void update(String key)
    {
        cache.remove(key);
    }

    /**   
     * 删除单个对象的实现   
     *   
     * @param key    
     */
    public void remove(String key)
    {
        cache.remove(key);
        // 如果需要同步的话，需要把自己删除掉之后，并且发送要删除的对象Key值
        if(needSyn)
        {
            syncProvider.sendSync(key, region);
        }
    }

    // 设置集群同步Provider，即同步方式
    private void setSyncProvider(CacheClusterSynProvider syncProvider)
    {
        this.syncProvider = syncProvider;
    }

    private void setFlushInterval(long flushInterval)
    {
        this.flushInterval = flushInterval;
        // The configured time is in seconds.
        this.flushIntervalMillis = flushInterval * 1000;
    }

    private void setNeedSyn(boolean needSyn)
    {
        this.needSyn = needSyn;
    }

    // 淘汰的策略，即Cache实现类的类名
    private void setRemoveStrategy(String removeStrategy) throws IllegalAccessException,
            InstantiationException, ClassNotFoundException
    {
        Class stgclass = Class.forName(removeStrategy);
        this.cache = (Cache) stgclass.newInstance();
    }

    private void setRegion(String region)
    {
        this.region = region;
    }

    // 设置缓存大小
    private void setCacheSize(int cacheSize)
    {
        if(cache != null)
        {
            cache.configure(cacheSize);
        }
    }

    /**
     * @param cc
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @see #setRegion(String region)
     * @see #setFlushInterval(long flushInterval)
     * @see #setRemoveStrategy(String removeStrategy)
     * @see #setSyncProvider(CacheClusterSynProvider syncProvider)
     * @see #setCacheSize(int cacheSize)
     */
    public void configure(CacheConfig cc) throws IllegalAccessException, InstantiationException,
            ClassNotFoundException
    {
        setRegion(cc.getCacheName());
        setFlushInterval(Long.parseLong(cc.getCacheTime()));
        setRemoveStrategy(cc.getCaheStrategy());
        setSyncProvider(cc.getSyProvider());
        setNeedSyn(cc.getSyProvider() != null);
        // Must follow setRemoveStrategy, because setCacheSize does nothing while cache is null.
        setCacheSize(Integer.parseInt(cc.getCacheSize()));
    }

}
