/* Stand-in for the GENE framework (com.aldarex.gene): the flow and operation a controller runs. */
package com.aldarex.gene.web.servlet.mvc;

public class GENEFlowInvoker {

	private String flowId;

	private String opId;

	public GENEFlowInvoker(String flowId, String opId) {
		this.flowId = flowId;
		this.opId = opId;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getOpId() {
		return opId;
	}
}
