/*
 * Enforces single logon per user using the database rows of LifeLogonEntry. initialize sets the
 * entry config and reads the on/off switch. It clears old rows when control is on, then reads this
 * server's address and the sign-off servlet path. addUser is called with a new session. It ends
 * the user's previous session, either remotely over HTTP or locally with a kickout flag, then
 * records the new session with this server's address. The two isLogin methods report whether the
 * user's recorded session lives on this server and is still held by the session manager.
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
 * LifeLogonManager
 */
public class LifeLogonManager {
	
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
	
	private LifeLogonManager() {
		
	}
	
	/**
	 * 
	 * @param config
	 * @throws TranFailException
	 */
	public static void initialize(LifeLogonEntryConfig config) throws TranFailException {
		LifeLogonEntry.initialize(config);
		
		String enableLogonControl = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_ENABLE_CONTROL);
		IS_ENABLE_CONTROL         = Boolean.valueOf(enableLogonControl).booleanValue();
		
		// Cleanup runs only when control is on, and before the address settings are read. If it
		// throws, SERVER_ADDRESS and SIGNOFF_SERVLET keep their previous values.
		if (IS_ENABLE_CONTROL) {
			LifeLogonEntry.cleanTable();		
		}
		
		SERVER_ADDRESS = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_SERVER_ADDRESS);
		SIGNOFF_SERVLET = LifeStandard.getSelfDefineSettingsValue(SETTING_NAME_SIGNOFF_SERVLET);
	}	
	
	/**
	 * addUser
	 * 
	 * @param conext
	 * @param newSessionId
	 * @param sessionManager
	 * @throws TranFailException
	 */
	public static void addUser(Context conext, String newSessionId, SessionManager sessionManager) throws TranFailException {
	
		if (IS_ENABLE_CONTROL) {
			LifeLogonEntry lastLogon = LifeLogonEntry.getCurrentUserLogonEntry(conext);
			String userId		  = lastLogon.getUserId();
			String lastSessionId = lastLogon.getSessionId();
			// A null session id means no row was found for the user, so the else branch inserts
			// one; otherwise the existing row is rewritten.
			if (lastSessionId != null) {
				if (!SERVER_ADDRESS.equals(lastLogon.getServerAddress())) {
					//send http to sign host server and 
					//let it sign off last session
					String signOffServerUrl = HTTP_HEAD
							+ lastLogon.getServerAddress() + SIGNOFF_SERVLET
							+ "?" + GENEConstance.GENE_SESSION_ID_LABEL + "="
							+ lastLogon.getSessionId();
					AsynchronousHttpService asyncHttpService = new AsynchronousHttpService(
							signOffServerUrl);
					// The sign-off request is started and not awaited, so the new session is
					// recorded without knowing whether the old one ended.
					asyncHttpService.start();
					
				} else {
					Session lastSession = (Session)sessionManager.getSessions().get(lastLogon.getSessionId());
					if (lastSession != null) {
						// Any failure to flag the old session is ignored, so the new logon is
						// still recorded.
						try {
							lastSession.setAttribute("sessionKickoutFlag", LifeConstants.FIELD_SUCC_FLAG_TRUE);
						} catch (Exception ex) {
						}
					}
				}
				
				//backup the new session
			    lastLogon = new LifeLogonEntry(userId, newSessionId, SERVER_ADDRESS);
				// The new entry keeps the user id and carries the new session and this server's
				// address, replacing the old row's values.
				lastLogon.update();

			} else {
				lastLogon = new LifeLogonEntry(userId, newSessionId, SERVER_ADDRESS);
				lastLogon.addToDB();
			}
		}
		
	}	

	/**
	 * isLogin
	 * 
	 * @param bankID
	 * @param userId
	 * @param sessionManager
	 * @throws TranFailException
	 */
	public static boolean isLogin(String bankID, String userId, SessionManager sessionManager) throws TranFailException {
		// Returns true only when a session id is recorded, the recorded server equals this one,
		// and the session manager still holds that session. A row pointing at another server
		// counts as not logged in here.
		LifeLogonEntry lastLogon = LifeLogonEntry.getUserLogonEntry(userId);
		if (lastLogon.getSessionId() != null) {
			if (SERVER_ADDRESS.equals(lastLogon.getServerAddress())) {
				Session session = (Session) sessionManager.getSessions().get(lastLogon.getSessionId());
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
	 * isLogin
	 * 
	 * @param sessionContext
	 * @param sessionManager
	 * @throws TranFailException
	 */
	public static boolean isLogin(Context sessionContext, SessionManager sessionManager) throws TranFailException {
		// Same test as the user-id form, with the user resolved from the session context through
		// the config.
		LifeLogonEntry lastLogon = LifeLogonEntry.getCurrentUserLogonEntry(sessionContext);
		if (lastLogon.getSessionId() != null) {
			if (SERVER_ADDRESS.equals(lastLogon.getServerAddress())) {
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
		// Overrides the address read by initialize; later comparisons and new rows use this value.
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
