/*
 * Shared string constants for the cache layer: cache names, backend type tags, the memcached
 * properties file location and the property keys that LifeMemcachedService reads from that file.
 */
package com.aldarex.life.cache.base;

public class CacheConstants {

    public static final String CACHE_SERVICE = "CacheService";

    /**
     * Log channel name that LifeMemcachedService uses for its messages.
     */
    public static final String CACHE_LOG = "CacheServiceLog";

    public static final String CACHE_TYPE_MEMCACHED = "memcached";

    public static final String CACHE_TYPE_COHERENCE = "coherence";
    
    public static final String CACHE_TYPE_LOCAL = "local";

    /**
     * Name that MemcachedCache falls back to when it is built with a null name.
     */
    public static final String DEFAULT_CACHE = "default_cache";

    public static final String SESSIONDATA_CACHE = "sessionData_cache";
    
    public static final String BSNDATA_CACHE = "bsnData_cache";

    /**
     * Appended to the root path plus "WEB-INF", so with a root of "/app/" the file read is
     * /app/WEB-INF/properties/memcached.properties.
     */
    public static final String MEMCACHE_PROPERTIES_PATH = "/properties/memcached.properties";

    /**
     * Its value is split on commas into the server array.
     */
    public static final String MEMCACHE_SERVERLIST = "serverList";

    public static final String MEMCACHE_POOLNAME = "poolName";

    public static final String MEMCACHE_INITCONN = "initConn";

    public static final String MEMCACHE_MINCONN = "minConn";

    public static final String MEMCACHE_MAXCONN = "maxConn";

    public static final String MEMCACHE_MAINTSLEEP = "maintSleep";

    public static final String MEMCACHE_SOCKETO = "socketTO";

    public static final String MEMCACHE_NAGLE = "nagle";

    public static final String MEMCACHE_ALIVECHECK = "aliveCheck";

    public static final String MEMCACHE_FAILOVER = "failover";

    public static final String MEMCACHE_SOCKCONNECTTO = "sockConnectTO";

    public static final String MEMCACHE_MAXIDLE = "maxIdle";

}
