/*
 * Guards sign-on with a one-time verification code before the parent controller sets up the
 * session. In product mode, any request that is not the mobile or WeChat sign-in action and
 * carries no Authorization cookie must first pass an age check on the stored code, then a match
 * against the submitted code. Each check removes its session attribute, so one issued code serves
 * one attempt. A failed check throws TranFailException with its own error code. The session
 * timeout is also taken from the context value.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JRBEstablishSessionController extends JRBLifeEstablishSessionController{

	private static final String PARAM_USER_TYPE = "userType";
	private static final String PARAM_CHECK_CODE_NAME="checkCode";
	private static final String PARAM_SESSION_OBJECT_NAME="verifyObj";
	private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";

	/**
	 * Maximum age of the stored code in milliseconds: 120000 ms is two minutes.
	 */
	long verifyObjTimeOut = 120000;

	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String productMode=LifeStandard.getBankSettingsValue("productMode");
		String actionId=(String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		// Clears the app-key attribute before the parent handler runs, so it does not carry over
		// from an earlier request in the same session.
		request.getSession().removeAttribute(TEntity.appKeyFieldname);
		//增加APP登录标识。
		String authorization = "";
		Cookie[] cookies = request.getCookies();
		// If several cookies are named Authorization, the last one wins; an empty value counts as
		// absent and leaves the code check on.
		if(cookies != null && cookies.length>0){
		    for(Cookie c : cookies) {
		        String cookiename = c.getName();
		        if("Authorization".equals(cookiename)){
		            authorization = c.getValue();
		        }
		    }
		}

		//验证码校验
		if("true".equals(productMode) && !actionId.equals("signInForMobile") && !actionId.equals("signInForWeChat") && "".equals(authorization)){

		  // The age check runs before the match, so an expired code reports EBLN5007 even when the
		  // typed code is right.
		  boolean passTimeOut = canPassTimeOut(request);

		  if(!passTimeOut){
			  throw new TranFailException("EBLN5007","验证码超时，请刷新重新输入验证码");
		  }

		  boolean passed = canPass(request);
		  if(!passed){
			  throw new TranFailException("EBLN5006","验证码输入有误，请重新输入验证码");
		  }
		}

		return super.doRequest(request, response);
	}

	/**检查验证码是否在时间范围内
	 */
	private boolean canPassTimeOut(HttpServletRequest request){

		// Outside product mode this returns true without touching the session.
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(productMode)){
			return true;
		}

		HttpSession session = request.getSession();
		// A null time means no code is stored, for example because an earlier check already
		// consumed it, and the check fails.
		Long verifyObjTime = (Long) session.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);

		long currentTime =  System.currentTimeMillis();
		Trace.logError("LifeAction","测试验证码前台上送的客户名称:"+request.getParameter("logonId"));
		Trace.logError("LifeAction","测试验证码前台上送的生成验证码时间:"+verifyObjTime);
		if(verifyObjTime == null){
			return false;
		}
		Trace.logError("LifeAction","测试验证码目前的验证码时间:"+currentTime);
		Trace.logError("LifeAction","测试验证码目前的验证码时间:"+(currentTime-verifyObjTime));
		Trace.logError("LifeAction","测试验证码目前的验证码时间:"+((currentTime-verifyObjTime)>verifyObjTimeOut));

		// The result is true while the code is still fresh: stored at t and checked at t+90000
		// gives 90000 < 120000, true; at t+120000 it gives false.
		boolean timeout = (currentTime-verifyObjTime)<verifyObjTimeOut;
		// Reached only when a time exists, so a second sign-on with the same code fails this check
		// on the null branch.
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

		// Removed before comparing, so a wrong entry also spends the code and a new one must be
		// fetched.
		session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		// The match ignores case: "aB3d" passes against a stored "AB3D"; a missing parameter or
		// stored value fails.
		if(str!=null&&verifyCode!=null&&verifyCode.equalsIgnoreCase(str))
			return true;
		return false;
	}



	@Override
	protected void setSessionTimeout(Session session,Context context){
		// A missing or empty value leaves the session unchanged; a non-numeric string throws
		// NumberFormatException from the Long parse.
		String jstimeout = (String)context.get("session_timeout");
		if(jstimeout != null && jstimeout.length() > 0){
			Long timeout = new Long(jstimeout);
			session.setAttribute("sessionTimeout", timeout);
		}
	}
}
