/*
 * Signals an upload over the size limit, always with code EBLN0000 and nothing else.
 */
package com.aldarex.life.exception;

/**
 * 上传文件大小超出限制异常
 */
public class FileSizeLimitExceededException extends TranFailException {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100220144312L;

	public FileSizeLimitExceededException() {
		super("EBLN0000");
	}

}
