package com.aldarex.life.cache.coherence;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.cache.CacheService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CacheService of type coherence: named caches of a Coherence member started in this JVM, on loopback. */
public class CoherenceCacheTest {

	@BeforeClass
	public static void loopbackMember() {
		System.setProperty("coherence.localhost", "127.0.0.1");
		System.setProperty("coherence.wka", "127.0.0.1");
		System.setProperty("coherence.cluster", "perbankInfraTest");
		System.setProperty("coherence.ttl", "0");
		System.setProperty("coherence.distributed.localstorage", "true");
		System.setProperty("coherence.log.level", "1");
	}

	@AfterClass
	public static void leave() {
		com.tangosol.net.CacheFactory.shutdown();
	}

	@Test
	public void eachNameHasItsOwnCache() throws Exception {
		CacheService service = new CacheService();
		service.setType("coherence");
		service.getCache("bsnData_cache").put("k", "bsn");
		service.getCache("sessionData_cache").put("k", "session");

		assertEquals("bsn", service.getCache("bsnData_cache").get("k"));
		assertEquals("session", service.getCache("sessionData_cache").get("k"));
		assertEquals("sessionData_cache", service.getCache("sessionData_cache").getCacheName());
	}
}
