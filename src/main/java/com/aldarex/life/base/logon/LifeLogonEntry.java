/*
 * Persists one logon row per user in a database: the user's last session id, the server that
 * session lives on, and a time stamp. All SQL text, and the mapping from a request context to a
 * user id, come from the config set by initialize, which must run first. getUserLogonEntry reads a
 * row into an entry, addToDB inserts one, update rewrites the row for the same user, and
 * cleanTable runs the clean statement with a cutoff time. Each of these borrows a connection and
 * releases it in a finally block, and the writes commit before release.
 */
package com.aldarex.life.base.logon;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Logon entry of a user, stored in the database.
 */
public class LifeLogonEntry {
	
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
	 * Static config shared by all entries; every query and write takes its SQL from here.
	 */
	private static LifeLogonEntryConfig CONFIG;
	
	public LifeLogonEntry(String userId, String sessionId, String serverAddress) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.serverAddress = serverAddress;
	}
	
	public static void initialize(LifeLogonEntryConfig config) {
		CONFIG = config;
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	public static LifeLogonEntry getCurrentUserLogonEntry(Context context)
			throws TranFailException {
		return getUserLogonEntry(CONFIG.getUserId(context));
	}

	/**
	 * 
	 * @param guid
	 * @return
	 * @throws TranFailException
	 */
	public static LifeLogonEntry getUserLogonEntry(String guid) throws TranFailException {

		String userId = guid;
		String lastSessionID = null;
		String lastLogonServer = null;

		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection();
			List para = new ArrayList();
			para.add(userId);
			List result = LifeDBAccess.querySingleResult(conn,
					CONFIG.getSelectSQL(), para, 2);
			// Only a result of exactly two values is used, read as session id then server address.
			// Any other size leaves both null. The entry is therefore always non-null with the
			// user id set, and a null session id means no prior logon.
			if (2 == result.size()) {
				lastSessionID = (String) result.get(0);
				lastLogonServer = (String) result.get(1);
			}

		} catch (TranFailException ex) {
			Trace.logError("LifeSession", ex.getShowMessage(), ex);
			throw ex;
		} finally {
			// The null check covers a failure inside getConnection, when there is nothing to
			// release.
			if (conn != null) {
				LifeDBAccess.releaseConnection(conn);
			}
		}
		return new LifeLogonEntry(userId, lastSessionID, lastLogonServer);

	}

	/**
	 * 
	 * @throws TranFailException
	 */
	public void addToDB() throws TranFailException {
		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection();
			List para = new ArrayList();
			// The parameter order user, session, time, server must match the placeholders of the
			// insert SQL from the config.
			para.add(this.userId);
			para.add(this.sessionId);
			para.add(LifeStandard.getServerTime("yyyyMMddHHmmss"));
			para.add(this.serverAddress);
			LifeDBAccess.executeSQLUpdate(conn, CONFIG.getInsertSQL(), para);
			// Committed before the finally block releases the connection, so the row is kept.
			conn.commit();
		} catch (SQLException se) {
			Trace.logError("LifeJDBC", se.getMessage(), se);
			throw new TranFailException(se);
		} catch (TranFailException ex) {
			Trace.logError("LifeSession", ex.getShowMessage(), ex);
			throw ex;
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/**
	 * 
	 * @throws TranFailException
	 */
	public void update() throws TranFailException {
		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection();
			List para = new ArrayList();
			// Here the user id comes last, after session, server and time, so the update SQL's
			// placeholders must follow that order.
			para.add(this.sessionId);
			para.add(this.serverAddress);
			para.add(LifeStandard.getServerTime("yyyyMMddHHmmss"));
			para.add(this.userId);

			LifeDBAccess.executeSQLUpdate(conn, CONFIG.getUpdateSQL(), para);
			conn.commit();
		} catch (SQLException se) {
			Trace.logError("LifeJDBC", se.getMessage(), se);
			throw new TranFailException(se);
		} catch (TranFailException ex) {
			Trace.logError("LifeSession", ex.getShowMessage(), ex);
			throw ex;
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/**
	 * Runs the clean SQL with the time 24 hours ago as parameter.
	 * 
	 * @throws TranFailException
	 */
	public static void cleanTable() throws TranFailException {
		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection();

			List para = new ArrayList();
			// The cutoff is now minus 24 hours; for example, a call at 12:00 passes 12:00 of the
			// previous day.
			para.add(getDifferentTime(-24));

			LifeDBAccess.executeSQLUpdate(conn, CONFIG.getCleanSQL(), para);
			conn.commit();
		} catch (SQLException se) {
			Trace.logError("LifeJDBC", se.getMessage(), se);
			throw new TranFailException(se);
		} catch (TranFailException ex) {
			Trace.logError("LifeSession", ex.getShowMessage(), ex);
			throw ex;
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/**
	 * Current time shifted by the given hours, as yyyyMMddHHmmss.
	 * 
	 * @param hour
	 * @return
	 */
	private static String getDifferentTime(int hour) {
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		// Adding a negative count moves the time back; Calendar rolls the day, month and year as
		// needed.
		cal.add(Calendar.HOUR, hour);
		// The fixed-width yyyyMMddHHmmss form sorts as text in time order, and it uses the same
		// pattern as the stamps written by addToDB and update.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(cal.getTime());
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
				.append(super.toString()).append("    userId = ")
				.append(this.userId).append("    sessionId = ")
				.append(this.sessionId).append("    serverAddress = ")
				.append(this.serverAddress).append("     )");
		return retValue.toString();
	}
}
