/*
 * Adds a verification-code check in front of the inherited request handling. In product mode,
 * every action except signInForMobile must arrive within a time window after the code was issued
 * and must match the stored code, ignoring case. Outside product mode, a non-empty code parameter
 * is enough. Both checks remove their session attribute, so each issued code and timestamp can be
 * checked only once. The request then goes on to XMLViewRequestController.doRequest.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class XMLViewWithCheckCodeController extends XMLViewRequestController {

  private final static String PARAM_USER_TYPE = "userType";
  /**
   *    页面中前台传递的验证码的参数名
   */
  private final static String PARAM_CHECK_CODE_NAME = "checkCode";
  private final static String PARAM_SESSION_OBJECT_NAME = "verifyObj";
 //sess 记住是打开验证框的时间  
  private final static String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";
  /**
   * Window of 120000 ms, two minutes, measured from the time stored in the session when the
   * verification box was opened.
   */
  long verifyObjTimeOut = 120000;//验证码有效时间(毫秒)
	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// before action work
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		System.out.println("校验path==" + request.getContextPath());
		// The timeout is checked before the code, so an expired request reports the timeout even
		// when the code is also wrong.
		if("true".equals(productMode)&&!actionId.equals("signInForMobile")){
			boolean canPassTimeOut = canPassTimeOut(request);
			if(!canPassTimeOut){
				throw new TranFailException("EBLN5007","验证码超时，请刷新重新输入验证码");
			}
			boolean canPass = canPass(request);
			if(!canPass){
				throw new TranFailException("EBLN5006","验证码输入有误，请重新输入验证码");
			}
		}else{
			String verifyCode = request.getParameter(PARAM_CHECK_CODE_NAME);
			HttpSession cSession = request.getSession();
			// The stored code is discarded unread, so a code must be fetched again before the next
			// product-mode request.
			cSession.getAttribute(PARAM_SESSION_OBJECT_NAME);
			cSession.removeAttribute(PARAM_SESSION_OBJECT_NAME);
			if ( "".equals(verifyCode) || verifyCode == null ) {
				throw new TranFailException("EBLN5006","请重新输入验证码");
			}
		}
		ModelAndView mv = super.doRequest(request, response);
		
		// after action work
		return mv;
	}
	
	private boolean canPassTimeOut(HttpServletRequest request){
        String productMode = LifeStandard.getBankSettingsValue("productMode");
        if(!"true".equals(productMode)){
            return true;
        }

        HttpSession cSession = request.getSession();
       //sess 记住是打开验证框的时间
        Long session_verifyObjTime = (Long) cSession.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
        long currentTime = System.currentTimeMillis();
		if(session_verifyObjTime==null)
			return false;

        // True means still valid: issued at t, a request at t+90000 gives 90000 < 120000 and
        // passes, while t+130000 fails.
        boolean isTimeout = (currentTime - session_verifyObjTime)<verifyObjTimeOut;
        //验证后或者超时，直接移除验证的时间
        cSession.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);         
        return isTimeout;
    }
	
	private boolean canPass(HttpServletRequest request) {
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(productMode)){
			return true;
		}
		String verifyCode = request.getParameter(PARAM_CHECK_CODE_NAME);
		HttpSession cSession = request.getSession();
		String verifyStr = (String) cSession.getAttribute(PARAM_SESSION_OBJECT_NAME);
		cSession.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		// The stored code is removed before the comparison, so a wrong guess also uses it up; a
		// missing stored code or parameter fails.
		if( verifyStr!=null && verifyCode!=null && verifyCode.equalsIgnoreCase(verifyStr)){
			return true;
		}else{
			return false;
		}
	 	
	}
	
	/**
	 * 动态设置session超时时间
	 * 
	 * @param session 要设置超时时间的session
	 * @param sessionContext 含有session_timeout配置的session上下文
	 */
	protected void setSessionTimeout(Session session,Context sessionContext){
		// The value must be a decimal string; for example "1800" is stored as 1800L under
		// "sessionTimeout", and non-numeric text throws NumberFormatException.
		String userTimeout=(String)sessionContext.get("session_timeout");
		if(userTimeout!=null && userTimeout.length()>0){
			Long timeout=new Long(userTimeout);
			session.setAttribute("sessionTimeout",timeout);
		}		
	}
}
