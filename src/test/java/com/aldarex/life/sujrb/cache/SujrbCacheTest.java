package com.aldarex.life.sujrb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.sujrb.action.PersonalLogonJobsTest;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The customers' data cache of the sujrb jobs (root service sujrbCacheService, cacheServiceFlag true):
 * loadCacheToContext fills it from the database, dirtyCacheData empties the customer's entry; both posted in
 * the session of a personal-banking logon, whose customerId and bankId key the entry.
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

	/** The customer's data loadCacheToContext answers in the session of a personal-banking logon of S9001. */
	private static JSONObject load(String appKey) throws Exception {
		return PersonalLogonJobsTest.post("loadCacheToContext", "appKey", appKey).getJSONObject("cd");
	}

	private static void dirty(String appKey) throws Exception {
		assertEquals("0", PersonalLogonJobsTest.post("dirtyCacheData", "appKey", appKey).getString("ec"));
	}

	/** accountNo|accountAlias of the second of the session's accounts loaded. */
	private static String secondAccount(JSONObject loaded) throws Exception {
		JSONObject account = loaded.getJSONArray("session_iAccountInfo").getJSONObject(1);
		return account.getString("accountNo") + "|" + account.getString("accountAlias");
	}

	@Test
	public void dirtyCacheDataEmptiesWhatLoadCacheToContextLoaded() throws Exception {
		setting("true");
		try {
			String appKey = PersonalLogonJobsTest.logon("2", "S9001");
			JSONObject loaded = load(appKey);
			assertEquals("钱七", loaded.getString("customerNameCN"));
			assertEquals("6222951|定期", secondAccount(loaded));
			mobile("13900000002");
			assertEquals("13900000001", load(appKey).getString("mobileNo"));
			dirty(appKey);
			assertFalse(((CacheService) WebTestSupport.factory().getService(null, "sujrbCacheService")).exist("060000_S9001"));
			assertEquals("13900000002", load(appKey).getString("mobileNo"));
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
			String appKey = PersonalLogonJobsTest.logon("2", "S9001");
			assertEquals("钱七", load(appKey).getString("customerNameCN"));
			mobile("13900000002");
			JSONObject cached = load(appKey);
			assertEquals("13900000001", cached.getString("mobileNo"));
			assertEquals("6222951|定期", secondAccount(cached));
			dirty(appKey);
			assertNull(service.getCache().get("060000_S9001"));
			assertEquals("13900000002", load(appKey).getString("mobileNo"));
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
