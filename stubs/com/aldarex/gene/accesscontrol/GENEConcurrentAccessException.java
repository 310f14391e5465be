/* Stand-in for the GENE framework (com.aldarex.gene): an access refused because the same one is already running. */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.GENEException;

public class GENEConcurrentAccessException extends GENEException {

	public GENEConcurrentAccessException() {
		super();
	}
}
