/* Stand-in for the GENE framework (com.aldarex.gene): the session a request needs is missing or unusable. */
package com.aldarex.gene.session;

public class InvalidSessionException extends SessionException {

	public InvalidSessionException() {
		super();
	}

	public InvalidSessionException(String message) {
		super(message);
	}
}
