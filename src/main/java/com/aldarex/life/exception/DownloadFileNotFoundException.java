/*
 * Signals a missing download file, always with error code EBLN0000 and no message or cause.
 */
package com.aldarex.life.exception;

/**
 * 下载文件不存在异常
 */
public class DownloadFileNotFoundException extends TranFailException{
	
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 20100220144312L;
	
	public DownloadFileNotFoundException(){
		super("EBLN0000");
	}
}
