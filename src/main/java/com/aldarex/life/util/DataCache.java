/*
 * A fixed-capacity cache of keyed entries, kept in a list and searched linearly. setData appends
 * until the capacity is reached, then overwrites the entry with the oldest timestamp. getData and
 * getCloneData refresh the timestamp of the entry they hit, so entries that are read often survive
 * longest. All three instance methods synchronize on the cache. getCacheKey builds string keys
 * from a context's name and selected field values.
 */
package com.aldarex.life.util;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据缓存对象
 *
 */
public class DataCache implements Serializable {

    /**
     * 数据索引
     */
    private int index;

    /**
     * 数据缓存信息(使用元素为CacheEntry对象)
     */
    private List datas;

    /**
     * 缓存长度
     */
    private int Length;

    /**
     * 构造方法
     *
     * @param length 缓存长度
     */
    public DataCache(int length) {
        Length = length;
        // The list is only presized here; Length, not the list, enforces the capacity.
        this.datas = new ArrayList(length);
        this.index = 0;
    }

    /**
     * 添加新的数据到缓存中去（同步方法）
     *
     * @param key 数据索引
     * @param obj 数据内容
     */
    public synchronized void setData(String key, Object obj) {
        // Existing keys are not checked, so setting the same key twice stores two entries, and
        // lookups return whichever comes first in the list.
        CacheEntry entry = new CacheEntry(key, obj);
        if (index < Length) {
            datas.add(entry);
            index++;
        } else {
            // Eviction picks the smallest addTime, taking the first index on ties: times 5, 3, 3
            // replace index 1. With a capacity of 0 the list stays empty, and set(0) throws
            // IndexOutOfBoundsException.
            long tmpTime = Long.MAX_VALUE;
            int replaceIdx = 0;
            for (int i = 0; i < datas.size(); i++) {
                CacheEntry tmpEntry = (CacheEntry) datas.get(i);
                if (tmpEntry.getAddTime() < tmpTime) {
                    tmpTime = tmpEntry.getAddTime();
                    replaceIdx = i;
                }
            }
            datas.set(replaceIdx, entry);
        }
    }

    /**
     * 通过缓存索引获得数据（同步方法）
     *
     * @param key 缓存索引值
     * @return 缓存内容，没有时返回null
     */
    public synchronized Object getData(String key) {
        for (int i = 0; i < datas.size(); i++) {
            CacheEntry cacheEntry = (CacheEntry) datas.get(i);
            if (cacheEntry.getKey().equals(key)) {
                // Refreshing the time marks the entry as recently used, so eviction passes over
                // it.
                cacheEntry.setAddTime(System.currentTimeMillis());
                return cacheEntry.getData();
            }
        }
        return null;
    }

    /**
     * 通过缓存索引获得数据的Clone版（同步方法）
     *
     * @param key 缓存索引值
     * @return 数据对象的Clone版
     */
    public synchronized Object getCloneData(String key) {
        for (int i = 0; i < datas.size(); i++) {
            CacheEntry cacheEntry = (CacheEntry) datas.get(i);
            if (cacheEntry.getKey().equals(key)) {
                cacheEntry.setAddTime(System.currentTimeMillis());
                Object cacheObj = cacheEntry.getData();
                if (cacheObj instanceof DataElement) {
                    // The element's clone is returned rather than the cached object. A hit on a
                    // non-DataElement throws, while a miss returns null.
                    return ((DataElement) cacheObj).clone();
                } else {
                    throw new UnsupportedOperationException(
                            "getCloneData only support to DataElement");
                }

            }
        }
        return null;
    }

    /**
     * 获取缓存索引值（上下文名称＋依赖的所有字段组成）
     *
     * @param fieldList 依赖字段
     * @param context   上下文属性
     * @return 返回缓存KEY
     */
    public static String getCacheKey(List fieldList, Context context) {
        Object parameterValue;
        // Example: context "qry" with fields [acct, cur], where acct is "AB1" and cur is unset,
        // gives "qry,acct=ab1". Fields that are null or fail to read are left out, values are
        // lowercased, and a non-String value throws ClassCastException.
        StringBuffer sb = new StringBuffer(context.getName());
        Iterator fieldIt = fieldList.iterator();
        while (fieldIt.hasNext()) {
            String fieldName = (String) fieldIt.next();
            try {
                parameterValue = context.getDataValue(fieldName);
            } catch (Exception e) {
                parameterValue = null;
            }
            if (parameterValue != null) {
                sb.append(",").append(fieldName).append("=").append(
                        ((String) parameterValue).toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * 缓存条目信息容器类
     *
     */
    private static class CacheEntry implements Serializable {
        private String key;//条目索引
        private Object data;//条目内容
        /**
         * The time of the last add or read, in milliseconds, which setData compares to choose the
         * entry to evict.
         */
        private long addTime;

        /**
         * CacheEntry的构造方法
         * @param key 缓存条目的key值
         * @param data 缓存条目内容
         */
        public CacheEntry(String key, Object data) {
            this.key = key;
            this.data = data;
            this.addTime = System.currentTimeMillis();
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }
    }

}
