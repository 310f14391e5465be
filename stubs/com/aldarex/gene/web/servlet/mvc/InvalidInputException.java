/* Stand-in for the GENE framework (com.aldarex.gene): request data that does not fit the context; carries the model and
   the framework's error code 20000, which XMLView shows as EBLN0000. */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEException;

import java.util.Map;

public class InvalidInputException extends GENEException {

	private Map model;

	public InvalidInputException() {
		super("20000", "Invalid input data");
	}

	public Map getModel() {
		return model;
	}

	public void setModel(Map model) {
		this.model = model;
	}
}
