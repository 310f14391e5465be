package com.aldarex.life.sujrb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * The customers' data cache of the sujrb jobs (root service sujrbCacheService, cacheServiceFlag true):
 * loadCacheToContext fills it from the database, dirtyCacheData empties the customer's entry.
 */
public class SujrbCacheTest {

	private static void setting(String value) throws Exception {
		((KeyedCollection) WebTestSupport.factory().getSettingElement("LifeSettings")).put("cacheServiceFlag", value);
	}

	private static void mobile(String value) throws Exception {
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement("UPDATE PB_CSTINF_PRO SET CIP_MOBILE = ? WHERE CIP_CSTNO = 'S9001'");
			ps.setString(1, value);
			ps.executeUpdate();
			connection.commit();
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	private static Context load() throws Exception {
		return WebTestSupport.runFlow("loadCacheToContext", "load", "customerId", "S9001", "bankId", "060000");
	}

	@Test
	public void dirtyCacheDataEmptiesWhatLoadCacheToContextLoaded() throws Exception {
		setting("true");
		try {
			Context loaded = load();
			assertEquals("钱七", loaded.get("customerNameCN"));
			IndexedCollection accounts = (IndexedCollection) loaded.getDataElement("session_iAccountInfo");
			assertEquals("6222951|定期", ((KeyedCollection) accounts.get(1)).get("accountNo") + "|" + ((KeyedCollection) accounts.get(1)).get("accountAlias"));
			mobile("13900000002");
			assertEquals("13900000001", load().get("mobileNo"));
			WebTestSupport.runFlow("dirtyCacheData", "dirty", "customerId", "S9001", "bankId", "060000");
			assertFalse(((CacheService) WebTestSupport.factory().getService(null, "sujrbCacheService")).exist("060000_S9001"));
			assertEquals("13900000002", load().get("mobileNo"));
		} finally {
			setting("false");
			mobile("13900000001");
		}
	}

	/** As above with the shared cache of the type given (memcached, coherence) in place of the LRU one. */
	private static void loadAndDirtyThrough(String type) throws Exception {
		CacheService service = (CacheService) WebTestSupport.factory().getService(null, "sujrbCacheService");
		Cache lru = service.getCache();
		service.setType(type);
		service.setCache(null);
		setting("true");
		try {
			assertEquals("钱七", load().get("customerNameCN"));
			mobile("13900000002");
			Context cached = load();
			assertEquals("13900000001", cached.get("mobileNo"));
			KeyedCollection account = (KeyedCollection) ((IndexedCollection) cached.getDataElement("session_iAccountInfo")).get(1);
			assertEquals("6222951|定期", account.get("accountNo") + "|" + account.get("accountAlias"));
			WebTestSupport.runFlow("dirtyCacheData", "dirty", "customerId", "S9001", "bankId", "060000");
			assertNull(service.getCache().get("060000_S9001"));
			assertEquals("13900000002", load().get("mobileNo"));
		} finally {
			service.setType("LRUCache");
			service.setCache(lru);
			setting("false");
			mobile("13900000001");
		}
	}

	@Test
	public void memcachedKeepsTheLoadersMapsUntilDirtied() throws Exception {
		loadAndDirtyThrough("memcached");
	}

	/** Coherence as CoherenceCacheTest runs it: a member in this JVM, on loopback. */
	@Test
	public void coherenceKeepsTheLoadersMapsUntilDirtied() throws Exception {
		System.setProperty("coherence.localhost", "127.0.0.1");
		System.setProperty("coherence.wka", "127.0.0.1");
		System.setProperty("coherence.cluster", "perbankSujrbTest");
		System.setProperty("coherence.ttl", "0");
		System.setProperty("coherence.distributed.localstorage", "true");
		System.setProperty("coherence.log.level", "1");
		try {
			loadAndDirtyThrough("coherence");
		} finally {
			com.tangosol.net.CacheFactory.shutdown();
		}
	}

	@Test
	public void sujrbJobsShareOneCacheBesideTheRootCacheService() throws Exception {
		Object shared = WebTestSupport.factory().getService(null, "sujrbCacheService");
		for (String flowId : new String[] { "loadCacheToContext", "dirtyCacheData", "batchTransCHK" }) {
			assertSame(flowId, shared, WebTestSupport.factory().getGENEFlow(flowId).getContext().getService("CacheService"));
		}
		assertEquals(com.aldarex.life.cache.CacheService.class, WebTestSupport.factory().getService(null, "CacheService").getClass());
	}
}
