/*
 * Builds a LifeErrorInfo with a code and a display message from the model's exception or from
 * return codes held in the Context. An exception takes precedence. A non-empty errorCode field
 * supplies the code; otherwise the code comes from the exception, chosen by type with fallback
 * codes. Without an exception, the Context's errorCode is used, then hostReturnCode. Messages come
 * from LifeStandard.getErrorInfo, falling back to the exception's or the Context's own text. The
 * code defaults to 0 and the message to empty.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.gene.session.SessionException;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;

import java.util.Map;

public class MVCXmlView extends XMLView {

	/**
	 * Configured per view; when non-empty, it overrides any code carried by the exception. This is
	 * not the local errorcode read from the Context.
	 */
	private String errorCode;
	
	public LifeErrorInfo dealError(Map model) {
		Context context = (Context)model.get(GENEConstance.ATTR_CONTEXT);
		Exception exception = (Exception)model.get(GENEConstance.ATTR_EXCEPTION);
		String  errorcode = "";
		if (context != null) {			
			// Read even when an exception is present, but used only when there is none.
			errorcode = (String)context.get("errorCode");

		}	
		
		String code = "0";
		String showMsg = "";
		LifeErrorInfo lifeErrorInfo = null;
		if (exception != null) {	//如果异常存在			
			if(errorCode != null && !"".equals(errorCode)){
				code = errorCode;
				try{
					lifeErrorInfo = LifeStandard.getErrorInfo(code);	
				}catch(Exception ex){
					lifeErrorInfo=null;
				}
				
				if(lifeErrorInfo != null){
					showMsg = lifeErrorInfo.getShowMsg();
				}else{
					showMsg = "";
				}
				if("".equals(showMsg) ||null==showMsg){
					showMsg=exception.getMessage();
				}
			}else{
				if(exception instanceof SessionException){	
					code = (((GENEException)exception).getErrorCode());
					// For session errors, a null, empty or 20000 code becomes EBLN1000, whereas
					// the generic GENEException branch uses EBLN0000.
					if(code==null || "20000".equals(code) || "".equals(code)){
						code = "EBLN1000";
					}
					// Unlike the lookups wrapped in try, an exception from this lookup leaves
					// dealError.
					lifeErrorInfo = LifeStandard.getErrorInfo(code);
					if(lifeErrorInfo != null){
						showMsg = lifeErrorInfo.getShowMsg();
					}else{
						showMsg = "";
					}
					if("".equals(showMsg) ||null==showMsg){
						showMsg=((GENEException)exception).getShowMessage();
					}
				}else{			
					if(exception instanceof InvalidDataException){
						code = ((InvalidDataException)exception).getErrorCode();
						// For InvalidDataException, the exception's own message is preferred, and
						// the table is consulted only when that message is empty, the reverse of
						// the other branches.
						showMsg = ((InvalidDataException)exception).getMessage();
						if(showMsg == null || "".equals(showMsg)){
							lifeErrorInfo = LifeStandard.getErrorInfo(code);
							if(lifeErrorInfo != null){
								showMsg = lifeErrorInfo.getShowMsg();
							}
						}	
					}else{
						if(exception instanceof GENEException){
							code = ((GENEException)exception).getErrorCode();
							if(code==null || "20000".equals(code) || "".equals(code)){
								code = "EBLN0000";
							}
							try{
								lifeErrorInfo = LifeStandard.getErrorInfo(code);
							}catch(Exception ex){
								lifeErrorInfo=null;
							}
						
							if(lifeErrorInfo != null){
								showMsg = lifeErrorInfo.getShowMsg();
							}else{
								showMsg = "";
							}
							if("".equals(showMsg) ||null==showMsg){
								showMsg=((GENEException)exception).getShowMessage();
							}
						}else{
							code = "EBLN0000";
							lifeErrorInfo = LifeStandard.getErrorInfo("EBLN0000"); 
							if(lifeErrorInfo != null){
								showMsg = lifeErrorInfo.getShowMsg();
							}else{
								showMsg = "";
							}
							if("".equals(showMsg) ||null==showMsg){
								showMsg=exception.getMessage();
							}
						}
					}	
				}
			}
			
		}else{
			if(null != errorcode && !"".equals(errorcode)){	//如果页面返回码存在
				code = errorcode;
				lifeErrorInfo = LifeStandard.getErrorInfo(errorcode);
				if(lifeErrorInfo != null){
					showMsg = lifeErrorInfo.getShowMsg();
				}
				if("".equals(showMsg) ||null==showMsg){
					// context is non-null here, because errorcode is only non-empty when read from
					// it. For example, a code with no table entry returns that code with the
					// Context's errorMessage.
					showMsg=(String)context.get("errorMessage");
				}
			}else
			{		//如果异常和页面返回码都不存在
				// When hostReturnCode is also empty, the defaults, code 0 and an empty message,
				// are returned.
				String hostReturnCode=(String)context.get("hostReturnCode");
				if(null != hostReturnCode && !hostReturnCode.equals(""))
				{
					code = hostReturnCode ;
					showMsg=(String)context.get("hostErrorMessage");
				}
			}
			
		}

		// Several branches can leave showMsg null, e.g. a table entry without a message for an
		// exception without one, so it is set to empty before the result is built.
		if(showMsg==null){
			showMsg="";
		}
		return new LifeErrorInfo(code, null, showMsg, 0, null, null);
	}

}
