/*
 * Reports whether the caller still has a session by writing the plain text true or false to the
 * response and returning null instead of a view.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TIPSCommonRequestController extends GENERequestController {

	private static Map sessions = new HashMap();
	private static int counter = 1;

	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if(openMonitor) accessInfo.newAccess();

		String ret = "false";
		
		Session session = null;
		// With no session manager configured, the answer is always false.
		if(sessionManager!=null)
			session =sessionManager.getSession(request, response, false);
		
		if(session!=null)
			ret="true";
		
		
		response.getWriter().write(ret);
		
		return null;
	}
}
