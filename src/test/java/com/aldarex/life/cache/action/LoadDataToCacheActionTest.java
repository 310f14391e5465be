/*
 * Posts to loadDataToCache and reads the value back through LifeStandard.getCache. The tests check
 * that the write lands in bsnData_cache, that it is stored again after the cache entry is deleted
 * from memcached, and that writing to a different cache leaves it unchanged.
 */
package com.aldarex.life.cache.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.memcached.LifeMemcachedSessionService;

import org.junit.Test;

/**
 * loadDataToCache.do runs LoadDataToCacheAction, which puts the request's cacheData into the cache
 * bsnData_cache of the root service CacheService: Debian's memcached (scripts/memcached.sh).
 */
public class LoadDataToCacheActionTest {

	@Test
	public void putsTheValueIntoMemcached() throws Exception {
		// A fresh value per run, so a value left by an earlier run cannot make the check pass.
		String value = "v" + System.nanoTime();
		String body = WebTestSupport.post("loadDataToCache", "cacheData", value, "format", "JSON").getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals(value, LifeStandard.getCache("bsnData_cache").get("cacheData"));
	}

	@Test
	public void aCacheGoneFromMemcachedIsStoredAgain() throws Exception {
		WebTestSupport.post("loadDataToCache", "cacheData", "before");
		// Removes the whole bsnData_cache entry from memcached, so the next post has to store the
		// cache again rather than update an entry that is gone.
		LifeMemcachedSessionService.getInstance().getMemCachedClient().delete("bsnData_cache");
		String body = WebTestSupport.post("loadDataToCache", "cacheData", "again", "format", "JSON").getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("again", LifeStandard.getCache("bsnData_cache").get("cacheData"));
	}

	@Test
	public void anotherCacheLeavesTheFirstAsItWas() throws Exception {
		WebTestSupport.post("loadDataToCache", "cacheData", "kept");
		// Writes the same key into sessionData_cache to show that the two caches keep separate
		// values.
		LifeStandard.getCache("sessionData_cache").put("cacheData", "other");

		assertEquals("kept", LifeStandard.getCache("bsnData_cache").get("cacheData"));
		assertEquals("other", LifeStandard.getCache("sessionData_cache").get("cacheData"));
	}
}
