/* Stand-in for the GENE framework (com.aldarex.gene): a failed database operation. */
package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.GENEException;

public class GENEJDBCException extends GENEException {

	public GENEJDBCException(String message, Throwable cause) {
		super(message, cause);
	}
}
