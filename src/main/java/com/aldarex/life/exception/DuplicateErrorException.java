/*
 * Signals a duplicate error, always raised with the fixed code EBLN8001 and no message or cause.
 */
package com.aldarex.life.exception;

/**
 * 重复错误异常
 */
public class DuplicateErrorException extends TranFailException {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 3320758463133950581L;
	
	private static final String ERROR_CODE = "EBLN8001";

	public DuplicateErrorException() {
		super(ERROR_CODE);
	}

}
