package com.aldarex.life.credit;

/**
 * 非字符串异常
 * 
 */
public class NotStringException extends Exception {

	/**
	 * Constructs a <code>NotStringException</code> with no detail  message.
	 */
	public NotStringException() {
		// Checked exception for a value that is not a string. Callers must catch or declare it.
		super();
	}
	
	/**
	 * Constructs a <code>NotStringException</code> with the
	 * specified detail message.
	 *
	 * @param   s   the detail message.
	 */
	public NotStringException(String s) {
		// s becomes the detail message returned by getMessage().
		super(s);
	}
}
