package com.aldarex.life.cache;

/**
 * Cache接口，所有缓存的实现都实现了该接口
 */
public abstract interface Cache
{
    /**
     * 将指定的数据加入缓存
     * 
     * @param key 键
     * @param value 值
     */
    public abstract void put(Object key, Object value);

    /**
     * 移除指定的键值对
     * 
     * @param key 键
     */
    public abstract void remove(Object key);

    /**
     * 获取指定的数据
     * 
     * @param key 要获取的数据的键
     * @return 对应的数据
     */
    public abstract Object get(Object key);

    /**
     * 获取缓存的名称
     * 
     * @return 缓存名称
     */
    public abstract String getCacheName();

    /**
     * 清除缓存
     */
    public abstract void clear();

    /**
     * 设置缓存大小等参数
     * 
     * @param size 缓存大小
     */
    public abstract void configure(int size);
}
