/*
 * Maps action ids, read from a request attribute, to SimpleRequest entries registered through
 * addSimpleRequest, runs the GENE flow and operation each entry names, and answers with an XML
 * view. doRequest calls preActionWork, then executeTheFlow, which calls executeGENELogic to load
 * request data into a clone of the flow's context, run the flow and commit or roll back its
 * transaction. Flow failures are caught and kept in the result. executeTheFlow then rethrows them
 * as exceptions that carry the model, so doRequest's finally block can still hand the context to
 * pstActionWork. The four empty pre and pst hooks are left for subclasses.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.newmvc.InChargeOfMoreActions;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatXMLViewRequestController extends GENERequestController implements InChargeOfMoreActions {

	/**
	 * Keyed by SimpleRequest id; stays null until the first addSimpleRequest call, and isInCharge
	 * treats null as holding nothing.
	 */
	protected Map simpleRequests;

	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if(openMonitor){
			accessInfo.newAccess();
		}
			
		ModelAndView mv = null;
		Exception actionEx = null;
		Map model = null;
		
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests.get(actionId);
		// An unknown action id fails here, before any hook or flow runs and without pstActionWork
		// being called.
		if (simpleRequest == null) {
			throw new GENEException("SimpleRequest for " + actionId + " not found!");
		}
		
		// 做一些前端处理
		try {
			preActionWork(request, simpleRequest);
			mv = executeTheFlow(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			actionEx = e;
			// Only these two exception types carry a model; keeping it lets the finally block
			// reach the context of a failed flow.
			if (actionEx instanceof InvalidInputException) {
				model = ((InvalidInputException) actionEx).getModel();
			}else if(actionEx instanceof BizLogicException){
				model = ((BizLogicException) actionEx).getModel();
			}

			// The exception still propagates; the catch only records it for the finally block.
			throw e;
		} finally {
			// pstActionWork gets the context from the view on success or from the exception's
			// model on flow failure; if neither exists, for example when preActionWork threw, it
			// is skipped.
			if (mv != null) {
				pstActionWork(request, (Context) mv.getModel().get(GENEConstance.ATTR_CONTEXT), actionEx, simpleRequest);
			} else if (model != null) {
				pstActionWork(request, (Context) model.get(GENEConstance.ATTR_CONTEXT), actionEx, simpleRequest);
			}
		}

		return mv;
	}

	/**
	 * Executes the flow of the current action and builds an XML view whose
	 * model holds the context and the flow output. A failed flow is rethrown
	 * as InvalidInputException or BizLogicException carrying that model.
	 */
	protected ModelAndView executeTheFlow(HttpServletRequest request,
			HttpServletResponse response) throws Exception{

		// Runs before the flow is looked up or executed.
		if(isCheckDuplicateSubmit()){
			// 检查是否重复提交, 在这里进行
			doCheckDuplicateSubmit(request, response);
		}
		
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests.get(actionId);
		Map model = new HashMap();
		// Does not throw for flow failures; they come back in result.e.
		GENEFlowExecuteResult result = executeGENELogic(request, response);
		model.put(GENEConstance.ATTR_CONTEXT, result.context);
		// If the factory lookup threw, flow and context are both null, so the model holds a null
		// context and no flow output.
		if (result.flow != null) {
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow.getOutput(simpleRequest.getOpId()));
		}

		// InvalidInputException is rethrown as is with the model attached; any other failure is
		// wrapped in a BizLogicException built on the same model.
		if (result.e != null) {
			if (result.e instanceof InvalidInputException) {
				((InvalidInputException) result.e).setModel(model);
				throw result.e;
			}else{
				throw new BizLogicException(model,result.e);
			}
		}

		return new ModelAndView(model, new XMLView());
	}

	/**
	 * convenient method for direct method call.
	 */
	protected GENEFlowExecuteResult executeGENELogic4Switch(String bizId, String opId) {
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager trxManager = null;
		
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + bizId + " ...");
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + bizId + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(bizId);
			
			result.flow = flow;
			// Runs against a clone of the flow's context, not the context held by the flow.
			Context context = (Context) flow.getContext().clone();          
			result.context = context;
			// Null when the context has no transaction service; then neither commit nor rollback
			// is called.
			trxManager = (GENETransactionManager) context
					.getService(GENEConstance.TRX_SVC_NAME);
	        
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");

			String res = flow.execute(context, opId);
			// 停止掉事务
			if (trxManager != null) {
				trxManager.commit();
			}

			result.result = res;
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "Failed to execute flow " + bizId, e);
			result.e = e;
			// 停止掉事务
			if (trxManager != null)
				trxManager.rollback();
		}
		
		return result;
		
	}

	/**
	 * Execute the corresponding GENE flow. All exception need to be caught.
	 * 
	 * @param request
	 * @param response
	 * @return The result of the flow execution, holding any exception thrown.
	 */
	protected GENEFlowExecuteResult executeGENELogic(HttpServletRequest request,
			HttpServletResponse response) {
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests.get(actionId);
		GENEFlowExecuteResult result = new GENEFlowExecuteResult() ;
		GENETransactionManager trxManager = null;
		
		// simpleRequest is not checked for null here; doRequest has already done that for the same
		// action id.
		String flowName = simpleRequest.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + flowName + " ...");
		String operationId = simpleRequest.getOpId();
        		
        try {
        	GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + flowName + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(flowName);
			result.flow = flow;       
			Context context = (Context) flow.getContext().clone();          
			result.context = context;
			trxManager = (GENETransactionManager) context
					.getService(GENEConstance.TRX_SVC_NAME);

			// 将获取的数据导入context
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");
			// Order matters: request data enters the context, is preprocessed, the request itself
			// is added as a data field, and preContextWork sees all of it before the flow
			// executes.
			doUpdateModel(request, context, flow, operationId);
			// 预处理context里的数据
			doPreprocessModelData(request, context, flow, operationId);
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);
			
			preContextWork(request, context, simpleRequest);
			String res = flow.execute(context, operationId);
			// 停止掉事务
			if (trxManager != null) {
				// pstContextWork runs only after the commit; if it throws, the catch still records
				// the exception, so executeTheFlow treats the request as failed.
				trxManager.commit();
			}
			result.result = res;
			// 在事务提交后需要做的工作
			pstContextWork(request, context, simpleRequest);
			
        } catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "Failed to execute flow " + flowName, e);
			result.e = e;
			// 停止掉事务
			if (trxManager != null)
				trxManager.rollback();
		}
		return result;
	}
	
	/**
	 * True only when a SimpleRequest was registered under the request's action id.
	 */
	public boolean isInCharge(HttpServletRequest request) {
		String str = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		if (simpleRequests != null){
			if(simpleRequests.containsKey(str))
				return true;
		}

		return false;
	}

	public void addSimpleRequest(SimpleRequest sReq){
		if (simpleRequests == null){
			simpleRequests = new HashMap();
		}
		// A second registration with the same id replaces the first.
		simpleRequests.put(sReq.getId(), sReq);
	}

	/**
	 * Empty hooks for subclasses; preActionWork runs before the duplicate-submit check and the
	 * flow, and pstActionWork runs after them with the exception, which is null on success.
	 */
	protected void preActionWork(HttpServletRequest request,
			SimpleRequest simpleRequest)
	throws TranFailException{
	}


	protected void pstActionWork(HttpServletRequest request, Context context, Throwable e,
			SimpleRequest simpleRequest)
	throws TranFailException{
	}
	/**
	 * preContextWork runs after request data is loaded and before the flow executes;
	 * pstContextWork runs after the commit.
	 */
	protected void preContextWork(HttpServletRequest request, Context context,
			SimpleRequest simpleRequest)
	throws TranFailException{
	}
	protected void pstContextWork(HttpServletRequest request, Context context,
			SimpleRequest simpleRequest)
	throws TranFailException, ObjectNotFoundException, InvalidArgumentException{
	}

	/**
	 * Builds an XML view whose model holds only the exception, with no context.
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Exception e) {
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		XMLView view = new XMLView();
		return new ModelAndView(model, view);
	}
}
