/*
 * Stand-in for the GENE framework (com.aldarex.gene): base of a controller that leads through
 * several input pages (inputViews) on one operation context kept in the session (ATTR_OPCONTEXT).
 * The request field "command" moves to the next page ("prev": the previous one) after taking the
 * page's data, and "submit" runs the flow on the operation context.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GENEWizzardRequestController extends GENERequestController {

	/** Operation context field holding the index of the current page. */
	public static final String CUR_PAGEID = "curPageId";

	protected List inputViews = new ArrayList();

	public GENEWizzardRequestController() {
	}

	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Session session = resumeSession(request);
		Context opContext = (Context) session.getAttribute(GENEConstance.ATTR_OPCONTEXT);
		String command = request.getParameter("command");
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_CONTEXT, opContext);
		if ("submit".equals(command)) {
			GENEFlowExecuteResult result = new GENEFlowExecuteResult();
			result.flow = geneFactory.getGENEFlow(flowDef.getFlowId());
			result.context = opContext;
			runFlow(result, request, flowDef.getOpId());
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow.getOutput(flowDef.getOpId()));
			if (result.e != null) {
				if (result.e instanceof InvalidInputException) {
					((InvalidInputException) result.e).setModel(model);
					throw result.e;
				}
				throw new BizLogicException(model, result.e);
			}
			session.removeAttribute(GENEConstance.ATTR_OPCONTEXT);
			return new ModelAndView(model, outputView);
		}
		doUpdateModel(request, opContext, geneFactory.getGENEFlow(flowDef.getFlowId()), flowDef.getOpId());
		int page = Integer.parseInt(String.valueOf(opContext.getDataValue(CUR_PAGEID)));
		page = Math.max(0, Math.min(inputViews.size() - 1, "prev".equals(command) ? page - 1 : page + 1));
		opContext.setDataValue(CUR_PAGEID, Integer.valueOf(page));
		return new ModelAndView(model, (View) inputViews.get(page));
	}

	/** The session, with a new operation context (a clone of the flow's, chained to the session context). */
	protected Session initSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Session session = super.initSession(request, response);
		Context sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		Context opContext = (Context) geneFactory.getGENEFlow(flowDef.getFlowId()).getContext().clone();
		if (sessionContext != null && opContext.getParentContextName() == null) {
			opContext.chainedTo(sessionContext);
		}
		session.setAttribute(GENEConstance.ATTR_OPCONTEXT, opContext);
		return session;
	}

	/** The session of a wizard under way; throws when there is none. */
	protected Session resumeSession(HttpServletRequest request) throws Exception {
		Session session = sessionManager == null ? null : sessionManager.getSession(request, null, false);
		if (session == null || session.getAttribute(GENEConstance.ATTR_OPCONTEXT) == null) {
			throw new InvalidSessionException("No wizard under way in the session");
		}
		request.setAttribute(GENEConstance.ATTR_SESSION, session);
		return session;
	}

	public void addInputView(View view) {
		inputViews.add(view);
	}
}
