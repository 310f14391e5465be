/* Stand-in for the GENE framework (com.aldarex.gene): the kind of transaction an action asks for. */
package com.aldarex.gene.transaction;

public class GENETransactionDef {

	private final int type;

	public GENETransactionDef(int type) {
		this.type = type;
	}
}
