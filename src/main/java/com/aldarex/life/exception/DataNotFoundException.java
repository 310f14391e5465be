/*
 * Signals that requested data does not exist, as a TranFailException that carries either the fixed
 * code EBLN5001 with a wrapped cause or a code and message supplied by the caller.
 */
package com.aldarex.life.exception;

/*******************************************************************************
 * <p>
 * 功能描述：数据不存在异常类
 * </p>
 ******************************************************************************/

public class DataNotFoundException extends TranFailException {

    /**
     * 
     * Serial version ID
     */
    private static final long serialVersionUID = 20100714135712L;

    private static final String ERROR_CODE = "EBLN5001";

    public DataNotFoundException(Exception cause) {
        super(ERROR_CODE, cause);
    }
    
   public DataNotFoundException(String errorCode, String errorMessage){
    	super( errorCode, errorMessage);
    }
}
