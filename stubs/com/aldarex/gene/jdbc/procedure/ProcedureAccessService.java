/* Stand-in for the GENE framework (com.aldarex.gene): runs procedure definitions through the op class set by name. */
package com.aldarex.gene.jdbc.procedure;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.service.GENEService;

import java.sql.Connection;

public class ProcedureAccessService extends GENEService {

	private volatile String opClass = ProcedureOpForOracle.class.getName();

	public void setOpClass(String opClass) {
		this.opClass = opClass;
	}

	/** Runs the procedure on the connection with its inputs from the context; returns the first out parameter. */
	public String executeProcedure(JDBCProcedureDefine procedure, Context context, Connection connection)
			throws GENEJDBCException {
		ProcedureOpForOracle op;
		try {
			op = (ProcedureOpForOracle) Class.forName(opClass).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new GENEJDBCException("Cannot create procedure op " + opClass, e);
		}
		return op.execute(procedure, context, connection);
	}
}
