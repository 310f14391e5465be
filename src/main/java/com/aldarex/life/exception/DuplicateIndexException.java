package com.aldarex.life.exception;

/**
 * 主键或唯一索引冲突异常
 *
 */
public class DuplicateIndexException extends TranFailException {

	private static final long serialVersionUID = 4291383469549463981L;

	private static final String ERROR_CODE = "EBLN5003";
	
	private static final String ERROR_MESSAGE = "主键或唯一索引冲突";

	/**
	 * Default constructor for DuplicateIndexException.
	 */
	public DuplicateIndexException() {
		super(ERROR_CODE, ERROR_MESSAGE);

	}

	/**
	 * Constructor for DuplicateIndexException.
	 * 
	 * @param printMessage
	 */
	public DuplicateIndexException(boolean printMessage) {
		super(ERROR_CODE, ERROR_MESSAGE, printMessage);

	}

	/**
	 * Constructor for DuplicateIndexException.
	 * 
	 * @param cause
	 */
	public DuplicateIndexException(Throwable cause) {
		super(ERROR_CODE, ERROR_MESSAGE, cause);

	}

	/**
	 * Constructor for DuplicateIndexException.
	 * 
	 * @param cause
	 * @param printMessage
	 */
	public DuplicateIndexException(Throwable cause, boolean printMessage) {
		super(ERROR_CODE, ERROR_MESSAGE, cause, printMessage);

	}

}
