/*
 * Narrows the cache's get to return a String-keyed Map by casting the superclass result; a stored
 * value that is not a Map throws ClassCastException here.
 */
package com.aldarex.life.sujrb.memcached;

import com.aldarex.life.memcached.MemCacheManager;

import java.util.Map;

public class PBMemCacheManager extends MemCacheManager
{
    @Override
	@SuppressWarnings("unchecked")
    public Map<String, Object> get(String key)
    {
        return (Map) super.get(key);
    }
}
