/* Stand-in for the GENE framework (com.aldarex.gene). */
package com.aldarex.gene.data;

import com.aldarex.gene.core.GENEException;

public class ObjectNotFoundException extends GENEException {

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
