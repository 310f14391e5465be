package com.aldarex.life.base.logon;

/**
 * Resolves cached logon data by session id. A null from either method makes the entry lookup
 * return null.
 */
public interface LifeCacheLogonEntryConfig {

	/**
	 * 
	 * @param sessionId
	 * @return
	 */
	public String getUserId(String sessionId);

	/**
	 * 
	 * @param sessionId
	 * @return
	 */
	public String getServerAddress(String sessionId);

}
