/*
 * Stand-in for the GENE framework (com.aldarex.gene): the transaction of a flow run, offered by
 * the root context under GENEConstance.TRX_SVC_NAME. A flow run begins it on its thread; from then
 * on ConnectionManager hands out one connection per data source, kept open on release, and the
 * caller of the flow commits or rolls them all back, which ends the transaction.
 */
package com.aldarex.gene.transaction;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GENETransactionManager extends GENEService {

	private static final ThreadLocal CONNECTIONS = new ThreadLocal();

	/** Begins a transaction on this thread unless one is open. */
	public void begin() {
		if (CONNECTIONS.get() == null) {
			CONNECTIONS.set(new LinkedHashMap());
		}
	}

	/** The connections of this thread's transaction by data source, or null outside a transaction. */
	public static Map getConnections() {
		return (Map) CONNECTIONS.get();
	}

	public void commit() throws GENEJDBCException {
		SQLException failure = end(true);
		if (failure != null) {
			throw new GENEJDBCException("Commit failed: " + failure.getMessage(), failure);
		}
	}

	public void rollback() {
		SQLException failure = end(false);
		if (failure != null) {
			GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "Rollback failed", failure);
		}
	}

	/** Commits or rolls back and closes every connection of the thread's transaction; returns the first failure. */
	private SQLException end(boolean commit) {
		Map connections = getConnections();
		CONNECTIONS.remove();
		SQLException failure = null;
		if (connections == null) {
			return null;
		}
		for (Iterator it = connections.values().iterator(); it.hasNext();) {
			Connection connection = (Connection) it.next();
			try {
				try {
					if (commit && failure == null) {
						connection.commit();
					} else {
						connection.rollback();
					}
				} finally {
					connection.close();
				}
			} catch (SQLException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		return failure;
	}
}
