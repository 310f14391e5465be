// Stand-in for com.danga.MemCached.MemCachedClient, the memcached client (not served by any
// registry); delegates to com.whalin.MemCached.MemCachedClient, its successor.
package com.danga.MemCached;

public class MemCachedClient {

    private final com.whalin.MemCached.MemCachedClient client;

    /** A client on the pool named "default", text protocol. */
    public MemCachedClient() {
        client = new com.whalin.MemCached.MemCachedClient();
    }

    /** A client on the named pool, text protocol. */
    public MemCachedClient(String poolName) {
        client = new com.whalin.MemCached.MemCachedClient(poolName);
    }

    public boolean set(String key, Object value) {
        return client.set(key, value);
    }

    public boolean add(String key, Object value) {
        return client.add(key, value);
    }

    public boolean replace(String key, Object value) {
        return client.replace(key, value);
    }

    public boolean delete(String key) {
        return client.delete(key);
    }

    public Object get(String key) {
        return client.get(key);
    }

    public boolean isUseBinaryProtocol() {
        return client.isUseBinaryProtocol();
    }
}
