/* Stand-in for the GENE framework (com.aldarex.gene): a statement parameter, bound to a context field by name. */
package com.aldarex.gene.jdbc.sql;

public class SQLParameter {

	public String dataName;

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
}
