/*
 * Guards each mapped page request with session, login-binding and role-permission checks, then
 * runs the configured flow and returns its context and output through an XML view. doRequest
 * resolves the SimpleRequest for the request's action id from simpleRequests, which
 * addSimpleRequest fills and isInCharge consults. It then checks the session, permission and
 * kickout, and calls executeTheFlow. executeTheFlow runs the flow through executeGENELogicBizFlow
 * and turns any flow error into an exception that carries the model. The finally block in
 * doRequest hands that model's context to pstActionWork. The preActionWork, preContextWork and
 * pstActionWork hooks are empty here, so subclasses can override them.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionException;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.newmvc.InChargeOfMoreActions;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.SessionKickoutException;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class XMLViewRequestController extends GENERequestController implements
		InChargeOfMoreActions {

	/**
	 * Default true; together with each SimpleRequest's own flag it decides whether doRequest and
	 * executeTheFlow do session work, and whether doSessionCheck insists on a session manager.
	 */
	private boolean checkSession = true;
	/**
	 * key = 页面请求id value = SimpleRequest
	 */
	protected Map simpleRequests;
	/**
	 * Instance field, so every request that passes the session check on this controller overwrites
	 * it with the current user's id.
	 */
	private String sessUserId = "";

	@Override
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Counts the access before anything else, so requests that fail lookup or session checks
		// are counted too.
		if (openMonitor) {
			accessInfo.newAccess();
		}
		Connection con = null;
		ModelAndView mv = null;
		Map model = null;
		Exception actionEx = null;
		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);
		// An action id with no registered SimpleRequest fails before the try block, so no
		// connection or pstActionWork is involved.
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests
				.get(actionId);
		if (simpleRequest == null) {
			throw new GENEException("SimpleRequest for " + actionId
					+ " not found!");
		}
		try {
			System.out.println("当前请求URL========" + request.getRequestURI());
			// 1.session check
			if (simpleRequest.isCheckSession() && isCheckSession()) {
				Session session = doSessionCheck(request, response);
				if (session == null) {
					Trace.logError("LifeSession",
							"Session not exist or timeout");
					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
				}

				// 踢人功能  
				String appKey = request.getParameter(TEntity.appKeyFieldname);
				// The session manager's map is keyed by the appKey request parameter; a hit only
				// has its last access time refreshed here, and the existence check comes later.
				Map sessmap = sessionManager.getSessions();
				GENESession session1 = (GENESession) sessmap.get(appKey);
					if(session1!=null) { 
						session1.setLastAccessTime(System.currentTimeMillis()); 
					} 
				// Binds the HTTP session to the first appKey it carries; a later request in the
				// same HTTP session with a different non-empty appKey is rejected as a timeout.
				if (request.getSession().getAttribute("appKey") != null
						&& appKey != null && !"".equals(appKey)){
					if(!request.getSession().getAttribute("appKey").equals(appKey)){
						Trace.logError("LifeSession",
						"Session not exist or timeout");
						throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
					}
				}
				request.getSession().setAttribute("appKey", appKey);
				
				Session sess = (Session) sessionManager.getSessions().get(
						appKey);
				if (sess == null) {
					Trace.logError("LifeSession",
							"Session not exist or timeout");
					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
				}

				// 2.session check erro
				MVCEntity mvc = (MVCEntity) sess.getAttribute(appKey);
                sessUserId = mvc.getUserId();
				if (!request.getSession().getId()
						.equals(mvc.getHttpSessionId())) {
					Trace.logError("LifeSession",
							"Session not exist or timeout");
					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
				}
				/**
				 * 增加页面权限 和接口的权限
				 */
                String auth = simpleRequest.getAuthFields();
                if(StringUtils.isNotEmpty(auth)){
                	// Configured roles are split by the request's delimiter; for example auth
                	// "01,02" with delimiter "," admits role type "02" and rejects "03".
                	if(ArrayUtils.contains(StringUtils.split(auth, simpleRequest.getDelimCharField()), mvc.getRoleType())){
                		//有权限访问
                	}else{
                		//没权限
                		Trace.logError("LifeSession","越权访问");
    					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;	
                	}
                }else{
					con = LifeDBAccess.getConnection();
					String roleid = mvc.getRoleId();
					// The first branch matches interfaces linked directly to the role's business
					// codes. The second matches popup interfaces whose parent page belongs to one
					// of those business codes. Any row from either branch grants access.
					String sql = " SELECT fibr.IBR_PAGEPATH FROM fsp_role_bsn_rel frbr "
						+" INNER JOIN fsp_interface_bsn_rel fibr ON frbr.RSR_BSNCODE = fibr.IBR_BSNCODE  "
						+" WHERE frbr.RSR_ROLEID = ? AND fibr.IBR_INTERFACE = ?  "
						+" UNION  "
						+" SELECT fibr.IBR_PAGEPATH FROM fsp_role_bsn_rel frbr  "
						+" INNER JOIN fsp_interface_bsn_rel fibr ON frbr.RSR_BSNCODE = fibr.IBR_BSNCODE  "
						+" INNER JOIN fsp_pop_parents fpp ON fpp.POP_PARENTPATH = fibr.IBR_PAGEPATH  "
						+" INNER JOIN fsp_interface_pop fip ON fip.IFP_PAGEPATH = fpp.POP_PAGEPATH AND fip.IFP_INTERFACE = ? "
						+" WHERE frbr.RSR_ROLEID = ? ";
					Trace.logTrace("LifeAction", sql);
					boolean hasPermission = false;
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						ps = con.prepareStatement(sql);
						ps.setString(1, roleid);
						ps.setString(2, actionId);
						ps.setString(3, actionId);
						ps.setString(4, roleid);
						rs = ps.executeQuery();
						// Only the existence of a row matters; its page path value is not read.
						hasPermission = rs.next();
					} finally {
						if (rs != null) {
							rs.close();
						}
						if (ps != null) {
							ps.close();
						}
					}

					if(!hasPermission){
						// 当前用户没有访问该页面的权限
						Trace.logError("LifeSession","越权访问");
    					// Missing permission is reported with the same session-timeout exception
    					// as a lost session.
    					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;	
					}else{
						//有权限访问
					}
                }

				request.getSession().setAttribute("appKey", appKey);

				// 3.pre action work
				preActionWork(request, session, simpleRequest);

				// 3.1 session kickout check方法执行要放在preActionWork后执行
				doSessionKickoutCheck(request, response);
			}
			// 4.execute the flow
			mv = executeTheFlow(request, response);

			// 5.sign out处理,simpleRequest里配置了清cookie标志则清cookie
			dealWithSignOut(request, response, simpleRequest);

			return mv;
		} catch (Exception e) {
			e.printStackTrace();
			actionEx = e;
			if (e instanceof InvalidInputException) {
				model = ((InvalidInputException) actionEx).getModel();
			} else if (e instanceof BizLogicException) {
				model = ((BizLogicException) actionEx).getModel();
			}
			throw e;
		} finally {
			// Releases the permission-query connection; con stays null when configured roles
			// decided access.
			LifeDBAccess.releaseConnection(con);
			// pstActionWork runs only when a model exists. An exception thrown before the flow
			// produced one skips the hook.
			if (mv != null) {
				pstActionWork(request,
						(Context) mv.getModel().get(GENEConstance.ATTR_CONTEXT),
						actionEx, simpleRequest);
			} else if (model != null) {
				pstActionWork(request,
						(Context) model.get(GENEConstance.ATTR_CONTEXT),
						actionEx, simpleRequest);
			}
		}
	}	

	// 读取POST请求体并解析为JSON，请求体为空时返回null
	protected JSONObject getPostParams(HttpServletRequest request,HttpServletResponse response) throws Exception {
	   	  StringBuffer sb = new StringBuffer();
			InputStream is = request.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));
			String s = "";
			while((s = br.readLine()) != null) {
				sb.append(s);
			}
			if (sb.toString().length() <= 0) {
					return null;
			}
			return new JSONObject(sb.toString());
		}

	@Override
	protected ModelAndView executeTheFlow(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// get the session context or create new context
		Session sess = null;
		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests
				.get(actionId);
		// The session context read here is not passed on; executeGENELogicBizFlow gets the Session
		// itself.
		if (simpleRequest.isCheckSession() && isCheckSession()) {
			sess = initSession(request, response);
			if (sess != null) {
				Context sessionContext = (Context) sess
						.getAttribute(GENEConstance.ATTR_CONTEXT);
			}
		}

		// check page duplicate submit
		if (isCheckDuplicateSubmit()) {
			doCheckDuplicateSubmit(request, response);
		}
		// Exposes the session, possibly null, as a request attribute during flow execution.
		request.setAttribute(GENEConstance.GENE_SESSION, sess);
		// execute business logic
		Map model = new HashMap();

		GENEFlowExecuteResult bFERst = null;
		bFERst = executeGENELogicBizFlow(request, response, sess);
		model.put(GENEConstance.ATTR_CONTEXT, bFERst.context);
		// The flow output is keyed by the request's operation id; when no flow was created, the
		// model holds only the context.
		if (bFERst.flow != null) {
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, bFERst.flow
					.getOutput(simpleRequest.getOpId()));
		}
		// Flow failures are captured in the result rather than thrown. They are rethrown here with
		// the model attached, and an invalid session is also dropped from the session manager
		// first.
		if (bFERst.e != null) { // some error occurs
			if (bFERst.e instanceof InvalidInputException) {
				((InvalidInputException) bFERst.e).setModel(model);
				throw bFERst.e;
			} else if (bFERst.e instanceof InvalidSessionException) {
				sessionManager.removeSession(sess); // remove the invalid
													// session
				throw new BizLogicException(model, bFERst.e);
			} else {
				throw new BizLogicException(model, bFERst.e);
			}
		}
		XMLView view = new XMLView();
		return new ModelAndView(model, view);
	}

	/**
	 * 
	 * 执行流程
	 */
	@Override
	protected GENEFlowExecuteResult executeGENELogic(Context sessionContext,
			HttpServletRequest request, HttpServletResponse response) {
		// Unlike executeGENELogicBizFlow, this variant chains the session context into the flow
		// context and does not call preContextWork.
		GENEFlowExecuteResult rst = new GENEFlowExecuteResult();
		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests
				.get(actionId);
		GENETransactionManager trxMgr = null;
		String flowId = simpleRequest.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + flowId + " ...");
		String opId = simpleRequest.getOpId();
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Get flow " + flowId + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(flowId);
			rst.flow = flow;
			// Cloning the flow's template context gives each request its own data, so request
			// values do not leak between executions.
			Context context = (Context) flow.getContext().clone();
			rst.context = context;
			if (sessionContext != null
					&& context.getParentContextName() == null) {
				context.chainedTo(sessionContext); // chained the session
													// context to current
			}
			trxMgr = (GENETransactionManager) context
					.getService(GENEConstance.TRX_SVC_NAME);
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");
			this.doUpdateModel(request, context, flow, opId);
			this.doPreprocessModelData(request, context, flow, opId); // preprocess
																		// before
																		// execute
																		// the
																		// flow
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);

			// The transaction is committed only after the flow returns normally; any exception in
			// the steps above rolls it back and is stored in rst.e instead of propagating.
			String retValue = flow.execute(context, opId);

			if (trxMgr != null) {
				trxMgr.commit();
			}
			rst.result = retValue;
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + flowId, e);
			rst.e = e;
			if (trxMgr != null) {
				trxMgr.rollback();
			}
		}

		return rst;
	}

	/**
	 * 
	 * 执行流程
	 */
	protected GENEFlowExecuteResult executeGENELogicBizFlow(
			HttpServletRequest request, HttpServletResponse response,
			Session sess) {
		GENEFlowExecuteResult rst = new GENEFlowExecuteResult();
		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests
				.get(actionId);
		GENETransactionManager trxMgr = null;
		String flowId = simpleRequest.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + flowId + " ...");
		String opId = simpleRequest.getOpId();
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Get flow " + flowId + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(flowId);
			rst.flow = flow;
			Context context = (Context) flow.getContext().clone();
			rst.context = context;
			trxMgr = (GENETransactionManager) context
					.getService(GENEConstance.TRX_SVC_NAME);
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");
			this.doUpdateModel(request, context, flow, opId);
			this.doPreprocessModelData(request, context, flow, opId); // preprocess
																		// before
																		// execute
																		// the
																		// flow
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);
			this.preContextWork(request, context, simpleRequest);
			String retValue = flow.execute(context, opId);

			if (trxMgr != null) {
				trxMgr.commit();
			}
			rst.result = retValue;
		} catch (Exception e) {
			e.printStackTrace();
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + flowId, e);
			rst.e = e;
			if (trxMgr != null) {
				trxMgr.rollback();
			}
		}

		return rst;
	}

	/**
	 * Claims only action ids registered through addSimpleRequest; before any registration the map
	 * is null and every request is declined.
	 */
	public boolean isInCharge(HttpServletRequest request) {
		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);
		if (simpleRequests != null && simpleRequests.containsKey(actionId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the map lazily; a second request with the same id replaces the first.
	 */
	public void addSimpleRequest(SimpleRequest simpleRequest) {
		if (simpleRequests == null) {
			simpleRequests = new HashMap();
		}
		simpleRequests.put(simpleRequest.getId(), simpleRequest);
	}

	/**
	 * action outer work
	 */
	protected void preActionWork(HttpServletRequest request, Session sess,
			SimpleRequest simpleRequest) throws TranFailException {

	}

	/**
	 * action outer work
	 */
	protected void pstActionWork(HttpServletRequest request, Context context,
			Throwable throwable, SimpleRequest simpleRequest)
			throws TranFailException {
	}

	/**
	 * 流程执行前对context的处理
	 */
	protected void preContextWork(HttpServletRequest request, Context context,
			SimpleRequest simpleRequest) throws TranFailException {
	}

	/**
	 * Wraps the exception in a model for an MVCXmlView, so errors are rendered through a different
	 * view class than normal results.
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Exception e) {
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		MVCXmlView view = new MVCXmlView();
		return new ModelAndView(model, view);
	}

	// ! if no this record in session, will ignore it and not throw exception
	private void doSessionKickoutCheck(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (sessionManager == null) {
			throw new GENEException(
					"Session manager not set for the GENE component factory! "
							+ "please set it in common Service "
							+ "and set aliasName as [GENESessionManager] parameter in web.xml");
		}
		String appKey = request.getParameter(TEntity.appKeyFieldname);
		Session session = sessionManager.getSession(request, response, false);
		if (session != null) {
			String sessionKickoutFlag = (String) session
					.getAttribute("sessionKickoutFlag");
			if (LifeConstants.FIELD_SUCC_FLAG_TRUE.equals(sessionKickoutFlag)) {
				clearCookies(request, response, "/");
				sessionManager.removeSession(session);
				throw new SessionKickoutException();
			}
		}
	}

	/**
	 * 对session超时进行校验
	 */
	@Override
	protected Session doSessionCheck(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (checkSession && (sessionManager == null)) {
			throw new GENEException(
					"Session manager not set for the GENE component factory! "
							+ "please set it in common Service "
							+ "and set aliasName as [GENESessionManager] parameter in web.xml");
		}
		if ((isCheckVerifyPin() || isUseSoftKeyPin())
				&& (sessionManager == null)) {
			throw new GENEException(
					"Session manager not set for the GENE component factory! "
							+ "please set it in common Service "
							+ "and set aliasName as [GENESessionManager] parameter in web.xml"
							+ "，"
							+ "the GENE verifyPin and keyboard use the session to keep server side infos, please set the session manager!");
		}
		if (sessionManager != null) {
			// A missing session, looked up without creating one, always ends the request with a
			// logout message and cleared cookies, whatever checkSession says. An existing session
			// has its last access time refreshed.
			GENESession sessionTime = (GENESession)sessionManager.getSession(request, response,false);
			if(sessionTime==null){
				clearCookies(request, response, "/");
				throw new SessionException("长时间无操作，系统自动退出登录");
			}else{
				sessionTime.setLastAccessTime(System.currentTimeMillis());
				System.out.println("当前sessionId==="+sessionTime.getId()+"==="+request.getParameter(TEntity.appKeyFieldname));
				System.out.println("当前sessionTime==="+sessionTime.getLastAccessTime());
			}
			// The second lookup still creates a session when checkSession is off and PIN
			// verification or the soft keyboard is enabled.
			Session session = sessionManager.getSession(request, response,
					false);
			if (session == null) {
				if (checkSession) {
					clearCookies(request, response, "/");
					throw new SessionException("长时间无操作，系统自动退出登录");
					} else if (isCheckVerifyPin() || isUseSoftKeyPin()) {
					session = sessionManager.getSession(request, response, true);
					}
				}
			return session;
			} else {
			// Null is returned only when no session manager is configured.
			return null;
			}
		}

	protected void dealWithSignOut(HttpServletRequest request,
			HttpServletResponse response, SimpleRequest simpleRequest) {
		if (simpleRequest != null && simpleRequest.isClearCookieFlag()) {
			clearCookies(request, response, "/");
		}
	}

	/**
	 * Each request cookie is re-sent with a null value, max age 0 and the given path, so the
	 * browser drops those cookies stored under that path. When the request has no cookies,
	 * getCookies returns null and the resulting exception is only logged.
	 */
	protected void clearCookies(HttpServletRequest request,
			HttpServletResponse response, String path) {
		Cookie[] cookies = request.getCookies();
		try {
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = new Cookie(cookies[i].getName(), null);
				cookie.setMaxAge(0);
				cookie.setPath(path);
				response.addCookie(cookie);
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "清空cookie数据异常!");
		}
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the bytes; if digesting fails, s stays null
	 * and null is returned.
	 */
	public String getMD5(byte[] source) throws TranFailException {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = tmp[i];
				// The mask removes sign extension, so byte 0xA3, promoted to the int 0xFFFFFFA3,
				// gives 0xA for 'a' and then 3 for '3'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			s = new String(str);

		} catch (Exception e) {
			new TranFailException("EBLN0000", e);
		}
		return s;
	}
	
	/**
	 * Prints the URL-encoded form of a fixed string; it plays no part in request handling.
	 */
	public static void main(String args[]) {
	System.out.println(URLEncoder.encode("IZKvFQYQUGlPdqSrVZYaYq9p5l+tYIF7Iap55NswSWiQvovc4mEn1P6WvTKv5BYd")); 
	}
}
