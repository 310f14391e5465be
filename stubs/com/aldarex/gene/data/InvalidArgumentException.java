/* Stand-in for the GENE framework (com.aldarex.gene). */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class InvalidArgumentException extends GENEException {

	public InvalidArgumentException(String message) {
		super(message);
	}
}
