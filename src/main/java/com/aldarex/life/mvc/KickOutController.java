/*
 * Handles a kickout action: if the request names an existing session through the GENE_SessionId
 * parameter, that session is flagged with sessionKickoutFlag but not removed. The reply is always
 * the no-cache text "kickout success!", whether or not a session matched.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifeConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.utils.StringUtils;

public class KickOutController extends XMLViewRequestController
{
	// the sign-off URL of LifeLogonManager names the session by this label
	public String GENE_SessionId = GENEConstance.GENE_SESSION_ID_LABEL;
	
	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if(openMonitor) accessInfo.newAccess();
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest  simpleRequest = 
			(SimpleRequest)simpleRequests.get(actionId);
		if (simpleRequest == null) {
			throw new GENEException("SimpleRequest for " + actionId + " not found!");
		}
		try
		{
			String sessionId;
			Session session;
			
			// The session map is consulted only when the parameter is present and non-empty.
			if (!StringUtils.isEmpty(sessionId = request.getParameter(GENE_SessionId))&&
				((session = (Session) sessionManager.getSessions().get(sessionId))!=null))
			{
				session.setAttribute(
						"sessionKickoutFlag", 
						LifeConstants.FIELD_SUCC_FLAG_TRUE);
			}
			
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setContentType("text/html");
			
			response.getWriter().write("kickout success!");
			
			return null;
		}
		catch (Exception ex)
		{
			// Errors are printed and rethrown unchanged.
			ex.printStackTrace();
			
			throw ex;
		}
	}
	
}
