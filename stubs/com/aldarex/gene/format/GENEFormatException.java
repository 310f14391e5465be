/* Stand-in for the GENE framework (com.aldarex.gene). */
package com.aldarex.gene.format;

import com.aldarex.gene.core.GENEException;

public class GENEFormatException extends GENEException {

	public GENEFormatException(String message) {
		super(message);
	}

	public GENEFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
