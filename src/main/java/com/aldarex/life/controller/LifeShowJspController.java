/*
 * Answers each mapped action by rendering a fixed page with an empty model. The action id stored
 * on the request selects a SimpleRequest, and that request's id is looked up in urlMap to give the
 * JSP URL.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.view.JSPView;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LifeShowJspController extends XMLViewRequestController {
	
	public LifeShowJspController(){
		urlMap.put("authGateWay", "none.jsp");
		urlMap.put("authGateWay2", "/html/wszf/wszf.jsp");
		urlMap.put("authGateWay3", "/onlinePay.jsp");
		urlMap.put("Gateway", "/superBank.htm");
	}
	
	public String GENE_SessionId = "GENE_SID";
	
	/**
	 * Field initializers run before the constructor body, so this map exists when the constructor
	 * fills it; an id missing from it gives setUrl a null URL.
	 */
	private Map<String,String> urlMap = new HashMap<String,String>();
	
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if(openMonitor) accessInfo.newAccess();
		ModelAndView mav = null;

		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest action = (SimpleRequest)simpleRequests.get(actionId);
		// An action id with no registered SimpleRequest fails here instead of falling back to some
		// page.
		if (action == null) 
			throw new GENEException("SimpleRequest for " + actionId +" not found!");
		
		try{
			Map model = new HashMap();
			
			JSPView jspView = new JSPView();
			
			jspView.setUrl(urlMap.get(action.getId()));


			mav=new ModelAndView(model,jspView);

		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return mav;
	}	
}
