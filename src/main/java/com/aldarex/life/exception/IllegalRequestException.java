/*
 * Signals an illegal request; the caller supplies the code and message, plus the flag passed on
 * for printing additional messages.
 */
package com.aldarex.life.exception;

/**
 * 提交非法请求异常
 *
 */
public class IllegalRequestException extends TranFailException {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100220144312L;

	public IllegalRequestException(String errCode, String errMsg,
			boolean printAdditionalMsg) {
		super(errCode, errMsg, printAdditionalMsg);
	}
}
