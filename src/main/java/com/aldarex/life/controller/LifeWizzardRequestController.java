/*
 * Drives a multi-page wizard. A request without the command parameter starts it afresh, while a
 * request carrying one resumes the stored session and, after its checks, hands over to the parent
 * wizard logic. Both paths first require a live session, and both check the user's privilege on
 * the operation context when one exists.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEWizzardRequestController;
import com.aldarex.gene.web.servlet.view.View;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LifeWizzardRequestController extends GENEWizzardRequestController {

	/**
	 * 通过command参数区分不同请求
	 */
	public static final String PARAM_COMMAND = "command";
	
	/**
	 * 提交命令类型
	 */
	public static final String COMMAND_TYPE_SUBMIT = "submit";
	
	public static final Integer DEFAULT_INDEX = Integer.valueOf(0);

	public ModelAndView doRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
			
		Session session =null;
		String cmd = null;
		
		if((session=doSessionCheck(request,response))==null){
			Trace.logError("LifeSession","Session not exist or timeout");
			throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
		}
		// Only the presence of command matters here; its value is left to the parent class.
		if((cmd = request.getParameter(PARAM_COMMAND))==null){

			
			//取出session中的opContext
			session = initSession(request, response);
			Context context = (Context)session.getAttribute(GENEConstance.ATTR_OPCONTEXT);

			if(context!=null){
				// 权限检查
				LifeAccessCenter.checkUserPrivilege(request, getName(), context);
				// When addDataField throws GENEException the value is set instead, so either way a
				// fresh start sits at page index 0.
				try{
					context.addDataField(CUR_PAGEID,DEFAULT_INDEX);
				}
				catch(GENEException e){
					context.setDataValue(CUR_PAGEID,DEFAULT_INDEX);
				}
			}
			HashMap model = new HashMap();
			model.put(GENEConstance.ATTR_CONTEXT, context);
			// The first input view is the first wizard page; the model carries the context even
			// when it is null.
			View outputView = (View) this.inputViews.get(0);
					
			return new ModelAndView(model, outputView);
		}
		
		//取出session中的opContext
		session = resumeSession(request);
		
		Context context = (Context)session.getAttribute(GENEConstance.ATTR_OPCONTEXT);
		
		if(context!=null){
			// 权限检查
			LifeAccessCenter.checkUserPrivilege(request, getName(), context);
			// 重复提交防止检查 
			LifeAccessCenter.checkSubmitTimestamp(request,context);
		}
			
		return super.doRequest(request, response);
		
	}

}
