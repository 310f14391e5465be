/* Stand-in for the GENE framework (com.aldarex.gene): a stored procedure, its in and out parameters and its result sets. */
package com.aldarex.gene.jdbc.procedure;

import com.aldarex.gene.jdbc.sql.SQLParameter;
import com.aldarex.gene.service.GENEService;

import java.util.ArrayList;
import java.util.List;

public class JDBCProcedureDefine extends GENEService {

	private String procedureName;

	private List inParams = new ArrayList();

	private List outParams = new ArrayList();

	private List resultSets = new ArrayList();

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public List getInParams() {
		return inParams;
	}

	public void addInParam(SQLParameter parameter) {
		inParams.add(parameter);
	}

	/** The first out parameter is the procedure's result code. */
	public List getOutParams() {
		return outParams;
	}

	public void addOutParam(SQLParameter parameter) {
		outParams.add(parameter);
	}

	public List getResultSets() {
		return resultSets;
	}

	public void addResultSet(ResultSetDefine resultSet) {
		resultSets.add(resultSet);
	}
}
