/* Stand-in for the GENE framework (com.aldarex.gene): an access that is refused. */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.GENEException;

public class GENEAccessException extends GENEException {

	public GENEAccessException() {
		super();
	}
}
