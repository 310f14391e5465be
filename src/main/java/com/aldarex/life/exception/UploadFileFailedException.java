/*
 * Signals a failed upload with the caller's message under code EBLN0000, the same code used by the
 * download and file-size exceptions.
 */
package com.aldarex.life.exception;

/**
 * 上传文件失败异常
 */
public class UploadFileFailedException extends TranFailException {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100221110912L;

	public UploadFileFailedException(String errorMessage) {
		super("EBLN0000", errorMessage);
	}
	
}
