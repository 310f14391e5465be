/* Stand-in for the GENE framework (com.aldarex.gene): a step of a flow, created by class name and run by the flow. */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public abstract class GENEAction {

	private String name;

	public GENEAction() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Runs the step on the flow's context; the result chooses the next step. */
	public abstract String execute(Context context) throws GENEException;
}
