/*
 * Holds string keys for the cache layer: service and log names, the three cache type names, the
 * memcached properties path and its property keys, and two cache names. CacheService.getCache
 * compares its type property with the type names without regard to case.
 */
package com.aldarex.life.sujrb.cache;

public class CacheConstants {

	public final static String CACHE_SERVICE="CacheService";
	
	public final static String CACHE_LOG="CacheServiceLog";
	
	/**
	 * cache type rule
	 */
	public final static String CACHE_TYPE_MEMCACHED="memcached";
	
	public final static String CACHE_TYPE_COHERENCE="coherence";
	
	/**
	 * Matching this type makes CacheService build an in-process LRUCache; memcached and coherence
	 * select the external managers instead.
	 */
	public final static String CACHE_TYPE_LRUCACHE="LRUCache";
	/**
	 * memcache settings
	 */
	public final static String MEMCACHE_PROPERTIES_PATH="/properties/memcached.properties";

	public final static String MEMCACHE_SERVERLIST="serverList";

	public final static String MEMCACHE_POOLNAME="poolName";
	
	public final static String MEMCACHE_INITCONN="initConn";
	public final static String MEMCACHE_MINCONN="minConn";
	public final static String MEMCACHE_MAXCONN="maxConn";
	public final static String MEMCACHE_MAINTSLEEP="maintSleep";
	public final static String MEMCACHE_SOCKETO="socketTO";
	public final static String MEMCACHE_NAGLE="nagle";
	public final static String MEMCACHE_ALIVECHECK="aliveCheck";
	public final static String MEMCACHE_FAILOVER="failover";
	public final static String MEMCACHE_SOCKCONNECTTO="sockConnectTO";
	
	public final static String MEMCACHE_MAXIDLE="maxIdle";
	
	/**
	 * Same text as the literal cache name SUJRBTaskInfoJSONController passes to
	 * LifeStandard.getCache.
	 */
	public final static String SESSIONDATA_CACHE="sessionData_cache";
	public final static String BSNDATA_CACHE="bsnData_cache";
 
}
