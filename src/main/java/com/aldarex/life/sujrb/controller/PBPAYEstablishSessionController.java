/*
 * Establishes a server session for a client and records the logged-in user so that later
 * session-bound requests can find them. doRequest records the server address, then for POST
 * requests, or when no view is configured, calls executeTheFlow. That creates the session and its
 * context in initSession and runs the flow on a cloned context chained to it, filled by
 * putElementToContext. From the output context doRequest builds an MVCEntity and stores it under
 * the session id in the session and, when cacheServiceFlag is "true", in sessionData_cache.
 * handleException drops the session and terminates its context before returning an exception view.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.GENESessionRequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.view.View;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.base.logon.LifeCacheLogonManager;
import com.aldarex.life.base.logon.LifeLogonManager;
import com.aldarex.life.base.session.LifeSessionManager;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.controller.LifeClientRequest;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.MVCXmlView;
import com.aldarex.life.mvc.XMLView;
import com.aldarex.life.platform.util.PlatformUtil;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.LRUMap;
import org.apache.commons.lang.StringUtils;

public class PBPAYEstablishSessionController extends
		GENESessionRequestController {

	/**
	 * Static, so shared by all instances: once any request has run initServerAddress, later
	 * requests skip the lookup.
	 */
	private static boolean isServerAddressInitialized = false;
	/**
	 * Context key checked after the entity is stored; the value "isSign" makes doRequest remove
	 * the session again.
	 */
	private static final String isStrengthVerify = "singleSign";

	private String sessionContextName;
	protected String sessionIdFieldName;
	private boolean isSingleLogonCheck;

	/**
	 * Defaults: the session id is written to the session context field named sessionId, and single
	 * logon checking is on.
	 */
	public PBPAYEstablishSessionController() {
		sessionIdFieldName = "sessionId";
		isSingleLogonCheck = true;
	}

	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Runs before the flow so the logon manager already holds this server's address.
		initServerAddress(request);
		if (openMonitor) {
			accessInfo.newAccess();
		}

		String requestMethod = request.getMethod();
		try {
			if (flowDef == null) {
				Map model = new HashMap();
				ModelAndView ViewMod = new ModelAndView(model, getView());
			}

			ModelAndView mod;
			//非POST方法也要执行flow
			// 对于非POST方法的处理
			// 如果view属性为空，则按照原方法执行flow
			// 如果view属性非空，则直接将模型emit to
			if (getView() == null || "POST".equalsIgnoreCase(requestMethod)) {
				mod = executeTheFlow(request, response);
			} else {
				// A non-POST request with a configured view skips the flow and returns an empty
				// model; the checks below then find no context and store nothing.
				Map model = new HashMap();
				mod = new ModelAndView(model, getView());
			}

			// The entity is built only when the model carries a context and no exception; the
			// paths that skip the flow return a model without a context.
			Exception ex = (Exception) mod.getModel().get(
					GENEConstance.ATTR_EXCEPTION);
			Context context = (Context) mod.getModel().get(
					GENEConstance.ATTR_CONTEXT);
			if (ex == null && context != null) {
				// The app key written into the context by putElementToContext and executeTheFlow
				// is the session id; it finds the new session and is the key the entity is stored
				// under.
				String sessionId = (String) context.getDataValue(TEntity.appKeyFieldname);
				com.aldarex.gene.session.Session session = (com.aldarex.gene.session.Session) sessionManager
						.getSessions().get(sessionId);

				String ip = LifeClientRequest.getClientIP(request);
				String bankId4LinkLAN = PlatformUtil.getBankId4LinkLAN(request);
				StringBuffer sb = new StringBuffer();
				sb.append(ip).append(bankId4LinkLAN);
				String clientInfo = sb.toString();
				String bankId = (String) context
						.getDataValue(TEntity.bankIdFieldName);

				String channel = (String) context
						.getDataValue(TEntity.channelFieldname);
				context.getDataValue(TEntity.customerIdFieldname);
				context.getDataValue(TEntity.mobileNo);
				String serverAddress = LifeStandard
						.getSelfDefineSettingsValue("serverAddress");
				// Keyed by sessionId everywhere below, which is the appKey that
				// MultifileDownLoadController later reads back from the session or the cache.
				MVCEntity mvcEntity = new MVCEntity();
				mvcEntity.setBankId(bankId);
				mvcEntity.setSessionId(sessionId);
				mvcEntity.setClientInfo(clientInfo);
				//----------用于登录日志的客户端IP---------//
				mvcEntity.setClientIp(ip);
				mvcEntity.setChannel(channel);
				mvcEntity.setServerAddress(serverAddress);
				mvcEntity.setReqAppFlag(TEntity.REQ_APP_JRB);
				// what the session-bound requests check (XMLViewRequestController): HTTP session, user, role
				mvcEntity.setHttpSessionId(request.getSession().getId());
				mvcEntity.setUserId((String) context.get(TEntity.USER_ID));
				mvcEntity.setRoleId((String) context.get(TEntity.ROLE_ID));
				mvcEntity.setLogonId((String) context.get(TEntity.LOGIN_ID));
				mvcEntity.setUserName((String) context.get(TEntity.USER_NAME));
				mvcEntity.setUserBelongsBranch((String) context.get(TEntity.USER_BELONGS_BRANCH));
				mvcEntity.setUserBranchId((String) context.get(TEntity.USER_BRANCH_ID));
				mvcEntity.setUserPhone((String) context.get(TEntity.USER_PHONE));
				mvcEntity.setRoleType((String) context.get(TEntity.ROLE_TYPE));
				mvcEntity.setSession_orgCode((String) context.get(TEntity.COR_ORECODE));
				mvcEntity.setClassNo((String) context.get(TEntity.CLASSNO));
				mvcEntity.setRegionIds((String) context.get(TEntity.REGIONS_IDS));
				mvcEntity.setBranchName((String) context.get(TEntity.BRANCHNAME));

				String cacheServiceFlag = LifeStandard
						.getSelfDefineSettingsValue("cacheServiceFlag");
				// With the cache enabled the entity goes to the cache and to the session that the
				// session-bound requests check. Otherwise it is stored on the session, which is then
				// passed to cacheSession.
				if ("true".equals(cacheServiceFlag)) {
					Cache sessionCache = LifeStandard
							.getCache("sessionData_cache");
					sessionCache.put(sessionId, mvcEntity);
					session.setAttribute(sessionId, mvcEntity);
				} else {
					session.setAttribute(sessionId, mvcEntity);
					// The business data map is copied to the session only when the flow set the
					// modify flag to exactly "true"; cacheSession then receives the session with
					// both attributes in place.
					if (context
							.containsKey(TEntity.MODIFY_CACHE_OR_SESSION_FALG)) {
						String flag = (String) context
								.getDataValue(TEntity.MODIFY_CACHE_OR_SESSION_FALG);
						if ("true".equals(flag)) {
							Map bsnDataMap = (Map) context
									.getDataValue(TEntity.BSN_DATA_MAP);
							session.setAttribute(TEntity.BSN_DATA_MAP,
									bsnDataMap);
						}
					}
					((LifeSessionManager) sessionManager).cacheSession(session);
				}

				// setSessionTimeout is an empty hook here; a subclass can override it to adjust
				// the session from the flow context.
				this.setSessionTimeout(session, context);
				// A synchronized LRU map that holds at most 10 entries; adding an eleventh key
				// drops the least recently used one.
				Map<String, String> map = Collections
						.synchronizedMap(new LRUMap(10));
				context.put("windowsID_map", map);
				// When the flow marked the singleSign key as "isSign", the session whose id sits
				// in the sessionIdFieldName field is removed right after the entity was stored on
				// it.
				if (context.containsKey(isStrengthVerify)) {
					String flag = (String) context
							.getDataValue(isStrengthVerify);
					if ("isSign".equals(flag)) {
						sessionManager.removeSession((String) context
								.getDataValue(sessionIdFieldName));
					}
				}

			}

			return mod;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Creates the session first, then either picks a view without running a flow or runs the flow
	 * and wraps its context in an XML view. Flow errors are rethrown by type. Input errors carry
	 * the model. Session errors also remove the session. All others become BizLogicException.
	 */
	protected ModelAndView executeTheFlow(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Map model = null;

		Session session = null;
		Context sessionContext = null;
		session = initSession(request, response);
		String sessionId = session.getId();

		if (session != null) {
			sessionContext = (Context) session
					.getAttribute(GENEConstance.ATTR_CONTEXT);
		}

		model = new HashMap();

		// With output views present the choice is "default", then "output", then the first value
		// in the map's iteration order; inputView is used only when there are no output views, and
		// finding nothing raises an exception naming this controller.
		if (flowDef == null) {
			View retView = inputView;
			if (outputViews != null && outputViews.size() > 0) {
				retView = (View) outputViews.get("default");
				if (retView == null)
					retView = (View) outputViews
							.get("output");
				if (retView == null)
					retView = (View) outputViews.values().toArray()[0];
			}
			if (retView == null)
				throw new GENEException(
						"required to execute flow, but no flow defined, and no input/out view defined! "
								+ this.toString());
			return new ModelAndView(model, retView);
		}

		GENEFlowExecuteResult result = this.executeGENELogicBizFlow(request,
				response, sessionId);
		// The app key is taken from the session context field that initSession filled with the
		// session id, so it matches the value putElementToContext wrote.
		if (result.context != null)
			result.context.put(TEntity.appKeyFieldname,
					(String) sessionContext.getDataValue(this.sessionIdFieldName));

		model.put(GENEConstance.ATTR_CONTEXT, result.context);
		Context context = result.context;

		// The flow output for the configured operation goes into the model before error handling,
		// so the model passed with input and business exceptions carries it too.
		if (result.flow != null)
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow
					.getOutput(flowDef.getOpId()));
		if (result.e != null) {
			if (result.e instanceof InvalidInputException) {
				((InvalidInputException) result.e).setModel(model);
				throw result.e;
			} else if (result.e instanceof InvalidSessionException) {
				sessionManager.removeSession(session);
				throw new BizLogicException(model, result.e);
			} else {
				throw new BizLogicException(model, result.e);
			}
		}

		// 返回xml格式视图
		XMLView xmlView = new XMLView();
		return new ModelAndView(model, xmlView);
	}

	/**
	 * Runs one operation of the configured flow and reports the outcome in the result instead of
	 * throwing: flow, context and return value on success, the exception on failure.
	 */
	protected GENEFlowExecuteResult executeGENELogicBizFlow(
			HttpServletRequest request, HttpServletResponse response,
			String sessionId) {
		String bizId = flowDef.getFlowId();
		String opId = flowDef.getOpId();
		GENEFlow flow;
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager mgr = null;
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + bizId + " ...");
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow "
					+ bizId + "  from factory...");
			flow = geneFactory.getGENEFlow(bizId);
			result.flow = flow;
			// The flow's own context is cloned, and each call works on its copy.
			Context ctx = (Context) flow.getContext().clone();
			// chained to the new session's context: the flow's actions read it as their session context
			ctx.chainedTo((Context) ((Session) sessionManager.getSessions().get(sessionId)).getAttribute(GENEConstance.ATTR_CONTEXT));
			// The clone gets bank, data source, ids, channel, login flag and request details
			// before doUpdateModel merges the request data into it.
			result.context = this.putElementToContext(request, ctx, sessionId);
			mgr = (GENETransactionManager) ctx
					.getService(GENEConstance.TRX_SVC_NAME);
			/*
			 * update biz input data first
			 */
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");
			this.doUpdateModel(request, ctx, flow, opId);
			/*
			 * invoke data pre-process
			 */
			this.doPreprocessModelData(request, ctx, flow, opId);
			/*
			 * first push the servlet request into context
			 */
			this.addDataField(ctx, GENEConstance.SERVLET_REQUEST, request);
			/*
			 * execute a biz operation on a given flow
			 */
			String ret = flow.execute(ctx, opId);
			// The transaction is committed only after the flow returned; an exception in any step
			// above rolls it back instead, provided the context offers a transaction service.
			if (mgr != null)
				mgr.commit();
			result.result = ret;
		} catch (Exception ex) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + bizId + "", ex);
			if (mgr != null)
				mgr.rollback();
			result.e = ex;
		}

		return result;
	}

	protected void initServerAddress(HttpServletRequest request)
			throws Exception {

		if (!isServerAddressInitialized) {

			try {
				InetAddress ia=InetAddress.getLocalHost();
				String localip=ia.getHostAddress();
				int port=request.getLocalPort();

				LifeLogonManager.setServerAddress(localip+":"+port);
			} catch (Exception e) {
				Trace
						.logWarning(
								"LifeCore",
								"Initialize runtime server address error, so keeps [settings.xml#LifeSettings.serverAddress]'s init value");
			}

			isServerAddressInitialized = true;
		}
	}

	/**
	 * Requires a session manager and fails the request without one. The context named by
	 * sessionContextName gets the session id in the sessionIdFieldName field; a missing field is
	 * only logged. It is then attached to the session under ATTR_CONTEXT, where executeTheFlow and
	 * executeGENELogicBizFlow read it.
	 */
	protected Session initSession(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (sessionManager == null) {
			String error = "Session manager not set for the GENE component factory! please set it in GENEServletContext.xml";
			Trace.logError("LifeSession", error);
			throw new GENEException(error);
		}

		Session session = sessionManager.getSession(request, response, true);

		Context sessionContext = geneFactory.getContext(null, sessionContextName);

		try {
			// populate session context with id
			sessionContext.setDataValue(sessionIdFieldName, session.getId());
		} catch (Exception e) {
			Trace
					.logWarning("LifeSession",
							"Session controller: Data field ["
									+ sessionIdFieldName
									+ "] not found in session context! ", e);
		}

		session.setAttribute(GENEConstance.ATTR_CONTEXT, sessionContext);
		return session;
	}

	/**
	 * Takes the language from the request parameter and, when that is blank, from the first cookie
	 * named language; any failure is logged and rethrown as TranFailException.
	 */
	private void setLanguage(HttpServletRequest request, Context sessionContext)
			throws TranFailException {
		try {
			if (sessionContext == null) {
				return;
			}
			String language = request.getParameter("language");
			if (StringUtils.isBlank(language)) {
				Cookie[] cookies = request.getCookies();
				for (int i = 0; i < cookies.length; i++) {
					String cookieName = cookies[i].getName();
					if ("language".equals(cookieName)) {
						language = cookies[i].getValue();
						break;
					}
				}
			}
			StringUtils.isBlank(language);
			sessionContext.setDataValue("session_language", LifeClientRequest
					.getClientIP(request));
		} catch (Exception ex) {
			Trace.logError("LifeSession", "用户登录语种获取出错",
					ex);
			throw new TranFailException("用户登录语种获取出错", ex);
		}
	}

	/**
	 * Delegates the single logon check for a session id to LifeCacheLogonManager with this
	 * controller's session manager.
	 */
	protected void singleLogonCheck(String sessionId) throws TranFailException {
		LifeCacheLogonManager.checkUserSingleLogon(sessionId, sessionManager);
	}

	/**
	 * single logon check
	 * 
	 * @param sessionContext
	 * @throws TranFailException
	 * 
	 */
	protected void singleLogonCheck(Context sessionContext)
			throws TranFailException {

		// If the app key cannot be read, the failure is only logged and addUser receives a null
		// session id.
		String sessionId = null;
		try {
			sessionId = (String) sessionContext
					.getDataValue(TEntity.appKeyFieldname);
		} catch (GENEException ex) {
			Trace.logWarning("LifeSession", ex.getMessage(), ex);
		}
		LifeLogonManager.addUser(sessionContext, sessionId, sessionManager);
	}

	/**
	 * Cleans up the request's session before building the error view: it is removed from the
	 * session manager and its context is terminated. Any failure in the cleanup is logged, so the
	 * exception view is still returned with the original exception in its model.
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Exception ex) {

		try {
			GENESession session = (GENESession) request
					.getAttribute(GENEConstance.ATTR_SESSION);
			if (session != null) {
				sessionManager.removeSession(session);
				Context tmpCtx = null;
				if (session != null) {
					tmpCtx = (Context) session
							.getAttribute(GENEConstance.ATTR_CONTEXT);
					if (tmpCtx != null) {
						if (ex instanceof GENEException) {
							String exCode = ((GENEException) ex).getErrorCode();
							String monitorException = LifeStandard
									.getBankSettingsValue("monitorException");
							// The exception code is matched as a substring of the monitorException
							// bank setting, so code E02 matches a setting of E01,E02.
							if (monitorException.indexOf(exCode) >= 0) {
								tmpCtx.getDataValue("session_customerId");
								if (tmpCtx.containsKey("session_userId")) {
									tmpCtx.getDataValue("session_userId");
								}
							}
						}
						tmpCtx.terminate();
					}
				}
			}
		} catch (Exception ee) {
			GENELog
					.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0,
							"Session controller: terminat session context failure! ",
							ee);
		}

		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, ex);
		MVCXmlView xmlView = new MVCXmlView();
		return new ModelAndView(model, xmlView);
	}

	/**
	 * Fills the flow context with request-derived values. The bank id comes from the request; if
	 * its data source lookup fails, the error is printed and dataSourceName stays null. The
	 * session id is stored both as session id and as app key, with the channel set to JRBChannel
	 * and the login flag to isSign_OK.
	 */
	public Context putElementToContext(HttpServletRequest request,
			Context sessionContext, String sessionId) {
		String bankId = null;
		String dataSourceName = null;
		String clientIP = null;
		bankId = PlatformUtil.getBankId(request);
		try {
			dataSourceName = LifePlatManager.getBankDBSource(bankId);
		} catch (TranFailException e) {
			e.printStackTrace();
		}
		clientIP = LifeClientRequest.getClientIP(request);
		sessionContext.put(TEntity.bankIdFieldName, bankId);
		sessionContext.put(TEntity.dataSourceName, dataSourceName);
		sessionContext.put(TEntity.sessionIdFieldName, sessionId);
		sessionContext.put(TEntity.appKeyFieldname, sessionId);
		sessionContext.put(TEntity.channelFieldname,
				TEntity.JRBChannel);

		sessionContext.put(TEntity.IS_LOGIN, TEntity.isSign_OK);

		sessionContext.put(TEntity.CLIENTIP, clientIP);

		String uri = request.getRequestURI();
		String requestMethod = request.getMethod();
		String responseFormat = request
				.getParameter(TEntity.responseFormat);
		sessionContext.put(TEntity.uriFieldname, uri);
		sessionContext.put(TEntity.responseFormat,
				responseFormat);
		sessionContext.put(TEntity.requestMethod, requestMethod);
		return sessionContext;
	}

	protected void setSessionTimeout(com.aldarex.gene.session.Session session,
			Context sessionContext) {
	}

	public String getSessionContextName() {
		return sessionContextName;
	}

	/**
	 * Name of the context that initSession fetches from the factory for each new session.
	 */
	public void setSessionContextName(String sessionName) {
		sessionContextName = sessionName;
	}

	/**
	 * Names the session context field that receives the session id, and from which executeTheFlow
	 * and the singleSign removal read it back.
	 */
	public void setSessionIdFieldName(String idFieldName) {
		sessionIdFieldName = idFieldName;
	}

	public void setIsSingleLogonCheck(boolean isSingleLogonCheck) {
		this.isSingleLogonCheck = isSingleLogonCheck;
	}

}
