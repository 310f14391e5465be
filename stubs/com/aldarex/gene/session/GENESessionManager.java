/*
 * Stand-in for the GENE framework (com.aldarex.gene): the session manager, a service of the root
 * context. Sessions live in memory by id; a request names its session by the id label (request
 * attribute or parameter). Sessions unused for longer than the timeout (milliseconds) are dropped.
 */
package com.aldarex.gene.session;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GENESessionManager implements SessionManager {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Map sessions = Collections.synchronizedMap(new HashMap());

	private String sessionIdLabel = GENEConstance.GENE_SESSION_ID_LABEL;

	private long sessionTimeOut = 30 * 60 * 1000L;

	private int sessionTraceType = 1;

	private Timer sweeper;

	public GENESessionManager() {
	}

	/** Starts the sweep that drops expired sessions once a minute. */
	public void initialize() {
		if (sweeper != null) {
			return;
		}
		sweeper = new Timer("GENESessionSweeper", true);
		sweeper.schedule(new TimerTask() {
			public void run() {
				for (Iterator it = new ArrayList(sessions.values()).iterator(); it.hasNext();) {
					GENESession session = (GENESession) it.next();
					if (checkTimeout(session)) {
						removeSession(session);
					}
				}
			}
		}, 60000L, 60000L);
	}

	public Session getSession(Object requestObj, Object responseObj, boolean create) {
		String sessionId = null;
		HttpServletRequest request = null;
		if (requestObj instanceof String) {
			sessionId = (String) requestObj;
		} else if (requestObj instanceof HttpServletRequest) {
			request = (HttpServletRequest) requestObj;
			Object id = request.getAttribute(GENEConstance.GENE_SESSION_ID_LABEL);
			sessionId = id instanceof String && ((String) id).length() > 0 ? (String) id : request.getParameter(sessionIdLabel);
		}
		GENESession session = sessionId == null ? null : (GENESession) sessions.get(sessionId);
		if (session != null && checkTimeout(session)) {
			removeSession(session);
			session = null;
		}
		if (session == null && create) {
			session = new GENESession(newSessionId());
			sessions.put(session.getId(), session);
		}
		if (session != null) {
			session.setLastAccessTime(System.currentTimeMillis());
			if (request != null) {
				request.setAttribute(GENEConstance.ATTR_SESSION, session);
			}
		}
		return session;
	}

	protected boolean checkTimeout(GENESession session) {
		return System.currentTimeMillis() - session.getLastAccessTime() > getSessionTimeOut();
	}

	private static String newSessionId() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	public Map getSessions() {
		return sessions;
	}

	public void removeSession(Session session) {
		if (session != null) {
			sessions.remove(session.getId());
		}
	}

	public void removeSession(String sessionId) {
		Session session = sessionId == null ? null : (Session) sessions.get(sessionId);
		if (session != null) {
			removeSession(session);
		}
	}

	public String encodeURL(HttpServletRequest request, HttpServletResponse response, String url, String method) {
		return appendSessionId(request, url, null);
	}

	public String encodeURL(HttpServletRequest request, Context context, String url, String params) {
		return appendSessionId(request, url, params);
	}

	private String appendSessionId(HttpServletRequest request, String url, String params) {
		StringBuilder sb = new StringBuilder(url);
		Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
		if (sessionTraceType != 0 && session != null) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(sessionIdLabel).append('=').append(session.getId());
		}
		if (params != null && params.length() > 0) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(params);
		}
		return sb.toString();
	}

	public String getAppendPostField(HttpServletRequest request, String formName) {
		Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
		if (sessionTraceType == 0 || session == null) {
			return "";
		}
		return "<input type=\"hidden\" name=\"" + sessionIdLabel + "\" value=\"" + session.getId() + "\">";
	}

	public String getSessionIdLabel() {
		return sessionIdLabel;
	}

	public void setSessionIdLabel(String sessionIdLabel) {
		this.sessionIdLabel = sessionIdLabel;
	}

	public long getSessionTimeOut() {
		return sessionTimeOut;
	}

	public void setSessionTimeOut(long sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}

	public int getSessionTraceType() {
		return sessionTraceType;
	}

	public void setSessionTraceType(int sessionTraceType) {
		this.sessionTraceType = sessionTraceType;
	}
}
