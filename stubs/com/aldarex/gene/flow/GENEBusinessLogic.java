/* Stand-in for the GENE framework (com.aldarex.gene): a flow whose operations name the request fields they take in. */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

import org.w3c.dom.Element;

public class GENEBusinessLogic extends GENEFlow {

	public GENEBusinessLogic(String id, Context context, Element flow) throws GENEException {
		super(id, context, flow);
	}

	/** The input fields of the operation, or null when it names none. */
	public Object getInput(String opId) {
		return input(opId);
	}
}
