/*
 * Creates a single factory eagerly, and its constructor builds every region once through
 * CacheBuilder into a static map. getCache only looks a name up and returns null for an unknown
 * region. A build failure is rethrown as IllegalStateException during class initialization, so the
 * first use of the class fails with ExceptionInInitializerError.
 */
package com.aldarex.life.cache;

import java.util.Map;

/**
 * 创建CacheModel的工厂类，静态初始化各缓存区域, 提供系统的全局方法
 */
public class CacheFactory
{
    private static Map<String, CacheModel> regions;
    private static CacheFactory instance = new CacheFactory();

    /**
     * 初始化CacheFactory
     * 
     * @throws Exception 构造Cache时抛出的异常
     */
    private void init() throws Exception
    {
        regions = new CacheBuilder().buildCache();
    }

    /**
     * @return 返回Cache的实例对象
     */
    public static CacheFactory getInstance()
    {
        return instance;
    }

    /**
     * @param region 缓存名称
     * @return 指定的CacheModel
     */
    public CacheModel getCache(String region)
    {
        return regions.get(region);
    }

    private CacheFactory()
    {
        try
        {
            init();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException("构造Cache失败", e);
        }
    }
}
