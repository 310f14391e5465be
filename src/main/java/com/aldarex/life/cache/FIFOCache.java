/*
 * Keeps at most cacheSize entries and evicts the earliest inserted key when a new key pushes the
 * count over. keyList records insertion order: putting an existing key again updates its value
 * without moving it, and get never reorders. configure must be called first, because with the
 * default size of 0 each new key is evicted right after being added.
 */
package com.aldarex.life.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 先进先出的缓存机制实现
 */
public class FIFOCache implements Cache
{
    private Map map = Collections.synchronizedMap(new HashMap());

    private List keyList = Collections.synchronizedList(new LinkedList());

    private int cacheSize;

    public Object get(Object key)
    {
        return map.get(key);
    }

    public void put(Object key, Object obj)
    {
        if(keyList.contains(key))
        {
            map.put(key, obj);
            return;
        }
        keyList.add(key);
        map.put(key, obj);
        if(keyList.size() > cacheSize)
        {
            Object oldkey = keyList.remove(0);
            map.remove(oldkey);
        }
    }

    public void remove(Object key)
    {
        map.remove(key);
        keyList.remove(key);
    }

    public void clear()
    {
        map.clear();
        keyList.clear();
    }

    public void configure(int size)
    {
        cacheSize = size;
    }

    public String getCacheName()
    {
        return null;
    }

}
