/*
 * Signals a failed access to an HTTP address, wrapping the underlying exception as the cause under
 * the fixed code EBLN0015, with no way for callers to choose another code.
 */
package com.aldarex.life.exception;

/*******************************************************************************
 * <p>
 * 功能描述：http地址访问异常处理类
 * </p>
 ******************************************************************************/

public class HttpCommunicationException extends TranFailException {

	/**
	 * Serial versionID
	 */
	private static final long serialVersionUID = 20100710135712L;

	private static final String ERROR_CODE = "EBLN0015";

	public HttpCommunicationException(Exception cause) {
		super(ERROR_CODE, cause);
	}
}
