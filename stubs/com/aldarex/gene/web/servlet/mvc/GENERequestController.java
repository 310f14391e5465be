/*
 * Stand-in for the GENE framework (com.aldarex.gene): base of the request controllers. The request
 * servlet configures one per action id (GENEServletContext.xml) and calls doRequest. The base
 * version checks the session, runs the configured flow (flowDef) on a clone of the flow's context
 * chained to the session context, and answers the output view, else the input view.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GENERequestController {

	/** Request field of the submit token that pages send (see doCheckDuplicateSubmit). */
	private static final String SUBMIT_TOKEN = "submitTimestamp";

	protected GENEFlowComponentFactory geneFactory;

	protected SessionManager sessionManager;

	protected GENEFlowInvoker flowDef;

	protected View inputView;

	protected boolean openMonitor;

	protected AccessInfo accessInfo = new AccessInfo();

	private String name;

	private String jspRootPath = "/";

	View outputView;

	private View exceptionView;

	private boolean checkSession = true;

	private boolean checkDuplicateSubmit;

	private boolean checkVerifyPin;

	private boolean useSoftKeyPin;

	/** The data types that context fields name (DataField.getDataType) are services of the root context. */
	private final Map dataTypeDefs = new HashMap() {
		public Object get(Object dataType) {
			return geneFactory.getService(null, (String) dataType);
		}
	};

	public GENERequestController() {
	}

	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (openMonitor) {
			accessInfo.newAccess();
		}
		if (isCheckSession() && doSessionCheck(request, response) == null) {
			throw new InvalidSessionException("Session not established or timeout!");
		}
		return executeTheFlow(request, response);
	}

	protected ModelAndView executeTheFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (isCheckDuplicateSubmit()) {
			doCheckDuplicateSubmit(request, response);
		}
		Map model = new HashMap();
		View view = outputView != null ? outputView : inputView;
		if (flowDef == null) {
			if (view == null) {
				throw new GENEException("No flow and no view defined for " + name);
			}
			return new ModelAndView(model, view);
		}
		Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
		Context sessionContext = session == null ? null : (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		GENEFlowExecuteResult result = executeGENELogic(sessionContext, request, response);
		model.put(GENEConstance.ATTR_CONTEXT, result.context);
		if (result.flow != null) {
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow.getOutput(flowDef.getOpId()));
		}
		if (result.e != null) {
			if (result.e instanceof InvalidInputException) {
				((InvalidInputException) result.e).setModel(model);
				throw result.e;
			}
			if (result.e instanceof InvalidSessionException && session != null) {
				sessionManager.removeSession(session);
			}
			throw new BizLogicException(model, result.e);
		}
		return new ModelAndView(model, view);
	}

	/** Runs the configured flow; a failure is returned in result.e, not thrown. */
	protected GENEFlowExecuteResult executeGENELogic(Context sessionContext, HttpServletRequest request, HttpServletResponse response) {
		GENEFlowExecuteResult rst = new GENEFlowExecuteResult();
		try {
			if (flowDef == null) {
				throw new GENEException("No flow defined for " + name);
			}
			rst.flow = geneFactory.getGENEFlow(flowDef.getFlowId());
			rst.context = (Context) rst.flow.getContext().clone();
			if (sessionContext != null && rst.context.getParentContextName() == null) {
				rst.context.chainedTo(sessionContext);
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to get the flow of " + name, e);
			rst.e = e;
			return rst;
		}
		runFlow(rst, request, flowDef.getOpId());
		return rst;
	}

	/** Updates rst.context from the request and runs rst.flow on it in the context's transaction. */
	void runFlow(GENEFlowExecuteResult rst, HttpServletRequest request, String opId) {
		GENETransactionManager trxMgr = (GENETransactionManager) rst.context.getService(GENEConstance.TRX_SVC_NAME);
		try {
			doUpdateModel(request, rst.context, rst.flow, opId);
			doPreprocessModelData(request, rst.context, rst.flow, opId);
			addDataField(rst.context, GENEConstance.SERVLET_REQUEST, request);
			rst.result = rst.flow.execute(rst.context, opId);
			if (trxMgr != null) {
				trxMgr.commit();
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to execute flow " + flowDef.getFlowId(), e);
			rst.e = e;
			if (trxMgr != null) {
				trxMgr.rollback();
			}
		}
	}

	protected void doUpdateModel(HttpServletRequest request, Context context, GENEFlow flow, String opId) throws Exception {
		new GENEModelUpdater().updateModel(request, context, flow, opId, dataTypeDefs);
	}

	/**
	 * Hook run after doUpdateModel, before the flow: a context that names its parent (settings:
	 * parent="xSessionCtx") is chained to the request's session context when that is the one named.
	 */
	protected void doPreprocessModelData(HttpServletRequest request, Context context, GENEFlow flow, String opId) throws Exception {
		Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
		Context sessionContext = session == null ? null : (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		if (sessionContext != null && sessionContext.getName().equals(context.getAttribute(Context.PARENT_NAME_ATTRIBUTE))) {
			context.chainedTo(sessionContext);
		}
	}

	/** Puts the servlet request into the context under the name. */
	protected void addDataField(Context context, String name, HttpServletRequest request) {
		context.put(name, request);
	}

	/** The request's existing session, or null when there is none or it has expired. */
	protected Session doSessionCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (sessionManager == null) {
			return null;
		}
		Session session = sessionManager.getSession(request, response, false);
		if (session != null) {
			request.setAttribute(GENEConstance.ATTR_SESSION, session);
		}
		return session;
	}

	/** The request's session, created when there is none. */
	protected Session initSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (sessionManager == null) {
			throw new GENEException("Session manager not set for the GENE component factory! please set it in common Service and set aliasName as [GENESessionManager] parameter in web.xml");
		}
		Session session = sessionManager.getSession(request, response, true);
		request.setAttribute(GENEConstance.ATTR_SESSION, session);
		return session;
	}

	/** Refuses a request whose submit token was already accepted in its session. */
	protected void doCheckDuplicateSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
		String token = request.getParameter(SUBMIT_TOKEN);
		if (session == null || token == null) {
			return;
		}
		if (token.equals(session.getAttribute(SUBMIT_TOKEN))) {
			throw new GENEException("Duplicate submit of " + name);
		}
		session.setAttribute(SUBMIT_TOKEN, token);
	}

	/** The text of a resource key; no resource bundles are configured, so the key itself. */
	protected String getResourceValue(HttpServletRequest request, String key) {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJspRootPath() {
		return jspRootPath;
	}

	public void setJspRootPath(String jspRootPath) {
		this.jspRootPath = jspRootPath;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setGeneFactory(GENEFlowComponentFactory geneFactory) {
		this.geneFactory = geneFactory;
	}

	public void setFlowId(String flowId) {
		flowDef = new GENEFlowInvoker(flowId, flowDef == null ? null : flowDef.getOpId());
	}

	public void setOpId(String opId) {
		flowDef = new GENEFlowInvoker(flowDef == null ? null : flowDef.getFlowId(), opId);
	}

	public void setInputView(View inputView) {
		this.inputView = inputView;
	}

	public void setOutputView(View outputView) {
		this.outputView = outputView;
	}

	public View getExceptionView() {
		return exceptionView;
	}

	public void setExceptionView(View exceptionView) {
		this.exceptionView = exceptionView;
	}

	public void setOpenMonitor(boolean openMonitor) {
		this.openMonitor = openMonitor;
	}

	public boolean isCheckSession() {
		return checkSession;
	}

	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}

	public boolean isCheckDuplicateSubmit() {
		return checkDuplicateSubmit;
	}

	public void setCheckDuplicateSubmit(boolean checkDuplicateSubmit) {
		this.checkDuplicateSubmit = checkDuplicateSubmit;
	}

	public boolean isCheckVerifyPin() {
		return checkVerifyPin;
	}

	public void setCheckVerifyPin(boolean checkVerifyPin) {
		this.checkVerifyPin = checkVerifyPin;
	}

	public boolean isUseSoftKeyPin() {
		return useSoftKeyPin;
	}

	public void setUseSoftKeyPin(boolean useSoftKeyPin) {
		this.useSoftKeyPin = useSoftKeyPin;
	}

	/** Counts of the controller's requests, kept when openMonitor is set. */
	public static class AccessInfo {

		private long accessCount;

		private long accessTime;

		public synchronized void newAccess() {
			accessCount++;
		}

		public synchronized void endAccess(long timeUsed) {
			accessTime += timeUsed;
		}
	}
}
