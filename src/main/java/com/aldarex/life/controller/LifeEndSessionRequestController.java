/*
 * Ends the user's session once the logout flow has run. doRequest runs the flow through the parent
 * controller, and its finally block hands any failure to LifeActionLoggerFactory to decide on
 * action logging. Only when the flow completes does it call endRequest with the elapsed
 * milliseconds. If the flow throws, the exception is rethrown before endRequest, so the session is
 * left in place. endRequest finds the session, removes it from the manager, unchains its context
 * and clears its attributes, then terminates the flow context taken from the model.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.life.base.Trace;
import com.aldarex.life.log.LifeActionLoggerFactory;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登出交易
 * 
 */
public class LifeEndSessionRequestController extends GENERequestController
{
	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		long beginTimeStamp = System.currentTimeMillis();
		// Stays null when the flow succeeds, so the logger check in the finally block sees a null
		// exception for a normal logout.
		Exception actionEx = null;
		ModelAndView mv;
		try
		{
			mv = super.doRequest(request, response);
		}
		catch(Exception e)
		{
			actionEx = e;
			// Rethrowing here skips endRequest, so a failed logout flow leaves the session
			// registered.
			throw e;
		}
		finally
		{
			Session session = (Session)request.getAttribute(GENEConstance.ATTR_SESSION);
			if(session != null)
			{
				Context sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
				// 检查交易日志是否需要记录
				LifeActionLoggerFactory.checkActionLogger(flowDef, sessionContext, actionEx);
			}
		}
		endRequest(mv, request, System.currentTimeMillis() - beginTimeStamp);
		return mv;
	}

	/**
	 * 由于后续没有交易了，所以，直接销毁session和context
	 */
	public void endRequest(ModelAndView mv, HttpServletRequest request, long timeUsed)
	{
		if(openMonitor)
			accessInfo.endAccess(timeUsed);
		// The false argument asks only for an existing session, never a new one; the request
		// parameter lookup below is the fallback.
		Session session = sessionManager.getSession(request, null, false);
		if(session == null)
		{
			String sessionId = request.getParameter(GENEConstance.GENE_SESSION_ID_LABEL);
			if(sessionId == null)
				return;
			session = (Session)sessionManager.getSessions().get(sessionId);
		}
		if(session == null)
			return;
		sessionManager.removeSession(session);
		Context sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
		if(sessionContext != null)
			sessionContext.unChain();
		Enumeration attrNames = session.getAttributeNames();
		while(attrNames.hasMoreElements())
		{
			String attrName = (String)attrNames.nextElement();
			session.removeAttribute(attrName);
		}
		if(mv == null || mv.getModel() == null)
			return;
		try
		{
			Context context = (Context)mv.getModel().get(GENEConstance.ATTR_CONTEXT);
			// The session context was already unchained above, so only a separate flow context is
			// terminated here.
			if(context == null || context == sessionContext)
				return;
			context.terminate();
		}
		catch(Exception e)
		{
			// A failure is only logged, so the model and view built by doRequest are still
			// returned.
			Trace.logError("LifeSession", "Failed to end request of " + toString(), e);
		}
	}	
	
}
