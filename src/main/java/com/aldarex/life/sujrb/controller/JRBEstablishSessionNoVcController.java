/*
 * Runs the same sign-on path as the code-checking controller, but never rejects on the code. In
 * product mode, for any action other than mobile sign-in, it calls the age and match checks. Their
 * boolean results do not change the flow, so the only effect is removing the stored code and its
 * time from the session. It then hands the request to the parent controller. There is no
 * Authorization-cookie or WeChat exception here, and the app key is not cleared.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifeStandard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JRBEstablishSessionNoVcController extends JRBLifeEstablishSessionController{

	private static final String PARAM_USER_TYPE = "userType";
	private static final String PARAM_CHECK_CODE_NAME="checkCode";
	private static final String PARAM_SESSION_OBJECT_NAME="verifyObj";
	private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";

	/**
	 * Same two-minute window in milliseconds as the checked controller.
	 */
	long verifyObjTimeOut = 120000;

	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String productMode=LifeStandard.getBankSettingsValue("productMode");
		String actionId=(String) request.getAttribute(GENEConstance.ATTR_ACTIONID);

		// Only the mobile sign-in action skips the two calls here.
		if("true".equals(productMode) && !actionId.equals("signInForMobile")){
		  canPassTimeOut(request);
		  canPass(request);
		}

		return super.doRequest(request, response);
	}

	/**检查验证码是否在时间范围内
	 */
	private boolean canPassTimeOut(HttpServletRequest request){

		String productMode = LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(productMode)){
			return true;
		}

		HttpSession session = request.getSession();
		Long verifyObjTime = (Long) session.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);

		long currentTime =  System.currentTimeMillis();
		if(verifyObjTime == null){
			return false;
		}

		// The comparison is strict: a code stored 119999 ms ago is in time, one stored 120000 ms
		// ago is not.
		boolean timeout = (currentTime-verifyObjTime)<verifyObjTimeOut;
		session.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		return timeout;
	}

	private boolean canPass(HttpServletRequest request){

		String productMode=LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(productMode)){
			return true;
		}

		String verifyCode = request.getParameter(PARAM_CHECK_CODE_NAME);
		HttpSession session = request.getSession();
		String str = (String) session.getAttribute(PARAM_SESSION_OBJECT_NAME);

		// The stored code is removed whether or not the submitted one matches.
		session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		if(str!=null&&verifyCode!=null&&verifyCode.equalsIgnoreCase(str))
			return true;
		return false;
	}

	@Override
	protected void setSessionTimeout(Session session,Context context){
		// The value is parsed as a whole number and stored as the session's sessionTimeout
		// attribute; absent or empty input sets nothing.
		String jstimeout = (String)context.get("session_timeout");
		if(jstimeout != null && jstimeout.length() > 0){
			Long timeout = new Long(jstimeout);
			session.setAttribute("sessionTimeout", timeout);
		}
	}
}
