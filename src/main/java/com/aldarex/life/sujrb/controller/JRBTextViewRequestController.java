/*
 * Renders a flow result as plain text with a settable content type. executeTheFlow creates the
 * session, optionally checks for duplicate submission, and runs the logic through
 * executeGENELogic. It reads the output of the SimpleRequest registered under the request's action
 * id. Failures are mapped to InvalidInputException or BizLogicException, as in the session
 * controller.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.TextView;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Life text view request controller
 * 
 */
public class JRBTextViewRequestController extends PerPlatCommonRequestController {

	/**
	 * content type of the text view
	 */
	public String contentType = "text";

	@Override
	protected ModelAndView executeTheFlow(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Session session = null;
		Context sessionContext = null;

		session = initSession(request, response);
		if (session != null)
			sessionContext = (Context) session
					.getAttribute(GENEConstance.ATTR_CONTEXT);

		// do duplicate submit check if need
		if (isCheckDuplicateSubmit())
			doCheckDuplicateSubmit(request, response);

		String actionId = (String) request
				.getAttribute(GENEConstance.ATTR_ACTIONID);

		// The action id attribute selects the SimpleRequest, and its opId picks the flow output
		// placed in the model.
		SimpleRequest simpleRequest = (SimpleRequest) this.simpleRequests
				.get(actionId);

		Map model = new HashMap();
		// The session context is put into the model first and then replaced by the context
		// returned from executeGENELogic.
		model.put(GENEConstance.ATTR_CONTEXT, sessionContext);

		GENEFlowExecuteResult executeResult = executeGENELogic(sessionContext,
				request, response);

		model.put(GENEConstance.ATTR_CONTEXT, executeResult.context);

		// for the flow output
		model.put(GENEConstance.ATTR_FLOW_OUTPUT, executeResult.flow
				.getOutput(simpleRequest.getOpId()));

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
				// The session is removed before wrapping, so the next request has to establish a
				// new one.
				throw new BizLogicException(model, executeResult.e);
			} else
				throw new BizLogicException(model, executeResult.e);
		}

		// for text output
		TextView view = new TextView();
		// The content type defaults to "text" unless setContentType was called.
		view.setContentType(contentType);

		return new ModelAndView(model, view);
	}

	/**
	 * 设置响应内容类型
	 * 
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
