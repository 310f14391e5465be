/*
 * Stand-in for the GENE framework (com.aldarex.gene): runs one stored procedure call through JDBC
 * ("{call name(in..., out...)}"): inputs from the context fields named by the in parameters, each
 * result set into the rows of its IndexedCollection, the out parameters back into the context.
 */
package com.aldarex.gene.jdbc.procedure;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.sql.SQLParameter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

public class ProcedureOpForOracle {

	/** Returns the first out parameter (the result code), or null when there is none. */
	public String execute(JDBCProcedureDefine procedure, Context context, Connection connection)
			throws GENEJDBCException {
		List in = procedure.getInParams();
		List out = procedure.getOutParams();
		StringBuilder call = new StringBuilder("{call ").append(procedure.getProcedureName()).append('(');
		for (int i = 0; i < in.size() + out.size(); i++) {
			call.append(i == 0 ? "?" : ",?");
		}
		call.append(")}");
		try (CallableStatement statement = connection.prepareCall(call.toString())) {
			for (int i = 0; i < in.size(); i++) {
				statement.setObject(i + 1, context.get(((SQLParameter) in.get(i)).dataName));
			}
			for (int i = 0; i < out.size(); i++) {
				statement.registerOutParameter(in.size() + i + 1, Types.VARCHAR);
			}
			boolean isResultSet = statement.execute();
			for (Iterator it = procedure.getResultSets().iterator(); it.hasNext();) {
				while (!isResultSet && statement.getUpdateCount() != -1) {
					isResultSet = statement.getMoreResults();
				}
				if (!isResultSet) {
					break;
				}
				try (ResultSet resultSet = statement.getResultSet()) {
					fill((ResultSetDefine) it.next(), resultSet, context);
				}
				isResultSet = statement.getMoreResults();
			}
			String result = null;
			for (int i = 0; i < out.size(); i++) {
				String value = statement.getString(in.size() + i + 1);
				context.setDataValue(((SQLParameter) out.get(i)).dataName, value);
				if (i == 0) {
					result = value;
				}
			}
			return result;
		} catch (SQLException | GENEException e) {
			throw new GENEJDBCException("Procedure [" + procedure.getProcedureName() + "] failed: " + e.getMessage(), e);
		}
	}

	/** Each row becomes a copy of the collection's row template with the columns in the defined fields. */
	private void fill(ResultSetDefine define, ResultSet resultSet, Context context) throws SQLException {
		IndexedCollection iColl = (IndexedCollection) context.get(define.getICollName());
		if (!define.getIsAppend()) {
			iColl.removeAll();
		}
		List parameters = define.getParameters();
		while (resultSet.next()) {
			KeyedCollection row = iColl.getDataElement() == null ? new KeyedCollection()
					: (KeyedCollection) iColl.getDataElement().clone();
			for (int j = 0; j < parameters.size(); j++) {
				row.put(((SQLParameter) parameters.get(j)).dataName, resultSet.getString(j + 1));
			}
			iColl.addDataElement(row);
		}
	}
}
