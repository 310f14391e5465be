/* Stand-in for the GENE framework (com.aldarex.gene). */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class DuplicatedDataNameException extends GENEException {

	public DuplicatedDataNameException(String message) {
		super(message);
	}
}
