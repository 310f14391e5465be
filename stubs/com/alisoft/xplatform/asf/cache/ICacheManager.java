// Stand-in for com.alisoft.xplatform.asf.cache.ICacheManager of the memcached cache library
// (not served by any registry): hands out caches by client name.
package com.alisoft.xplatform.asf.cache;

public interface ICacheManager<T> {

    T getCache(String name);
}
