/*
 * Extends GENEException with an error code and a flag that tells logging code whether to print the
 * stack trace. When only an error code is given, it also serves as the message. Every constructor
 * without the boolean leaves the flag at true, and nothing changes it after construction.
 */
package com.aldarex.life.exception;

import com.aldarex.gene.core.GENEException;

/**
 * 交易失败异常：带错误码、提示信息，并标明日志中是否需要打印异常堆栈
 */
public class TranFailException extends GENEException {

	/** 日志中是否打印异常堆栈 */
	private boolean printTraceMessage = true;

	public TranFailException(String errorCode) {
		super(errorCode, errorCode);
	}

	public TranFailException(String errorCode, boolean printTraceMessage) {
		super(errorCode, errorCode);
		this.printTraceMessage = printTraceMessage;
	}

	public TranFailException(String errorCode, String message) {
		super(errorCode, message);
	}

	public TranFailException(String errorCode, String message, boolean printTraceMessage) {
		super(errorCode, message);
		this.printTraceMessage = printTraceMessage;
	}

	public TranFailException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TranFailException(String errorCode, String message, Throwable cause, boolean printTraceMessage) {
		super(errorCode, message, cause);
		this.printTraceMessage = printTraceMessage;
	}

	/**
	 * A null cause makes the message the error code; otherwise the cause's own message is used,
	 * e.g. ("EBLN0000", ioe) carries ioe.getMessage().
	 */
	public TranFailException(String errorCode, Throwable cause) {
		super(errorCode, cause == null ? errorCode : cause.getMessage(), cause);
	}

	public TranFailException(Throwable cause) {
		super(cause);
	}

	public boolean isPrintTraceMessage() {
		return printTraceMessage;
	}
}
