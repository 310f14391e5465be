/*
 * Keeps at most cacheSize entries and evicts the least recently used key. keyList runs from oldest
 * to newest use: a get that finds a value moves its key to the end, and a new key is appended,
 * with the head dropped when over size. Putting an existing key again updates its value but leaves
 * its position unchanged.
 */
package com.aldarex.life.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 最近最少使用的缓存机制实现
 */
public class LRUCache implements Cache
{
    private Map map = Collections.synchronizedMap(new HashMap());

    private List keyList = Collections.synchronizedList(new LinkedList());

    private int cacheSize;

    public synchronized Object get(Object key)
    {
        Object obj = map.get(key);
        if(obj != null)
        {
            keyList.remove(key);
            keyList.add(key);
        }
        return obj;
    }

    public synchronized void put(Object key, Object obj)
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

    /**
     * With size 4, after puts 1 to 4 and gets of 1 and 2, the order is 3,4,1,2. Put 5 evicts 3,
     * the second put 5 changes nothing, and get 4 gives 1,2,5,4. Put 6 then evicts 1, so 4 is
     * printed.
     */
    public static void main(String args[])
    {

        LRUCache c = new LRUCache();
        c.configure(4);
        c.put("1", "1");
        c.put("2", "2");
        c.put("3", "3");
        c.put("4", "4");
        c.get("1");
        c.get("2");
        c.put("5", "5");
        c.put("5", "5");
        c.get("4");

        c.put("6", "6");
        System.out.println(c.get("4"));

    }

    public String getCacheName()
    {
        return null;
    }
}
