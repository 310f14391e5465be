/*
 * Marks a session as kicked out, then lets the parent controller handle the request. The session
 * comes from the session manager, or else from the session map keyed by the GENE session id
 * parameter. The flag is set in the context data and as a session attribute, and any exception
 * while setting it is ignored.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.life.base.LifeConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>Description: LifeEndSessionOfKickoutRequestController</p>
 * <p>用户在进行被踢出操作的时候，触发当前的方法</p>　
 */
public class LifeEndSessionOfKickoutRequestController extends
		GENERequestController {

	/* (non-Javadoc)
	 * @see com.aldarex.gene.web.servlet.mvc.GENERequestController#doRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Session session = null;
		Context context = null;
		if ((session = sessionManager.getSession(request, null, false)) == null) {
			String sessionId = request.getParameter(GENEConstance.GENE_SESSION_ID_LABEL);
			if(sessionId != null) {
				session = (Session)sessionManager.getSessions().get(sessionId);
			}
		}
		
		// With no session to mark, the request goes straight to the parent handler.
		if (session == null) {
			return super.doRequest(request, response);
		}
		
		context = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		// An existing field is updated, otherwise one is added. A null context throws here, so the
		// session attribute below is then not set either.
		try {
			if (context.containsKey("sessionKickoutFlag")){
				context.setDataValue("sessionKickoutFlag", LifeConstants.FIELD_SUCC_FLAG_TRUE);
			} else {
				context.addDataField("sessionKickoutFlag", LifeConstants.FIELD_SUCC_FLAG_TRUE);
			}
			// XMLViewRequestController reads the flag from the session's attributes
			session.setAttribute("sessionKickoutFlag", LifeConstants.FIELD_SUCC_FLAG_TRUE);
		} catch (Exception e) {
		}
		
		return super.doRequest(request, response);
	}
}
