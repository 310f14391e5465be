/*
 * Enforces single logon for a user whose logon data comes from the session-keyed lookup of
 * LifeCacheLogonEntry. initialize wires that lookup and reads three settings into static fields:
 * the on/off switch, this server's address and the sign-off servlet path. checkUserSingleLogon
 * finds who owns a given session and where it lives. It then either asks the owning server over
 * HTTP to sign that session off, or flags the local session to be kicked out. isLogin answers from
 * the database-backed LifeLogonEntry instead, comparing its stored server with this one.
 */
package com.aldarex.life.base.logon;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.services.http.AsynchronousHttpService;

/**
 * LifeCacheLogonManager
 */
public class LifeCacheLogonManager {
	
	/**
	 * SETTING_NAME_ENABLE_CONTROL
	 */
	private static final String SETTING_NAME_ENABLE_CONTROL  = "enableLogonControl";

	/**
	 * SETTING_NAME_SERVER_ADDRESS
	 */
	private static final String SETTING_NAME_SERVER_ADDRESS  = "serverAddress";

	/**
	 * SETTING_NAME_SIGNOFF_SERVLET
	 */
	private static final String SETTING_NAME_SIGNOFF_SERVLET = "signOffServlet";

	/**
	 * TRUE IF single logon control is enable.
	 */
	private static boolean IS_ENABLE_CONTROL = false;

	/**
	 * http://
	 */
	private static final String HTTP_HEAD = "http://";
	
	/**
	 * defined server address
	 */
	private static String SERVER_ADDRESS = "";

	/**
	 * defined signOffServlet
	 */
	private static String SIGNOFF_SERVLET = "";
	
	private LifeCacheLogonManager() {
		
	}
	
	/**
	 * 
	 * @param config
	 * @throws TranFailException
	 */
	public static void initialize(LifeCacheLogonEntryConfig config) throws TranFailException {
		LifeCacheLogonEntry.initialize(config);
		
		String enableLogonControl = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_ENABLE_CONTROL);
		// Boolean.valueOf is true only for the text true in any letter case. A missing or other
		// value leaves control off, and checkUserSingleLogon then does nothing.
		IS_ENABLE_CONTROL = Boolean.valueOf(enableLogonControl).booleanValue();
		SERVER_ADDRESS = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_SERVER_ADDRESS);
		SIGNOFF_SERVLET = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_SIGNOFF_SERVLET);
	}	
	
	/**
	 * checkUserSingleLogon
	 * 
	 * @param oldSessionId
	 * @param sessionManager
	 * @throws TranFailException
	 */
	public static void checkUserSingleLogon(String oldSessionId, SessionManager sessionManager) throws TranFailException {
	
		if (IS_ENABLE_CONTROL) {
			LifeCacheLogonEntry lastLogon = LifeCacheLogonEntry.getCurrentUserLogonEntry(oldSessionId);
			if (lastLogon != null) {
				String userId		  = lastLogon.getUserId();
				String lastSessionId = lastLogon.getSessionId();
				if (lastSessionId != null) {
					// The stored address is compared with this server's own. A different address
					// means the session lives on another server and can only be ended by a request
					// to it.
					if (!SERVER_ADDRESS.equals(lastLogon.getServerAddress())) {
						//send http to sign host server and 
						//let it sign off last session
						String signOffServerUrl = HTTP_HEAD
								+ lastLogon.getServerAddress() + SIGNOFF_SERVLET
								+ "?" + GENEConstance.GENE_SESSION_ID_LABEL + "="
								+ lastLogon.getSessionId();
						AsynchronousHttpService asyncHttpService = new AsynchronousHttpService(
								signOffServerUrl);
						// The request is started and not awaited, so this method returns before
						// the other server acts.
						asyncHttpService.start();
						
					} else {
						// In the local case the session is only flagged, not ended here. If the
						// manager no longer holds it, nothing is done.
						Session lastSession = (Session)sessionManager.getSessions().get(lastLogon.getSessionId());
						if (lastSession != null) {
							lastSession.setAttribute("sessionKickoutFlag", LifeConstants.FIELD_SUCC_FLAG_TRUE);
						}
					}
				}

			} else {
				return;
			}
		}
		
	}	

	/**
	 * isLogin
	 * 
	 * @param sessionContext
	 * @param sessionManager
	 * @throws TranFailException
	 */
	public static boolean isLogin(Context sessionContext, SessionManager sessionManager) throws TranFailException {
		LifeLogonEntry lastLogon = LifeLogonEntry.getCurrentUserLogonEntry(sessionContext);
		if (lastLogon.getSessionId() != null) {
			if(SERVER_ADDRESS.equals(lastLogon.getServerAddress())) {
				Session session = (Session)sessionManager.getSessions().get(lastLogon.getSessionId());
				if (session != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * setServerAddress
	 * @param serverAddress SERVER_ADDRESS
	 */
	public static void setServerAddress(String serverAddress) {
		SERVER_ADDRESS = serverAddress;
	}
	
	/**
	 * getServerAddress 
	 * @return SERVER_ADDRESS
	 */
	public static String getServerAddress() {
		return SERVER_ADDRESS;
		
	}
}
