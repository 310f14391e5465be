/* Stand-in for the GENE framework (com.aldarex.gene): no session, or an expired one. */
package com.aldarex.gene.session;

import com.aldarex.gene.core.GENEException;

public class SessionException extends GENEException {

	public SessionException() {
		super();
	}

	public SessionException(String message) {
		super(message);
	}
}
