package com.aldarex.life.credit;

/**
 * 无数据异常
 */
public class NoDataException extends Exception {
	
	/**
	 * Constructs a <code>NoDataException</code> with no detail  message.
	 */
	public NoDataException() {
		// Checked exception for missing data. With no message, getMessage() returns null.
		super();
	}
	
	/**
	 * Constructs a <code>NoDataException</code> with the
	 * specified detail message.
	 *
	 * @param   s   the detail message.
	 */
	public NoDataException(String s) {
		// s becomes the detail message returned by getMessage().
		super(s);
	}
	
}
