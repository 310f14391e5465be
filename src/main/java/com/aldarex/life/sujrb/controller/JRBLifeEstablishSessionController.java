/*
 * Sets up a logged-on session for a request and records who the user is. The user comes from an
 * "Authorization" JWT cookie or from the configured flow. doRequest reads and verifies the token
 * and passes the user through request attributes. It then runs the flow through executeTheFlow,
 * which creates the session context in initSession. executeGENELogicBizFlow clones the flow's
 * context, chains it to that session context and fills in request metadata through
 * putElementToContext. After a successful run, doRequest copies the user fields from the flow
 * context into an MVCEntity on the session, may issue a fresh token cookie, and registers the user
 * for single-logon checks. Failures raised by executeTheFlow end in handleException, which removes
 * the recorded session and renders the exception with an MVCXmlView.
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
import com.aldarex.life.controller.LifeClientRequest;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.MVCXmlView;
import com.aldarex.life.mvc.XMLView;
import com.aldarex.life.platform.util.PlatformUtil;
import com.aldarex.life.sujrb.util.JsonUtils;
import com.aldarex.life.sujrb.util.JwtUtil;
import com.aldarex.life.sujrb.util.Payload;
import com.aldarex.life.sujrb.util.UserInfo;
import com.aldarex.life.util.PropertiesFile;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.LRUMap;
import org.apache.commons.lang.StringUtils;

public class JRBLifeEstablishSessionController extends
		GENESessionRequestController {

	/**
	 * is server address initialized, default to false
	 */
	private static boolean isServerAddressInitialized = false;
	/**
	 * Context key read after the flow: when its value is "isSign", the single-logon registration
	 * is skipped and the session named by sessionIdFieldName is removed from the session manager.
	 */
	private static final String isStrengthVerify = "singleSign";

	/**
	 * name of context configed in GENEFactory
	 */
	private String sessionContextName;

	/**
	 * field name of sessionId
	 */
	protected String sessionIdFieldName = "sessionId";

	/**
	 * is need check single logon when creating session?
	 * <p>
	 * set to default 'true'
	 */
	private boolean isSingleLogonCheck = true;

	/**
	 * The order matters. Token handling must run before the flow, because executeGENELogicBizFlow
	 * copies the logonId, roleType and pwdFlag request attributes into the flow context. Session
	 * post-processing runs only when the model carries a context and no exception.
	 */
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// singleton delayed initialization
		initServerAddress(request);

		// openMonitor and accessInfo come from the superclass; each request counts as one access
		// when monitoring is on.
		if (openMonitor) {
			// increase input access
			accessInfo.newAccess();
		}

		String method = request.getMethod();

		// load the login key pair for the configured mode
		Properties sourceProperties = PropertiesFile
				.getProperties("/properties/GQInfo.properties");
		
		// The mode value prefixes both key names, so mode X reads "X.loginPrivateKey" and
		// "X.loginPublicKey". If mode is missing, string concatenation yields the prefix "null".
		String mode = sourceProperties.getProperty("mode");
		
		String ifsPrivateKey = sourceProperties.getProperty(mode+".loginPrivateKey");
		String loginPublicKey = sourceProperties.getProperty(mode+".loginPublicKey");

		try {
			//begin 从cookie里面获取UserInfo对象
			// 1.得到cookies
			Cookie[] cookies = request.getCookies();
			// 2.遍历cookies，查找Authorization
			String Authorization = "";
			// The loop does not break, so if several cookies are named "Authorization" the last
			// one wins.
			if (cookies != null && cookies.length > 0) {
				for (Cookie c : cookies) {
					String name = c.getName();
					// 找到和登录相关的token
					if ("Authorization".equals(name)) {
						Authorization = c.getValue();
					}
				}
			}
			// 3.如果存在token，则解析token
			if (Authorization != null && !"".equals(Authorization)) {
				// 4.如果解析成功，得到用户信息
				Payload<UserInfo> userBean;
				// 判断token有没有过期
				try {
					// Verifies the token with the public key. The attributes are set only when the
					// request has no non-empty logonId parameter, so an explicit logonId parameter
					// leaves them unset.
					userBean = JwtUtil.getInfoFromToken(Authorization,loginPublicKey,
							UserInfo.class);
					if ("".equals(request.getParameter("logonId")) || request.getParameter("logonId") == null) {
						// 设置用户
						request.setAttribute("logonId", userBean.getUserInfo().getLoginName());
						request.setAttribute("roleType", userBean.getUserInfo().getUserType());
						request.setAttribute("pwdFlag", "1");
					}
				} catch (ExpiredJwtException e) {
					// 设置用户
					Calendar nowTime = Calendar.getInstance();
					nowTime.add(Calendar.MINUTE, 30);// 加30分钟  
					Date expireDate = nowTime.getTime();
					
					// The claims of an expired token are still available from the exception. The
					// user is rebuilt from the "user" claim and a replacement token is signed with
					// the private key.
					Claims body = e.getClaims();// 获取token中得到有效负载
					Payload<UserInfo> user = new Payload<UserInfo>();
					user.setId(body.getId());
					user.setUserInfo(JsonUtils.toBean(body.get("user").toString(), UserInfo.class));
					user.setExpiration(expireDate);
					
					if ("".equals(request.getParameter("logonId")) || request.getParameter("logonId") == null) {
						// 设置用户
						request.setAttribute("logonId", user.getUserInfo().getLoginName());
						request.setAttribute("roleType", user.getUserInfo().getUserType());
						request.setAttribute("pwdFlag", "1");
					}
					
					// 生成新的token
					String newToken = JwtUtil.generateToken(
							JsonUtils.toBean(body.get("user").toString(),
									UserInfo.class), ifsPrivateKey,
							30);
					// No max age is set, so the servlet default applies and the browser keeps the
					// cookie only for its session.
					Cookie cook = new Cookie("Authorization", newToken);
					cook.setPath("/");// path设为根路径，保证同一域名下的cookie共享
					response.addCookie(cook);
				} catch (Exception e) {
					throw e;
				}

			}

			if (this.flowDef == null) {// no flow
				// the view built here is not used
				Map model = new HashMap();
				new ModelAndView(model, this.getView());
			}

			ModelAndView modelAndView = null;
			// Any non-POST request on a controller with a configured view only renders that view.
			// Its model has no context, so the post-processing below is skipped. POST requests, or
			// controllers without a view, run the flow.
			if (this.getView() != null && !"POST".equalsIgnoreCase(method)) {
				// do no execute the flow
				Map model = new HashMap();
				modelAndView = new ModelAndView(model, this.getView());
			} else {
				// execute the flow
				modelAndView = executeTheFlow(request, response);
			}

			// executeTheFlow throws rather than storing ATTR_EXCEPTION, so this check mainly
			// separates flow results from the view-only branch.
			Exception e = (Exception)modelAndView.getModel().get(
					GENEConstance.ATTR_EXCEPTION);
			if (e == null && modelAndView.getModel().get(
					GENEConstance.ATTR_CONTEXT) != null) {
				// not error but normal execution
				// set userInfo>>>>>>>>>>>>>>>>>>>>

				Context context = (Context) modelAndView.getModel().get(
						GENEConstance.ATTR_CONTEXT);
				// This id was written under appKeyFieldname by executeTheFlow from the session
				// context's sessionIdFieldName. It keys the session lookup, the MVCEntity
				// attribute and the cache entry.
				String sessionId = (String) context
						.getDataValue(TEntity.appKeyFieldname);

				Session session = (Session) this.sessionManager.getSessions()
						.get(sessionId);

				String logonId = (String) context.getDataValue(
						TEntity.LOGIN_ID);

				String userName = (String) context.getDataValue(
						TEntity.USER_NAME);

				String userBelongsBranch = (String) context.getDataValue(
						TEntity.USER_BELONGS_BRANCH);
				String userBranchId = (String) context
						.getDataValue(TEntity.USER_BRANCH_ID);
				String branchName = (String) context
						.getDataValue(TEntity.BRANCHNAME);
				String userPhone = (String) context.getDataValue(
						TEntity.USER_PHONE);
				//角色ID
				String roleId = (String) context.getDataValue(TEntity.ROLE_ID);
				String roleType = (String) context.getDataValue(
						TEntity.ROLE_TYPE);

				String userId = (String) context.getDataValue(
						TEntity.USER_ID);

				String session_orgCode = (String) context
						.getDataValue(TEntity.COR_ORECODE);

				String classNo = (String) context
						.getDataValue(TEntity.CLASSNO);

				// 区县信息ＩＤ

				String regionIds = (String) context
						.getDataValue(TEntity.REGIONS_IDS);
				//金融机构名称
				String financName = (String) context
						.getDataValue("financeName");
				System.out
						.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<TEntity.REGIONS_IDS=======================>"
								+ regionIds);
				// 会话中的用户信息
				MVCEntity mvcEntity = new MVCEntity();
				// The MVCEntity is a snapshot of the flow's user fields. It is stored on the
				// session under the sessionId itself as the attribute name.
				mvcEntity.setSessionId(sessionId);
				mvcEntity.setHttpSessionId(request.getSession().getId());
				mvcEntity.setLogonId(logonId);

				mvcEntity.setUserName(userName);
				mvcEntity.setUserBelongsBranch(userBelongsBranch);
				mvcEntity.setUserBranchId(userBranchId);
				mvcEntity.setUserPhone(userPhone);
				mvcEntity.setRoleId(roleId);
				mvcEntity.setRoleType(roleType);
				mvcEntity.setUserId(userId);
				mvcEntity.setSession_orgCode(session_orgCode);
				mvcEntity.setClassNo(classNo);
				mvcEntity.setRegionIds(regionIds);
				mvcEntity.setBranchName(branchName);
				session.setAttribute(sessionId, mvcEntity);
				// with the cache enabled, the controllers that read the user from sessionData_cache find it there
				if ("true".equals(LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag"))) {
					LifeStandard.getCache("sessionData_cache").put(sessionId, mvcEntity);
				}
				// A new token is issued only when no logonId attribute was set earlier. That
				// happens when there was no token cookie, or when the request carried its own
				// logonId parameter.
				if (StringUtils.isEmpty((String) request
						.getAttribute("logonId"))) {
					UserInfo userInfo = new UserInfo();
					// The token identity depends on roleType. For "03" both id and loginName are
					// userId and userName is branchName. For "02" id is userBranchId; for any
					// other type it is userId. Both of those use userAlias and financeName. If the
					// context returns null for userAlias, toString throws a NullPointerException.
					if("03".equals(roleType)){
						userInfo.setId(userId);
						userInfo.setLoginName(userId);
						userInfo.setUserName(branchName);
					} else if("02".equals(roleType)) {
						userInfo.setId(userBranchId);
						userInfo.setLoginName(context.getDataValue("userAlias").toString());
						userInfo.setUserName(financName);
					} else {
						userInfo.setId(userId);
						userInfo.setLoginName(context.getDataValue("userAlias").toString());
						userInfo.setUserName(financName);
					}
					// The token's roleType carries roleId, while userType carries roleType.
					userInfo.setRoleType(roleId);
					userInfo.setUserType(roleType);
					// Signs with the private key of the selected mode, passing 30 as the lifetime
					// argument.
					String token = JwtUtil
							.generateToken(userInfo, ifsPrivateKey, 30);
					Cookie cook = new Cookie("Authorization", token);
					cook.setPath("/");// path设为根路径，保证同一域名下的cookie共享
					response.addCookie(cook);
				}

				System.out.println(mvcEntity.toString()
						+ "-================+++++++++++++++++++++++++++++++++++++++++++++_===================");

				System.out.println(session.toString()
						+ "-================+++++++++++++++++++++++++++++++++++++++++++++_===================");

				/**
				 * 返回ModelAndView之前，判断是否有返回BSN_DATA_MAP
				 */
				if (context.containsKey(TEntity.MODIFY_CACHE_OR_SESSION_FALG)) {
					String flag = (String) context
							.getDataValue(TEntity.MODIFY_CACHE_OR_SESSION_FALG);
					if ("true".equals(flag)) {
						Map bsnDataMap = (Map) context.getDataValue(TEntity.BSN_DATA_MAP);
						session.setAttribute(TEntity.BSN_DATA_MAP, bsnDataMap);
					}
				}

				// to set session time out
				setSessionTimeout(session, context);

				// LRUMap(10) keeps at most 10 entries and drops the least recently used one when
				// an eleventh key is added. The synchronized wrapper serializes access to it.
				Map<String, String> map = Collections
						.synchronizedMap(new LRUMap(10));
				context.put("windowsID_map", map);

				// Single-logon registration runs only when isSingleLogonCheck is true and the flow
				// did not set singleSign to "isSign".
				boolean verifyflag = true;
				if (context.containsKey(isStrengthVerify)) {
					String signFlag = (String) context
							.getDataValue(isStrengthVerify);
					if ("isSign".equals(signFlag)) {
						verifyflag = false;
						sessionManager.removeSession((String)context.getDataValue(sessionIdFieldName));
					}
				}

				// check user single logon
				if (isSingleLogonCheck && verifyflag)
					singleLogonCheck(context);
			}

			return modelAndView;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Every call gets a session from initSession and a fresh session context. Without a flowDef, a
	 * view is returned instead of running a flow. Otherwise the flow result is turned into a
	 * model, or the flow error is turned into an exception.
	 */
	protected ModelAndView executeTheFlow(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Session session = null;
		Context sessionContext = null;

		session = initSession(request, response);
		String sessionId = session.getId();

		if (session != null)
			sessionContext = (Context) session
					.getAttribute(GENEConstance.ATTR_CONTEXT);

		Map model = new HashMap();

		//
		// when no GENELogicFlow defined, just return the input view
		// or an output view
		//
		if (this.flowDef == null) {
			// View choice without a flow: any non-empty outputViews overrides inputView. The order
			// is "default", then "output", then the first value in the map.
			View retView = this.inputView;
			if (this.outputViews != null && this.outputViews.size() > 0) {
				// it contains several output views, return the 'default'
				retView = (View) this.outputViews.get("default");
				if (retView == null)
					retView = (View) this.outputViews.get("output");

				if (retView == null) {
					Object[] allVals = this.outputViews.values().toArray();
					retView = (View) allVals[0];
				}
			}

			if (retView == null)
				throw new GENEException(
						"required to execute flow, but no flow defined, and no input/out view defined! "
								+ this.toString());
			return new ModelAndView(model, retView);
		}

		// execute the flow
		GENEFlowExecuteResult executeResult = executeGENELogicBizFlow(request,
				response, sessionId);

		// set sessionId
		if (executeResult.context != null)
			executeResult.context.put(TEntity.appKeyFieldname, 
					(String) sessionContext.getDataValue(this.sessionIdFieldName));

		// The context is put into the model even when it is null, so exceptions raised below still
		// carry it.
		model.put(GENEConstance.ATTR_CONTEXT, executeResult.context);// model
		Context context = executeResult.context;

		// for the flow output
		if (executeResult.flow != null)
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, executeResult.flow
					.getOutput(this.flowDef.getOpId()));

		// InvalidInputException is rethrown with the model attached. InvalidSessionException first
		// removes the session, then is wrapped like any other error in a BizLogicException.
		if (executeResult.e != null) {
			// rethrow InvalidInputException with the model attached,
			// wrap other exceptions in BizLogicException

			if (executeResult.e instanceof InvalidInputException) {
				InvalidInputException ine = (InvalidInputException) executeResult.e;
				ine.setModel(model);

				throw executeResult.e;
			} else if (executeResult.e instanceof InvalidSessionException) {
				// remove old session
				this.sessionManager.removeSession(session);

				// throw the biz logic exception for unifing process
				throw new BizLogicException(model, executeResult.e);
			} else
				throw new BizLogicException(model, executeResult.e);
		}

		// for XML output
		View view = new XMLView();

		// A successful flow run always renders as XMLView.
		return new ModelAndView(model, view);
	}

	/**
	 * execute the GENEFlowDefine custom logic by a GENEFlow defined in the
	 * GENEFactory xml config
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 * @param sessionId
	 *            the session id
	 * @return the result in a lot of aspects, include context, exception, flow
	 *         output map etc.
	 */
	protected GENEFlowExecuteResult executeGENELogicBizFlow(
			HttpServletRequest request, HttpServletResponse response,
			String sessionId) {
		// The flow id picks the flow from the factory; the op id picks the operation that is
		// executed and whose output is read.
		String bizId = this.flowDef.getFlowId();
		String opId = this.flowDef.getOpId();

		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager transactionManager = null;

		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + bizId + " ...");

		// Exceptions are never thrown out of this method. They are stored in result.e for
		// executeTheFlow to map, and the transaction is rolled back if it was already obtained.
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Get flow " + bizId + "  from factory...");

			// get flow from framework
			GENEFlow flow = this.geneFactory.getGENEFlow(bizId);
			// result.flow is set before the context work, so the caller can read flow output even
			// when a later step fails.
			result.flow = flow;

			// get and clone this flow's context
			// cloned context, so we don't effect the context in flow define
			Context context = (Context) flow.getContext().clone();
			// chained to the new session's context: the flow's actions read it as their session context
			context.chainedTo((Context) ((Session) sessionManager.getSessions().get(sessionId)).getAttribute(GENEConstance.ATTR_CONTEXT));
			// Cloning keeps the flow definition's context untouched. The chained session context
			// is the one that initSession has just attached under ATTR_CONTEXT.
			result.context = putElementToContext(request, context, sessionId);
			// get TransactionService
			transactionManager = (GENETransactionManager) context
					.getService(GENEConstance.TRX_SVC_NAME);

			// set the model data before execute flow
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");

			// The token-derived logonId, roleType and pwdFlag are written after doUpdateModel, so
			// they take precedence over any values that step put in those fields.
			doUpdateModel(request, context, flow, opId);

			if (!StringUtils
					.isEmpty((String) request.getAttribute("logonId"))) {
				result.context.setDataValue("logonId",
						request.getAttribute("logonId"));
				result.context.setDataValue("roleType",
						request.getAttribute("roleType"));
				result.context.setDataValue("pwdFlag",
						request.getAttribute("pwdFlag"));
			}

			// do Preprocess Model Data after doUpdateModel()
			doPreprocessModelData(request, context, flow, opId);

			// save request object
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);

			// execute the flow
			String retValue = flow.execute(context, opId);

			// commit the transaction
			if (transactionManager != null)
				transactionManager.commit();

			// The transaction is committed only after execute returns normally.
			result.result = retValue;
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + bizId, e);

			result.e = e;

			// rollback the transaction
			if (transactionManager != null)
				transactionManager.rollback();
		}
		return result;
	}

	/**
	 * 
	 * @param request
	 * @throws Exception
	 */
	protected void initServerAddress(HttpServletRequest request)
			throws Exception {
		// This runs once per class load. The flag is set even when the lookup fails, so a failure
		// is not retried and the configured address is kept.
		if (!isServerAddressInitialized) {
			try {
				LifeLogonManager
						.setServerAddress(InetAddress.getLocalHost()
								.getHostAddress()
								+ ":" + request.getLocalPort());
			} catch (Exception e) {
				Trace
						.logWarning("LifeCore",
								"Initialize runtime server address error, so keeps [settings.xml#LifeSettings.serverAddress]'s init value");
			}
			isServerAddressInitialized = true;
		}
	}

	/**
	 * 初始化会话，如果对应的session在session manager中不存在， 则创建它
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 * @return the Session instance
	 */
	protected Session initSession(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// A missing session manager stops the request before any session is created.
		if (this.sessionManager == null) {
			Trace.logError("LifeSession",
					"Session manager not set for the GENE component factory! please set it in GENEServletContext.xml");
			throw new GENEException("Session manager not set for the GENE "
					+ "component factory! please set it in GENEServletContext.xml");
		}

		// With create set to true, a session is always returned, so later code uses it without a
		// null check.
		Session session = this.sessionManager.getSession(request, response,
				true);

		// create the new context and set it into the session
		Context sessionContext = geneFactory.getContext(null,
				this.sessionContextName);

		// If the session context has no field named sessionIdFieldName, the id is not stored and
		// only a warning is logged.
		try {
			sessionContext.setDataValue(this.sessionIdFieldName, session
					.getId());
		} catch (Exception e) {
			// skip set of session id, because the data field with given name
			// may not exists
			Trace.logWarning("LifeSession",
					"Session controller: Data field ["
							+ this.sessionIdFieldName
							+ "] not found in session context! ", e);
		}

		// A new context is built and stored on every call, replacing any context already on the
		// session.
		session.setAttribute(GENEConstance.ATTR_CONTEXT, sessionContext);

		return session;
	}

	/**
	 * SF 设置用户登录语种至环境变量。
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param sessionContext
	 *            Context
	 */
	private void setLanguage(HttpServletRequest request, Context sessionContext)
			throws TranFailException {
		// A null context returns without touching the request.
		if (sessionContext == null) {
			return;
		}

		try {
			String language = request.getParameter("language");
			if (StringUtils.isBlank(language)) {
				Cookie[] cookies = request.getCookies();
				// If the request has no cookies, getCookies returns null. The resulting
				// NullPointerException is caught below and rethrown as TranFailException.
				for (int i = 0; i < cookies.length; i++) {
					String name = cookies[i].getName();
					if ("language".equals(name)) {
						language = cookies[i].getValue();
						break;
					}
				}
			}
			if (StringUtils.isBlank(language)) {
			}
			// the client ip is stored under the language key
			sessionContext.setDataValue("session_language",
					LifeClientRequest.getClientIP(request));// 将ip传到session中
		} catch (Exception ex) {
			Trace.logError("LifeSession", "用户登录语种获取出错", ex);
			throw new TranFailException("用户登录语种获取出错", ex);
		}
	}

	/**
	 * 单点登录校验
	 * 
	 * @param sessionId
	 *            String
	 * @throws TranFailException
	 */
	protected void singleLogonCheck(String sessionId) throws TranFailException {
		// Delegates the whole check to LifeCacheLogonManager, using this controller's session
		// manager.
		LifeCacheLogonManager.checkUserSingleLogon(sessionId,
				this.sessionManager);
	}

	/**
	 * 针对字段了userId/customerId的context
	 * 判断sessionId与userId/customerId的单点登录关系
	 * 
	 * @param context
	 *            context
	 * @throws TranFailException
	 */
	protected void singleLogonCheck(Context context) throws TranFailException {
		// If the id lookup throws a GENEException, sessionId stays null and addUser is still
		// called with it.
		String sessionId = null;
		try {
			sessionId = (String) context
					.getDataValue(TEntity.appKeyFieldname);
		} catch (GENEException ex) { // 不影响主流程
			Trace.logWarning("LifeSession", ex.getMessage(), ex);
		}

		LifeLogonManager.addUser(context, sessionId, this.sessionManager);
	}

	/**
	 * The recorded session is removed first, then its context is terminated. Any failure in that
	 * cleanup is only logged. A model holding the exception is always returned.
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Exception e) {

		try {
			GENESession session = (GENESession) request
					.getAttribute(GENEConstance.ATTR_SESSION);

			if (session != null) {
				sessionManager.removeSession(session);

				Context tmpCtx = (Context) session
						.getAttribute(GENEConstance.ATTR_CONTEXT);
				if (tmpCtx != null) {
					if (e instanceof GENEException) {
						GENEException ge = (GENEException) e;
						String errorCode = ge.getErrorCode();
						String monitorErrorCodes = LifeStandard
								.getBankSettingsValue("monitorException");
						// indexOf is a substring test, so error code "E1" also matches a
						// configured list such as "E10,E20".
						if (monitorErrorCodes.indexOf(errorCode) >= 0) {
							// 监控了这个错误代码
							tmpCtx.getDataValue("session_customerId");

							if (tmpCtx.containsKey("session_userId")) {
								tmpCtx.getDataValue("session_userId");
							}
						}
					}

					// terminate the context
					tmpCtx.terminate();
				}
			}
		} catch (Exception ee) {
			GENELog
					.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0,
							"Session controller: terminat session context failure! ",
							ee);
		}

		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);

		// do not use template
		View view = new MVCXmlView();
		return new ModelAndView(model, view);
	}

	/**
	 * Fills the cloned flow context with request metadata: bank and data source, the session id
	 * under two keys, channel, logged-in flag, client IP and MAC, URI, response format and HTTP
	 * method.
	 */
	public Context putElementToContext(HttpServletRequest request,
			Context context, String sessionId) {
		// 获得当前db数据源名称。
		String dataSourceName = null;
		String bankId = PlatformUtil.getBankId(request);
		try {
			// If the data-source lookup fails, the stack trace is printed and dataSourceName stays
			// null in the context.
			dataSourceName = LifePlatManager.getBankDBSource(bankId);
		} catch (TranFailException e) {
			e.printStackTrace();
		}

		// 获得客户端的ip地址
		String clientIp = LifeClientRequest.getClientIP(request);
		String clientMac = LifeClientRequest.getClientMAC(request);
		// 将db数据源名称、客户端ip添加到上下文。
		context.put(TEntity.bankIdFieldName, bankId);
		context.put(TEntity.dataSourceName, dataSourceName);
		context.put(TEntity.sessionIdFieldName, sessionId);
		context.put(TEntity.appKeyFieldname, sessionId);
		context.put(TEntity.channelFieldname, TEntity.JRBChannel);
		context.put(TEntity.IS_LOGIN, TEntity.isSign_OK);
		context.put(TEntity.CLIENTIP, clientIp);
		context.put(TEntity.CLIENTMAC, clientMac);
		String uri = request.getRequestURI();
		String method = request.getMethod();
		String format = request.getParameter(TEntity.responseFormat);

		context.put(TEntity.uriFieldname, uri);
		context.put(TEntity.responseFormat, format);
		context.put(TEntity.requestMethod, method);

		return context;
	}

	/**
	 * Empty hook, called by doRequest after the session attributes are set.
	 */
	protected void setSessionTimeout(Session session, Context sessionContext) {

	}

	public String getSessionContextName() {
		return sessionContextName;
	}

	public void setSessionContextName(String sessionContextName) {
		this.sessionContextName = sessionContextName;
	}

	/**
	 * @param sessionIdFieldName
	 *            the sessionIdFieldName to set
	 */
	public void setSessionIdFieldName(String sessionIdFieldName) {
		this.sessionIdFieldName = sessionIdFieldName;
	}

	/**
	 * @param isSingleLogonCheck
	 *            the isSingleLogonCheck to set
	 */
	public void setIsSingleLogonCheck(boolean isSingleLogonCheck) {
		// Setting this to false turns off the singleLogonCheck call in doRequest.
		this.isSingleLogonCheck = isSingleLogonCheck;
	}

}
