/*
 * Stand-in for the GENE framework (com.aldarex.gene): a flow read from the settings. It holds its
 * context and its operations, each a list of actions:
 *
 *   <flow id="x" context="xCtx" accessControllers="svc1,svc2">
 *     <operation id="op">
 *       <input><field id="a" required="true"/></input>     optional: the request fields taken in
 *       <output><field id="b"/></output>                   optional: the fields the view renders
 *       <action id="step1" class="..." prop="v">           created anew for each run, properties set
 *         <transition on="1" to="step3"/>                  on result "1" go to step3 ("end" ends)
 *         <transition on="exception" to="step4"/>          on a failure go to step4, the exception
 *                                                          kept in GENE_FLOW_EXCEPTION_FIELD
 *       </action>
 *     </operation>
 *   </flow>
 *
 * Without a transition for its result an action that returns "0" goes on to the next one, any
 * other result ends the operation. The last result is the result of the run.
 *
 * accessControllers names services (AccessController) that check each run of the flow, with the
 * flow id as the access item and the context's servlet request: checkAccess before the actions and,
 * where it gave access information (not null), beginAccess before and endAccess after them, whatever
 * their outcome (a failed run's exception is then in
 * the context field GENE_FLOW_EXCEPTION_FIELD).
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.accesscontrol.AccessController;
import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class GENEFlow {

	/** The context attribute that holds the running operation's input fields. */
	public static final String OP_INPUT_ATTRIBUTE = "flowOpKcollId";

	private final String id;

	private final Context context;

	private final Map operations = new HashMap();

	private final String[] accessControllers;

	public GENEFlow(String id, Context context, Element flow) throws GENEException {
		this.id = id;
		this.context = context;
		String names = flow.getAttribute("accessControllers").trim();
		this.accessControllers = names.length() == 0 ? new String[0] : names.split("\\s*,\\s*");
		for (Iterator it = ComponentFactory.children(flow).iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			operations.put(element.getAttribute("id"), new Operation(element));
		}
	}

	public Context getContext() {
		return context;
	}

	/** The output fields of the operation, or null. */
	public Object getOutput(String opId) {
		Operation op = (Operation) operations.get(opId);
		return op == null ? null : op.output;
	}

	protected Object input(String opId) {
		Operation op = (Operation) operations.get(opId);
		return op == null ? null : op.input;
	}

	/** Runs the operation on the context, inside the transaction the context offers, if any. */
	public String execute(Context context, String opId) throws GENEException {
		Operation op = (Operation) operations.get(opId);
		if (op == null) {
			throw new GENEException("Operation [" + opId + "] not defined in flow [" + id + "]");
		}
		if (op.input != null) {
			// the operation's input fields, for actions that keep what the user entered
			context.setAttribute(OP_INPUT_ATTRIBUTE, op.input);
		}
		GENETransactionManager transaction = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);
		if (transaction != null) {
			transaction.begin();
		}
		long begin = System.currentTimeMillis();
		Object[] accessInfo = new Object[accessControllers.length];
		for (int i = 0; i < accessControllers.length; i++) {
			AccessController controller = (AccessController) context.getService(accessControllers[i]);
			accessInfo[i] = controller.checkAccess(context, context.get(GENEConstance.SERVLET_REQUEST), id);
			if (accessInfo[i] != null) {
				controller.beginAccess(accessInfo[i]);
			}
		}
		try {
			return run(op, opId, context);
		} catch (GENEException e) {
			context.put(GENEConstance.GENE_FLOW_EXCEPTION_FIELD, e);
			throw e;
		} finally {
			for (int i = 0; i < accessControllers.length; i++) {
				if (accessInfo[i] != null) {
					((AccessController) context.getService(accessControllers[i])).endAccess(accessInfo[i], begin);
				}
			}
		}
	}

	private String run(Operation op, String opId, Context context) throws GENEException {
		String result = null;
		for (int i = 0; i >= 0 && i < op.steps.size();) {
			Step step = (Step) op.steps.get(i);
			GENEAction action;
			try {
				action = (GENEAction) ComponentFactory.createBean(step.className, step.properties);
			} catch (Exception e) {
				throw new GENEException("Cannot create action [" + step.id + "] of flow [" + id + "]", e);
			}
			try {
				result = action.execute(context);
			} catch (GENEException e) {
				if (!step.transitions.containsKey("exception")) {
					throw e;
				}
				context.put(GENEConstance.GENE_FLOW_EXCEPTION_FIELD, e);
				result = "exception";
			}
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0,
					"Flow [" + id + "." + opId + "] action [" + step.id + "] returns [" + result + "]");
			String next = (String) step.transitions.get(result);
			if (next == null) {
				i = "0".equals(result) ? i + 1 : -1;
			} else {
				i = "end".equals(next) ? -1 : op.indexOf(next);
			}
		}
		return result;
	}

	private class Operation {

		private final List steps = new ArrayList();

		private KeyedCollection input;

		private KeyedCollection output;

		Operation(Element operation) throws GENEException {
			for (Iterator it = ComponentFactory.children(operation).iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String tag = element.getTagName();
				if ("action".equals(tag)) {
					steps.add(new Step(element));
				} else if ("input".equals(tag) || "output".equals(tag)) {
					KeyedCollection fields = new KeyedCollection(tag);
					for (Iterator fit = ComponentFactory.children(element).iterator(); fit.hasNext();) {
						fields.addDataElement(GENEFlowComponentFactory.dataElement((Element) fit.next()));
					}
					if ("input".equals(tag)) {
						input = fields;
					} else {
						output = fields;
					}
				} else {
					throw new GENEException("Unknown element <" + tag + "> in flow [" + id + "]");
				}
			}
		}

		int indexOf(String stepId) throws GENEException {
			for (int i = 0; i < steps.size(); i++) {
				if (stepId.equals(((Step) steps.get(i)).id)) {
					return i;
				}
			}
			throw new GENEException("Action [" + stepId + "] not defined in flow [" + id + "]");
		}
	}

	private static class Step {

		private final String id;

		private final String className;

		private final Map properties;

		private final Map transitions = new HashMap();

		Step(Element action) {
			id = action.getAttribute("id");
			className = action.getAttribute("class");
			properties = ComponentFactory.attributes(action);
			for (Iterator it = ComponentFactory.children(action).iterator(); it.hasNext();) {
				Element transition = (Element) it.next();
				transitions.put(transition.getAttribute("on"), transition.getAttribute("to"));
			}
		}
	}
}
