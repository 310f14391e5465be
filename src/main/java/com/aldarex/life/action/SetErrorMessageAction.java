/*
 * Turns the TranFailException stored in the context under "GENEException" into an error code and
 * display message in the context. The message comes from LifeStandard for the session language,
 * falling back to the exception's own show message; when neither exists, the action fails with its
 * own TranFailException.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

public class SetErrorMessageAction extends LifeAction {

	private String errorMessage;
	private String errorCode;
 	public String execute(Context context) throws GENEException {
 		try{
			Context ctx = getSessionCtx(context);
	
			TranFailException te = (TranFailException) context.getDataValue("GENEException");
			LifeErrorInfo ple = null;
			String language = null;
			try{
				language = (String)ctx.getDataValue("session_language");
			}catch(GENEException e){
				// A session language that cannot be read defaults to ZH_CN.
				language = "ZH_CN";
			}
			String errorCode = te.getErrorCode();
			ple = LifeStandard.getErrorInfo(errorCode,language);
			String errMsg = null;
			if(ple == null){
				errMsg = te.getShowMessage();
				if(errMsg == null){
					throw new TranFailException("EBLN0000","错误代码["+errorCode+"]未定义");
				}
			}else
				errMsg = ple.getShowMsg();
	
			// this.errorCode is the configured target field name, while the local errorCode holds
			// the code taken from the exception.
			context.put(this.errorCode,errorCode);
			context.put(errorMessage,errMsg);
	
			return "0";
 		}catch( GENEException naffce ){
 			Trace.logError("LifeAction",naffce.getMessage(),naffce);
 			throw naffce;
		}
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
}
