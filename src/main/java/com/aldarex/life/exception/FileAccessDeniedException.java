/*
 * Reports a refused file access as a GENEException. The no-argument form uses the fixed message
 * "file access denied", while the other constructors forward message and cause unchanged.
 */
package com.aldarex.life.exception;

import com.aldarex.gene.core.GENEException;

/**
 * 文件访问被拒绝：下载文件不在允许的目录下，或不属于当前会话
 */
public class FileAccessDeniedException extends GENEException {

	public FileAccessDeniedException() {
		super("file access denied");
	}

	public FileAccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileAccessDeniedException(Throwable cause) {
		super(cause);
	}
}
