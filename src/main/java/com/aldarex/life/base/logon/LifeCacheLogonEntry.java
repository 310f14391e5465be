/*
 * Builds a logon record for a session id by asking a lookup, set once through initialize, for that
 * session's user id and server address. The lookup sits in a static field shared by every caller,
 * so initialize must run before getCurrentUserLogonEntry. Without it, that call dereferences a
 * null field. The returned entry only holds the three values.
 */
package com.aldarex.life.base.logon;

import com.aldarex.life.exception.TranFailException;

/**
 * Logon entry resolved from a cached session id.
 */
public class LifeCacheLogonEntry {
	
	/**
	 * userId
	 */
	private String userId;

	/**
	 * sessionId
	 */
	private String sessionId;

	/**
	 * serverAddress IP + port
	 */
	private String serverAddress;

	/**
	 * Shared lookup used by every call to getCurrentUserLogonEntry; each initialize call replaces
	 * it.
	 */
	private static LifeCacheLogonEntryConfig CONFIG;

	public LifeCacheLogonEntry(String userId, String sessionId,
			String serverAddress) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.serverAddress = serverAddress;
	}
	
	public static void initialize(LifeCacheLogonEntryConfig config) {
		CONFIG = config;
	}

	/**
	 * 
	 * @param sessionId
	 * @return the entry, or null if the user or server is unknown
	 * @throws TranFailException
	 */
	public static LifeCacheLogonEntry getCurrentUserLogonEntry(String sessionId)
			throws TranFailException {
		
		String userId = CONFIG.getUserId(sessionId);
		String lastSessionId = sessionId;
		String lastLogonServer = CONFIG.getServerAddress(sessionId);

		// Both lookups must succeed. A missing user or server gives null rather than a partial
		// entry, so callers read null as no known prior logon.
		if (userId == null || lastLogonServer == null) {
			return null;
		} else {
			return new LifeCacheLogonEntry(userId , lastSessionId, lastLogonServer);
		}

	}

	public String getUserId() {
		return userId;
	}

	public String getServerAddress() {
		return serverAddress;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		StringBuffer retValue = new StringBuffer();
		retValue.append("LifeLogonEntry").append(" ( ")
				.append(super.toString())
				.append("    userId = ").append(this.userId)
				.append("    sessionId = ").append(this.sessionId)
				.append("    serverAddress = ").append(this.serverAddress)
				.append("     )");
		return retValue.toString();
	}
}
