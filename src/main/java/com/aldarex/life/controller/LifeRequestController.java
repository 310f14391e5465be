/*
 * Handles a framework request by confirming the session, putting the JSP root path on the request,
 * and then either running the configured flow or showing the input view. The input view is shown
 * only for a GET when one is set, with the session's context as its model. Subclasses hook in
 * through preActionWork, which runs before dispatch only when a context exists. They also hook in
 * through pstActionWork, which runs in a finally block with the raised exception (or null), so the
 * post hook runs whether the flow succeeds or fails.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LifeRequestController extends GENERequestController {
	
	public LifeRequestController(){
		super();
	}

	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if(openMonitor) accessInfo.newAccess();
		ModelAndView mav = null;		

		Session session = null;
		String method = request.getMethod();

		// 获取系统基本路径
		String jspRootPath = getJspRootPath();
		request.setAttribute("jspRootPath", jspRootPath);
		// 获得或初始化session
		if((session=doSessionCheck(request,response))==null)
		{
			Trace.logError("LifeSession","Session not exist or timeout");
			throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
		}
		
		Context context = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		
		if(context!=null) context.setDataValue("session_userRemoteAgent", LifeClientRequest.getRequestAgent(request));

		if(context!=null) preActionWork(request, context);
		
		Exception exp	=	null;
		try{
			if("GET".equalsIgnoreCase(method)){
				
				// With no input view a GET runs the flow just as a POST does; with one, the flow
				// is skipped and the view only receives the context.
				if(this.inputView==null)
					mav = executeTheFlow(request, response);
				else {
						
					Map model = new HashMap();
					model.put(GENEConstance.ATTR_CONTEXT, context);
					mav = new ModelAndView(model, this.inputView);
				}
			}
			else
				mav = executeTheFlow(request, response);
		}
		catch(Exception e){
			// Kept so the finally block can hand the failure to pstActionWork, while the rethrow
			// still passes it to the caller.
			exp = e;
			throw e;
		}	
		finally{
			pstActionWork(request, context, exp);
		}
		return mav;
	}
	
	protected void preActionWork(HttpServletRequest request, Context context) throws TranFailException
	{
		
	}
	
	protected void pstActionWork(HttpServletRequest request, Context context, Throwable exp) throws TranFailException
	{
		
	}
	
	protected void pstActionWork(HttpServletRequest request, Context context) throws TranFailException
	{
		pstActionWork(request, context, null);
	}
}
