/*
 * Signals a repeated submission, always raised with the fixed code EBLN8000 and no message or
 * cause.
 */
package com.aldarex.life.exception;

/**
 * 重复提交异常
 *
 */
public class DuplicateSubmitException extends TranFailException {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100117093112L;
	
	private static final String ERROR_CODE = "EBLN8000";

	public DuplicateSubmitException() {
		super(ERROR_CODE);
	}
}
