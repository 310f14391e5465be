/*
 * Opens a new user session and runs the logon flow against its freshly built session context. A
 * request that is not a POST, on a controller with a view, just gets that page in an empty model.
 * Otherwise executeTheFlow calls initSession to get or create the session and store a new context
 * under the session id field. It then runs the flow and wraps the result in an XMLView model.
 * doRequest looks the session up again by the id in the flow's context, and adds a window map and
 * the optional timeout hook. handleException removes the session and terminates its context, then
 * returns an MVCXmlView that carries the exception.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.GENESessionRequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.view.View;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.base.logon.LifeLogonManager;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.MVCXmlView;
import com.aldarex.life.mvc.XMLView;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.LRUMap;
import org.apache.commons.lang.StringUtils;

public class LifeEstablishSessionController extends GENESessionRequestController
{	
	// 负责创建session的Controller的sessionContext和sessionId
	private String sessionContextName;
	/**
	 * Name of the data field holding the session id in both the session context and the flow
	 * context; doRequest relies on the flow leaving the id under this name.
	 */
	protected String sessionIdFieldName = "sessionId";
	
	// 在单点登录功能下添加单点登录验证功能
	private boolean isSingleLogonCheck = true;
	/**
	 * Static, so one flag covers every instance; the server address is worked out on the first
	 * request to any of them.
	 */
	private static boolean isServerAddressInitialized = false;
	/**
	 * Key looked up in the flow context; when its value is "isSign", the session just set up is
	 * removed again.
	 */
	private static String isStrengthVerify = "singleSign";
	
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// 首次访问需要初始化服务器地址 
		initServerAddress(request);
		// 更新访问总次数
		if(openMonitor)
			accessInfo.newAccess();
		String method = request.getMethod();
		try
		{		
			ModelAndView mv = null;
			if(flowDef == null)
			{
				Map model = new HashMap();
				new ModelAndView(model,getView());
			}
			// A GET (or any non-POST) with a configured view just shows that page and runs no
			// flow; a POST always runs the flow.
			if(getView() != null && !"POST".equalsIgnoreCase(method))
			{
				//取得Forword，直接转发至登录界面
				// 显示登录页面
				Map model = new HashMap();
				mv = new ModelAndView(model,getView());
			}
			else
			{
				mv = executeTheFlow(request, response);
			}
			Map model = mv.getModel();
			Context context = (Context)model.get(GENEConstance.ATTR_CONTEXT);
			// a page shown without a flow has no context and no session to set up
			if(context == null) return mv;
			String sessionId = (String)context.getDataValue(sessionIdFieldName);
			
			// The session manager's map is keyed by session id, so this finds the session that
			// initSession created.
			Session userSession = (Session)sessionManager.getSessions().get(sessionId);
			
			Context sessionContext = (Context) userSession.getAttribute(GENEConstance.ATTR_CONTEXT);
			
			setSessionTimeout(userSession, context);
			// Each new session context gets its own synchronized LRU map capped at 10 entries, so
			// adding an 11th window entry evicts the least recently used one.
			sessionContext.put("windowsID_map", Collections.synchronizedMap(new LRUMap(10)));
			if(context.containsKey(isStrengthVerify))
			{
				String value = (String)context.getDataValue(isStrengthVerify);
				if("isSign".equals(value))
				{
					// The id is read back from the session context, where initSession stored it,
					// rather than from the flow context.
					sessionId = (String)sessionContext.getDataValue(sessionIdFieldName);
					sessionManager.removeSession(sessionId);
				}
			}
			if(isSingleLogonCheck)
			{
			}
			return mv;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	protected ModelAndView executeTheFlow(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// 创建/获取Session,并初始化Session数据
		Session session = null;
		Context sessionContext = null;
		if((session = initSession(request, response)) != null)
			sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
		Map model = new HashMap();
		if(flowDef == null)
		{
			View retView = inputView;
			// View order is "default", then "output", then whichever value outputViews lists
			// first, with inputView used only if outputViews is empty.
			if(outputViews != null && outputViews.size() > 0		)
			{
				retView = (View)outputViews.get("default");
				if(retView == null)
					retView = (View)outputViews.get("output");
				if(retView == null)
					retView = (View)outputViews.values().toArray()[0];
			}
			if(retView == null)
				throw new GENEException("required to execute flow, but no flow defined, and no input/out view defined! " + toString());
			return new ModelAndView(model, retView);
		}
		GENEFlowExecuteResult result = executeGENELogic(sessionContext, request, response);
		// 交易处理完毕，将上下文置于ModelAndView上		
		if(result.context != null)
			result.context.put(TEntity.appKeyFieldname, (String)sessionContext.getDataValue(sessionIdFieldName));
		model.put(GENEConstance.ATTR_CONTEXT, result.context);
		Context context = result.context;		
		// 交易处理完毕，将Flow的输出置于ModelAndView上，以便刷输出
		if(result.flow != null)
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow.getOutput(flowDef.getOpId()));

		// 如果发生异常，则处理异常
		if(result.e != null)
		{
			// Input errors keep the model on the exception, so the forwarded page can show the
			// submitted data again.
			if(result.e instanceof InvalidInputException)
			{
				// 如果输入校验出错，只是将异常抛出，由forward页面程序再次处理
				InvalidInputException iie = (InvalidInputException)result.e;
				iie.setModel(model);
				throw result.e;
			}
			
			// A session error removes the session that was just created, so a failed logon leaves
			// no live session behind.
			if(result.e instanceof InvalidSessionException)
			{
				// 登录出错，终止该进行交易处理的错误会话
				sessionManager.removeSession(session);
			}
	
			throw new BizLogicException(model, result.e);
		}
		
		// Only a flow with no error reaches this point and is rendered as XML.
		XMLView view = new XMLView();
		return new ModelAndView(model, view);
	}
	
	/**
	 * 初始化服务器地址, 获取服务器地址,生成"IP:端口"形式的地址
	 */
	protected void initServerAddress(HttpServletRequest request) throws Exception
	{
		if(!isServerAddressInitialized)
		{
			try
			{
				InetAddress ia = InetAddress.getLocalHost();
				String strAddress = ia.getHostAddress() + ":"+ request.getLocalPort();
				LifeLogonManager.setServerAddress(strAddress);
			}
			catch(Exception e)
			{
				Trace.logWarning("LifeCore", "Initialize runtime server address error, so keeps [settings.xml#LifeSettings.serverAddress]'s init value");
			}
			// Set even when the lookup failed, so it is not retried and the configured address
			// stays in use.
			isServerAddressInitialized = true;
		}
	}

	/**
	 * 在这个方法里，应该连接Session对应的数据来源
	 */
	protected Session initSession(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if(sessionManager == null)
		{
			Trace.logError("LifeSession", "Session manager not set for the GENE component factory! please set it in GENEServletContext.xml");
			throw new GENEException("Session manager not set for the GENE component factory! please set it in GENEServletContext.xml");
		}
		// The true argument creates a session when none exists, so later code can use it without a
		// null check.
		Session session = sessionManager.getSession(request, response, true); 
		// 初始化Session
		Context sessionContext = geneFactory.getContext(null, sessionContextName);
		// 设置session id，该ID将随着每次页面请求
		String sessionId = session.getId();
		try
		{
			// A session context without this field only logs a warning; the session id is then
			// missing from the context.
			sessionContext.setDataValue(sessionIdFieldName, sessionId);
		}
		catch(Exception e)
		{
			// 没有相应的数据域，警告
			Trace.logWarning("LifeSession", "Session controller: Data field [" + sessionIdFieldName + "] not found in session context! ", e);
		}		
		// 会话所属的HTTP会话和登录IP，供每次请求的访问检查（LifeAccessCenter）比对
		if(sessionContext.containsKey(LifeConstants.HTTP_SESSIONID))
			sessionContext.setDataValue(LifeConstants.HTTP_SESSIONID, request.getSession().getId());
		if(sessionContext.containsKey(LifeConstants.FIELD_USER_IP))
			sessionContext.setDataValue(LifeConstants.FIELD_USER_IP, LifeClientRequest.getClientIP(request));
		// Later requests read the context from this attribute, so it must be set before the
		// session is used.
		session.setAttribute(GENEConstance.ATTR_CONTEXT, sessionContext);
		return session;
	}
	
	private void setLanguage(HttpServletRequest request, Context sessionContext) throws TranFailException
	{
		if(sessionContext == null)
			return;
		try
		{
			// 获取语种
			String language = request.getParameter("language");
			// The request parameter wins; the "language" cookie is read only when the parameter is
			// blank.
			if(StringUtils.isBlank(language))
			{
				Cookie cookies[] = request.getCookies();
				for(int i = 0; i < cookies.length; i++)
				{
					String cookieName = cookies[i].getName();
					if("language".equals(cookieName))
					{
						language = cookies[i].getValue();
						break;
					}
				}
			}
			StringUtils.isBlank(language);
			// 获取登录IP
			String ip = LifeClientRequest.getClientIP(request);
			sessionContext.setDataValue("session_language", ip);
		}
		catch(Exception ex)
		{
			Trace.logError("LifeSession", "用户登录语种获取出错", ex);
			throw new TranFailException("用户登录语种获取出错", ex);
		}
	}

	/**
	 * If the session id can't be read, only a warning is logged, and the user is still registered
	 * with LifeLogonManager under a null id.
	 */
	protected void singleLogonCheck(Context sessionContext) throws TranFailException
	{
		if(sessionContext == null)
			return;
		String sessionId = null;
		try
		{
			sessionId = (String) sessionContext.getDataValue(sessionIdFieldName);
		}
		catch(GENEException ex)
		{
			Trace.logWarning("LifeSession", ex.getMessage(), ex);
		}
		LifeLogonManager.addUser(sessionContext, sessionId, sessionManager);
	}
	/**
	 * Every exception ends the session: it is removed from the manager and its context terminated,
	 * and cleanup failures are only logged. The caller always gets an MVCXmlView with the
	 * exception in the model.
	 */
	public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e)
	{
		// 关闭session和context
		try
		{
			GENESession session = (GENESession)request.getAttribute(GENEConstance.ATTR_SESSION);
			if(session != null)
			{
				sessionManager.removeSession(session);
				Context tmpCtx = null;
				if(session != null && (tmpCtx = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT)) != null)
				{
					if(e instanceof GENEException)
					{
						// 获取错误码
						String errorCode = ((GENEException)e).getErrorCode();
						// The setting is one string and the error code is matched with indexOf, so
						// a code found anywhere in it counts as monitored.
						String exceptions = LifeStandard.getBankSettingsValue("monitorException");
						// 需要监控的错误
						if(exceptions.indexOf(errorCode) >= 0)
						{
							tmpCtx.getDataValue("session_customerId");
							if(tmpCtx.containsKey("session_userId"))
								tmpCtx.getDataValue("session_userId");
						}
					}
					// Terminated for every exception type, not just the monitored codes.
					tmpCtx.terminate();
				}
			}
		}
		catch(Exception ee)
		{
			GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "Session controller: terminat session context failure! ", ee);
		}
		
		// 调用类本身的异常入处理
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		MVCXmlView view = new MVCXmlView();
		return new ModelAndView(model, view);
	}

	/**
	 * 该方法供子类覆盖，以便设置session超时时间
	 */
	protected void setSessionTimeout(Session session, Context sessionContext)
	{
	}

	public String getSessionContextName()
	{
		return sessionContextName;
	}

	public void setSessionContextName(String sessionContextName)
	{
		this.sessionContextName = sessionContextName;
	}

	public void setSessionIdFieldName(String sessionIdFieldName)
	{
		this.sessionIdFieldName = sessionIdFieldName;
	}

	public void setIsSingleLogonCheck(boolean isSingleLogonCheck)
	{
		this.isSingleLogonCheck = isSingleLogonCheck;
	}
}
