/* Stand-in for the GENE framework (com.aldarex.gene), which is not published: the checked base exception. */
package com.aldarex.gene.core;

public class GENEException extends Exception {

	private String errorCode;

	private String showMessage;

	public GENEException() {
		super();
	}

	public GENEException(String message) {
		super(message);
	}

	public GENEException(Throwable cause) {
		super(cause);
	}

	public GENEException(String message, Throwable cause) {
		super(message, cause);
	}

	public GENEException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public GENEException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/** The text shown to the user: the one set, else the message. */
	public String getShowMessage() {
		return showMessage != null ? showMessage : getMessage();
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}
}
