package com.aldarex.life.exception;

import com.aldarex.gene.core.GENEException;

/**
 * 用户被踢掉的session异常：EBLN1001       
 *
 */
public class SessionKickoutException extends GENEException {

    /**
     * 
     * 错误码
     */
    public static final String errorCode = "EBLN1001";

    /**
     * 
     * 错误信息
     */
    public static final String errorMessage = "session kick out";
    
    /**
     * Creates a new instance of <code>SessionKickoutException</code> without detail message.
     */
    public SessionKickoutException() {
        super(errorCode, errorMessage);
    }

    /**
     * Constructs an instance of <code>SessionKickoutException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public SessionKickoutException(String msg) {
        super(errorCode, msg);
    }
    
    /**
     * 
     * @param msg 错误提示
     * @param cause 错误原因 
     */
    public SessionKickoutException(String msg, Throwable cause) {
    	super(errorCode, msg, cause);
	}


    /**
     * Constructs an instance of <code>SessionKickoutException</code> with the specified cause.
     * 
     * @param cause 错误原因
     */
    public SessionKickoutException(Throwable cause) {
    	super(cause);
	}
}
