/* Stand-in for the GENE framework (com.aldarex.gene): where a procedure's result set goes: the rows of an IndexedCollection. */
package com.aldarex.gene.jdbc.procedure;

import com.aldarex.gene.jdbc.sql.SQLParameter;

import java.util.ArrayList;
import java.util.List;

public class ResultSetDefine {

	private String iCollName;

	private boolean isAppend;

	private List parameters = new ArrayList();

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	/** True: rows are added to those present; false: the collection is emptied first. */
	public boolean getIsAppend() {
		return isAppend;
	}

	public void setIsAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	/** The row fields, column by column. */
	public List getParameters() {
		return parameters;
	}

	public void addParameter(SQLParameter parameter) {
		parameters.add(parameter);
	}
}
