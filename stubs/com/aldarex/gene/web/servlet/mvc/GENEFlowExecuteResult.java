/* Stand-in for the GENE framework (com.aldarex.gene): what running a flow gave: its context, result, or failure. */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEFlow;

public class GENEFlowExecuteResult {

	public Context context;

	public Exception e;

	public GENEFlow flow;

	public String result;
}
