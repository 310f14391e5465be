package com.aldarex.life.base.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.GENESessionManager;
import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.memcached.MemCacheManager;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The further session managers of the root context (settings.xml): sessions found by appKey, the user's cache entries cleared at a session's end. */
public class SessionManagersTest {

	private static GENESessionManager manager(String name) throws Exception {
		return (GENESessionManager) WebTestSupport.factory().getService(null, name);
	}

	private static MockHttpServletRequest withAppKey(String appKey) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("appKey", appKey);
		return request;
	}

	private static MVCEntity user(String app, String logonId) {
		MVCEntity user = new MVCEntity();
		user.setReqAppFlag(app);
		user.setBankId("060000");
		user.setLogonId(logonId);
		return user;
	}

	@Test
	public void cacheManagerKeepsASessionForItsTimeoutAndClearsTheUsersCacheAtItsEnd() throws Exception {
		LifeSessionAndCacheManager manager = (LifeSessionAndCacheManager) manager("webCacheSessionManager");
		Session session = manager.getSession(new MockHttpServletRequest(), null, true);
		assertSame(session, manager.getSession(withAppKey(session.getId()), null, false));
		assertFalse(manager.checkTimeout((GENESession) session));
		session.setAttribute(LifeSessionAndCacheManager.SESSION_TIMEOUT, Long.valueOf(-1));
		assertTrue(manager.checkTimeout((GENESession) session));

		String logonId = "c" + System.nanoTime();
		Cache sessions = LifeStandard.getCache("sessionData_cache");
		Cache bsnData = LifeStandard.getCache("bsnData_cache");
		sessions.put(session.getId(), user(TEntity.REQ_APP_JRB, logonId));
		sessions.put("060000_" + logonId, session.getId());
		bsnData.put("060000_" + logonId, "customer");
		manager.removeSession(session);
		assertNull(manager.getSession(withAppKey(session.getId()), null, false));
		assertNull(sessions.get(session.getId()));
		assertNull(sessions.get("060000_" + logonId));
		assertNull(bsnData.get("060000_" + logonId));
	}

	@Test
	public void unknownSessionsAreNamedForTheFramework() throws Exception {
		LifeSessionAndCacheManager manager = (LifeSessionAndCacheManager) manager("webCacheSessionManager");
		MockHttpServletRequest unknown = withAppKey("none");
		assertNull(manager.getSession(unknown, null, false));
		assertEquals("none", unknown.getAttribute(GENEConstance.GENE_SESSION_ID_LABEL));
	}

	@Test
	public void memcachedManagerSharesTheUserThroughMemcachedUntilTheSessionEnds() throws Exception {
		LifeMemcachedSessionManager manager = (LifeMemcachedSessionManager) manager("webMemcachedSessionManager");
		Session session = manager.getSession(new MockHttpServletRequest(), null, true);
		assertSame(session, manager.getSession(withAppKey(session.getId()), null, false));
		String logonId = "m" + System.nanoTime();
		MemCacheManager memcached = new MemCacheManager();
		memcached.add(session.getId(), user(TEntity.REQ_APP_JRB, logonId));
		memcached.add("060000_" + logonId, "customer");
		assertEquals(logonId, ((MVCEntity) memcached.get(session.getId())).getLogonId());

		manager.removeSession(session);
		assertNull(manager.getSession(withAppKey(session.getId()), null, false));
		assertNull(memcached.get(session.getId()));
		assertNull(memcached.get("060000_" + logonId));
	}

	@Test
	public void memcachedManagerKeepsTheEntriesOfOtherApplicationsUsers() throws Exception {
		LifeMemcachedSessionManager manager = (LifeMemcachedSessionManager) manager("webMemcachedSessionManager");
		Session session = manager.getSession(new MockHttpServletRequest(), null, true);
		String logonId = "o" + System.nanoTime();
		MemCacheManager memcached = new MemCacheManager();
		memcached.add(session.getId(), user(TEntity.REQ_APP_CB, logonId));
		memcached.add("060000_" + logonId, "customer");
		manager.removeSession(session);
		assertNull(memcached.get(session.getId()));
		assertEquals("customer", memcached.get("060000_" + logonId));
		memcached.remove("060000_" + logonId);
	}
}
