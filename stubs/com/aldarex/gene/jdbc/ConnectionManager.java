/*
 * Stand-in for the GENE framework (com.aldarex.gene): takes connections from the data sources and
 * gives them back. Inside a flow's transaction (GENETransactionManager) a data source gives the
 * same connection to every caller on the thread, and releasing it leaves it open for the commit.
 */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.transaction.GENETransactionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

public class ConnectionManager {

	public static Connection getConnection(DataSource dataSource) throws GetConnectionFailedException {
		Map transaction = GENETransactionManager.getConnections();
		Connection connection = transaction == null ? null : (Connection) transaction.get(dataSource);
		try {
			if (connection == null || connection.isClosed()) {
				connection = dataSource.getConnection();
				if (transaction != null) {
					transaction.put(dataSource, connection);
				}
			}
		} catch (SQLException e) {
			throw new GetConnectionFailedException("Cannot get a connection: " + e.getMessage(), e);
		}
		return connection;
	}

	public static void releaseConnection(DataSource dataSource, Connection connection) throws GENEJDBCException {
		Map transaction = GENETransactionManager.getConnections();
		if (transaction != null && transaction.get(dataSource) == connection) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			throw new GENEJDBCException("Cannot release a connection: " + e.getMessage(), e);
		}
	}
}
