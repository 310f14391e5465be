package com.aldarex.life.memcached;

/**
 * 该类定义了实现缓存类所需要实现的基本方法。
 *
 */
public interface ICache {

	/**
	 * 通过key从Cache中获取Object值
	 * @param key key
	 * @return Object值
	 */
    public Object get(String key);
    
    /**
	 * 根据key删除缓存中的对象
	 * @param key key
	 */
    public void remove(String key);
    
    /**
	 * 将对象放入Cache
	 * @param key key
	 * @param value Object
	 */
    public void add(String key, Object value);
    /**
     * 更新缓存
     * @param key
     * @param value
     */
    public void update(String key, Object value);
    /**
     * 如果不存在该key，新增缓存对象；否则更新缓存对象
     * @param key
     * @param value
     */
    public void saveOrupdate(String key, Object value);
    /**
     * 测试服务器是否正常工作.
     */
    public boolean isConnServer();

}
