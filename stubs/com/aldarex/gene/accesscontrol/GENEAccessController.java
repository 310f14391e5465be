/* Stand-in for the GENE framework (com.aldarex.gene): base of the configured access controllers. */
package com.aldarex.gene.accesscontrol;

public abstract class GENEAccessController implements AccessController {

	public GENEAccessController() {
	}

	/** Nothing to end by default. */
	public void endAccess(Object accessInfo, long beginTimeStamp) {
	}
}
