/*
 * Resolves sessions by an id from a request parameter or a plain string, and applies a per-session
 * timeout, logging expired ids to standard output. It can also clear the session's memcached
 * entries, whose keys are the session id followed by the SESSION_* suffixes. Name settings for the
 * factory, root context, cache client and session context come in through setters.
 */
package com.aldarex.life.base.session;

import com.alisoft.xplatform.asf.cache.ICacheManager;
import com.alisoft.xplatform.asf.cache.IMemcachedCache;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.GENESessionManager;
import com.aldarex.gene.session.Session;
import com.aldarex.life.base.TEntity;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class LifeSessionManager extends GENESessionManager {

	public static final String SESSION_TIMEOUT = "sessionTimeout";

	/**
	 * This and the next three constants are key suffixes: clearCacheSession removes sessionId +
	 * suffix for each.
	 */
	public static final String SESSION_CONTEXT = "SESSION_CONTEXT";

	public static final String SESSION_ENTITY = "SESSION_ENTITY";

	public static final String SESSION_TIME = "SESSION_TIME";

	public static final String SESSION_BSNMAP = "SESSION_BSNMAP";

	private String factoryName;

	private String rootContextName;

	private String cacheClient;

	private String sessionContextName;

	@SuppressWarnings("rawtypes")
	private ICacheManager<IMemcachedCache> manager;

	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * Returns early when the session or its context attribute is null.
	 */
	public void cacheSession(Session session) {
		if (session == null)
			return;
		String sessionKey = session.getId();

		Context sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		if (sessionContext == null)
			return;
		session.getAttribute(sessionKey);
		session.getAttribute(TEntity.BSN_DATA_MAP);
		sessionContext.getDataElement();
	}

	/**
	 * @param sessionKey
	 * @desc 用于获取缓存
	 * @return
	 */
	public Session getCacheSession(String sessionKey) {
		// Builds a fresh GENESession carrying the given key rather than reading anything from a
		// cache.
		return new GENESession(sessionKey);
	}

	public void syncCacheSession(Session session, boolean isTime) {
	}

	public void clearCacheSession(Session session) {
		if (session == null)
			return;
		String sessionKey = session.getId();

		// The cache is chosen by the cacheClient name set through setCacheClient.
		IMemcachedCache cache = manager.getCache(cacheClient);
		// A failure in any removal skips the remaining ones and is logged with the session id
		// instead of being thrown.
		try {
			cache.remove(sessionKey + SESSION_CONTEXT);
			cache.remove(sessionKey + SESSION_ENTITY);
			cache.remove(sessionKey + SESSION_TIME);
			cache.remove(sessionKey + SESSION_BSNMAP);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_COMM, GENELog.ERROR, 0, "清除memCache缓存失败!" + sessionKey, e);
		}
	}

	protected boolean checkTimeout(GENESession session) {

		Long userSetTimeout = (Long) session.getAttribute(SESSION_TIMEOUT);
		long timeout = userSetTimeout == null ? getSessionTimeOut() : userSetTimeout.longValue();
		boolean isTimeout = false;
		// Timeout means elapsed milliseconds strictly exceed the override or the default.
		isTimeout = System.currentTimeMillis() - session.getLastAccessTime() > timeout;
		if (isTimeout) {
			System.out.println("系统时间=" + System.currentTimeMillis() + "session时间=" + session.getLastAccessTime() + "==id:" + session.getId());
		}
		return isTimeout;
	}

	public HashMap getAppendPostFieldMap(HttpServletRequest request) {
		HashMap resultMap = new HashMap();

		// The id is appended only when session tracing is enabled (nonzero).
		if (getSessionTraceType() != 0) {
			Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
			resultMap.put(getSessionIdLabel(), session.getId());
		}
		return resultMap;
	}

	@Override
	public Session getSession(Object requestObj, Object responseObj, boolean createWhenNotCreate) {
		// The id defaults to "" when the argument is neither a String nor a request.
		String sessionId = "";
		HttpServletRequest request = null;

		if (requestObj instanceof String) {
			sessionId = (String) requestObj;

		} else if (requestObj instanceof HttpServletRequest) {
			request = (HttpServletRequest) requestObj;
			sessionId = request.getParameter(TEntity.appKeyFieldname);
		}

		Session session = (Session) getSessions().get(sessionId);
		if (session == null) {
			if (request != null) {
				// Records the id on the request so the base manager resolves the same session.
				request.setAttribute(GENEConstance.GENE_SESSION_ID_LABEL, sessionId);
			}
			session = super.getSession(requestObj, responseObj, createWhenNotCreate);
		}

		return session;
	}

	@Override
	public void removeSession(Session session) {
		// Delegates to the base manager without touching the memcached entries; clearCacheSession
		// must be called separately for those.
		if (session == null)
			return;
		super.removeSession(session);
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getRootContextName() {
		return rootContextName;
	}

	public void setRootContextName(String rootContextName) {
		this.rootContextName = rootContextName;
	}

	public void setCacheClient(String cacheClient) {
		this.cacheClient = cacheClient;
	}

	public void setSessionContextName(String sessionContextName) {
		this.sessionContextName = sessionContextName;
	}
}
