/*
 * Stand-in for the GENE framework (com.aldarex.gene): a flow failed; carries the model for the
 * error view, and the error code and text of the cause.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.GENEException;

import java.util.Map;

public class BizLogicException extends GENEException {

	private Map model;

	public BizLogicException(Map model, Throwable e) {
		super(e == null ? null : e.getMessage(), e);
		this.model = model;
		if (e instanceof GENEException) {
			setErrorCode(((GENEException) e).getErrorCode());
			setShowMessage(((GENEException) e).getShowMessage());
		}
	}

	public Map getModel() {
		return model;
	}

	public Throwable getException() {
		return getCause();
	}
}
