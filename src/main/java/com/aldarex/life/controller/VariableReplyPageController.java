/*
 * Runs the flow for a request and renders whichever JSP the flow names in the context field
 * replyPage, so one controller can end on different pages. It checks the session first. When a
 * context exists, it also checks the submit timestamp through the overridden preActionWork. Unlike
 * the parent, it calls no post hook.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.view.JSPView;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VariableReplyPageController extends LifeRequestController {
	
	private static final String REPLY_PAGE_FIELD = "replyPage";
	
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
		if(openMonitor) accessInfo.newAccess();
		Session session = null;
		Context context = null;
		
		GENEFlowExecuteResult exeResult = null;
		
		// 获得或初始化session
		if((session=doSessionCheck(request,response))==null)
		{
			Trace.logError("LifeSession","Session not exist or timeout");
			throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
		}
		context = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
		if(context!=null) preActionWork(request, context);
		// Only configurations without an input view are served; with one, the method returns null.
		// Example: a flow that sets replyPage to /result.jsp renders /result.jsp, with the flow's
		// resulting context as the model.
		if(this.inputView==null){
			Map model = new HashMap();	
			exeResult = executeGENELogic(context,request,response);
			model.put(GENEConstance.ATTR_CONTEXT, exeResult.context);
			JSPView jspView = new JSPView();
			String replyPage = (String)exeResult.context.getDataValue(REPLY_PAGE_FIELD);
			jspView.setUrl(replyPage);
			return new ModelAndView(model, jspView);
		}
		else
			return null;
	}
	
	protected void preActionWork(HttpServletRequest request,Context context) throws TranFailException
	{
		LifeAccessCenter.checkSubmitTimestamp(request,context);
	}
}
