/*
 * Signals insufficient privilege, always with the fixed code EBLN0005 and no message or cause.
 */
package com.aldarex.life.exception;

/**
 * 权限不足异常
 *
 */
public class InvalidPrivilegeException extends TranFailException {
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100117093113L;
	
	private static final String ERROR_CODE = "EBLN0005";

	public InvalidPrivilegeException() {
		super(ERROR_CODE);
	}
}
