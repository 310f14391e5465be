/* Stand-in for the GENE framework (com.aldarex.gene): no connection could be had from a data source. */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEException;

public class GetConnectionFailedException extends GENEException {

	public GetConnectionFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
