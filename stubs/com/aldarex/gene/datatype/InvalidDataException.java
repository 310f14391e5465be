/* Stand-in for the GENE framework (com.aldarex.gene): a posted value its data type refuses. */
package com.aldarex.gene.datatype;

import com.aldarex.gene.core.GENEException;

public class InvalidDataException extends GENEException {

	public InvalidDataException(String message) {
		super(message);
	}
}
