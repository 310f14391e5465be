// Stand-in for com.alisoft.xplatform.asf.cache.IMemcachedCache of the memcached cache library
// (not served by any registry): a cache kept in memcached.
package com.alisoft.xplatform.asf.cache;

public interface IMemcachedCache {

    Object remove(String key);
}
