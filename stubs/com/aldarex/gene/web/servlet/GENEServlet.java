/*
 * Stand-in for the GENE framework (com.aldarex.gene): the request servlet of the *.do URLs.
 *
 * At start it builds the component factory (init-param factoryName, default "perbank") from the
 * web application's settings, takes the session manager, a service of the factory under the name
 * of init-param aliasName, runs the initializer (init-param initializer) and reads the controllers
 * and views of GENEServletContext.xml (init-param servletContextFile):
 *
 *   <GENEServletContext>
 *     <view name="xmlView" class="..."/>                  views by name; other attributes are bean properties
 *     <multipartResolver class="..."/>                    optional: wraps multipart requests, but for
 *                                                          controllers that resolve their own (resolverMultipart)
 *     <controller id="actionId" class="..." flowId="..." opId="..." exceptionView="xmlView">
 *       <simpleRequest class="..." id="..."/>             a bean: passed to addSimpleRequest, else setSimpleRequest
 *       <outputView name="default" view="xmlView"/>       a view by name: passed to addOutputView(name, view)
 *       <inputView view="page1"/>                         without a name: to addInputView(view), else setInputView
 *     </controller>
 *     <include file="/WEB-INF/controllers/x.xml"/>        the elements of another file, read in its place
 *   </GENEServletContext>
 *
 * An attribute is set through the setter of its name (String, boolean, int, long, or a View by
 * name); a public no-arg initialize() is called once a controller is configured.
 *
 * A request is served by the controller of its action id (the last path segment without ".do"),
 * else by the first controller in charge of it (InChargeOfMoreActions). The returned ModelAndView
 * is rendered; a thrown exception goes to the controller's handleException if it has one, else to
 * its exception view (default ExceptionView).
 */
package com.aldarex.gene.web.servlet;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartResolver;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.newmvc.InChargeOfMoreActions;
import com.aldarex.gene.web.servlet.view.ExceptionView;
import com.aldarex.gene.web.servlet.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GENEServlet extends HttpServlet {

	private String rootPath;

	private GENEFlowComponentFactory factory;

	private SessionManager sessionManager;

	private String jspRootPath;

	private MultipartResolver multipartResolver;

	private Map views = new HashMap();

	private Map controllers = new LinkedHashMap();

	private View defaultExceptionView = new ExceptionView();

	public void init() throws ServletException {
		try {
			rootPath = getServletContext().getRealPath("/");
			factory = GENEFlowComponentFactory.createComponentFactory(param("factoryName", "perbank"), rootPath);
			sessionManager = (SessionManager) factory.getService(null, param("aliasName", "GENESessionManager"));
			String initializer = getInitParameter("initializer");
			if (initializer != null) {
				((Initializer) Class.forName(initializer).getDeclaredConstructor().newInstance()).initialize(factory);
			}
			jspRootPath = param("jspRootPath", "/");
			readServletContext(new File(rootPath, param("servletContextFile", "/WEB-INF/GENEServletContext.xml")));
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to start the GENE request servlet", e);
			throw new ServletException(e);
		}
	}

	private String param(String name, String dft) {
		String value = getInitParameter(name);
		return value == null ? dft : value;
	}

	private void readServletContext(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) nodes.item(i);
			if ("include".equals(e.getTagName())) {
				readServletContext(new File(rootPath, e.getAttribute("file")));
			} else if ("view".equals(e.getTagName())) {
				views.put(e.getAttribute("name"), build(e, create(e), "name"));
			} else if ("multipartResolver".equals(e.getTagName())) {
				multipartResolver = (MultipartResolver) build(e, create(e), null);
			} else if ("controller".equals(e.getTagName())) {
				GENERequestController controller = (GENERequestController) create(e);
				controller.setGeneFactory(factory);
				controller.setSessionManager(sessionManager);
				controller.setJspRootPath(jspRootPath);
				controller.setName(e.getAttribute("id"));
				build(e, controller, "id");
				Method init = publicMethod(controller, "initialize", 0);
				if (init != null) {
					init.invoke(controller);
				}
				controllers.put(e.getAttribute("id"), controller);
			}
		}
	}

	private static Object create(Element e) throws Exception {
		return Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
	}

	/** Sets the element's attributes (but class and skip) on the bean, and passes it each child. */
	private Object build(Element e, Object bean, String skip) throws Exception {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			if (!"class".equals(name) && !name.equals(skip)) {
				Method setter = publicMethod(bean, "set" + capital(name), 1);
				if (setter == null) {
					throw new ServletException("No property " + name + " in " + bean.getClass().getName());
				}
				setter.invoke(bean, value(setter.getParameterTypes()[0], attrs.item(i).getNodeValue()));
			}
		}
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) nodes.item(i);
			String name = capital(child.getTagName());
			if (child.hasAttribute("class")) {
				Object value = build(child, create(child), null);
				adderOrSetter(bean, name, 1).invoke(bean, value);
			} else if (child.hasAttribute("name")) {
				adderOrSetter(bean, name, 2).invoke(bean, child.getAttribute("name"), view(child.getAttribute("view")));
			} else {
				adderOrSetter(bean, name, 1).invoke(bean, view(child.getAttribute("view")));
			}
		}
		return bean;
	}

	private Object value(Class type, String text) throws ServletException {
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (View.class.isAssignableFrom(type)) {
			return view(text);
		}
		return text;
	}

	private View view(String name) throws ServletException {
		View view = (View) views.get(name);
		if (view == null) {
			throw new ServletException("No view named " + name + " in the servlet context");
		}
		return view;
	}

	private static Method publicMethod(Object bean, String name, int params) {
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == params) {
				return methods[i];
			}
		}
		return null;
	}

	private static Method adderOrSetter(Object bean, String name, int params) throws ServletException {
		Method method = publicMethod(bean, "add" + name, params);
		method = method != null ? method : publicMethod(bean, "set" + name, params);
		if (method == null) {
			throw new ServletException("No add" + name + " or set" + name + " in " + bean.getClass().getName());
		}
		return method;
	}

	private static String capital(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uri = request.getRequestURI();
		String actionId = uri.substring(uri.lastIndexOf('/') + 1);
		if (actionId.indexOf(';') >= 0) {
			actionId = actionId.substring(0, actionId.indexOf(';'));
		}
		if (actionId.endsWith(".do")) {
			actionId = actionId.substring(0, actionId.length() - 3);
		}
		request.setAttribute(GENEConstance.ATTR_ACTIONID, actionId);
		GENERequestController controller = findController(actionId, request);
		if (controller == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No controller for " + actionId);
			return;
		}
		request.setAttribute(GENEConstance.ATTR_ROOTPATH, rootPath);
		request.setAttribute(GENEConstance.ATTR_SESSION_MGR, sessionManager);
		if (multipartResolver != null && multipartResolver.isMultipart(request)
				&& publicMethod(controller, "resolverMultipart", 2) == null) {
			try {
				request = multipartResolver.resolverMultipart(request, null);
			} catch (Exception e) {
				renderException(controller, request, response, e);
				return;
			}
		}
		if (sessionManager != null) {
			Session session = sessionManager.getSession(request, response, false);
			if (session != null) {
				request.setAttribute(GENEConstance.ATTR_SESSION, session);
			}
		}
		try {
			ModelAndView mv = controller.doRequest(request, response);
			if (mv != null && mv.getView() != null) {
				mv.getView().render(mv.getModel(), request, response, controller.getJspRootPath());
			}
		} catch (Exception e) {
			renderException(controller, request, response, e);
		} finally {
			if (request instanceof MultipartHttpServletRequest) {
				multipartResolver.cleanup((MultipartHttpServletRequest) request);
			}
		}
	}

	private GENERequestController findController(String actionId, HttpServletRequest request) {
		GENERequestController controller = (GENERequestController) controllers.get(actionId);
		for (Iterator it = controllers.values().iterator(); controller == null && it.hasNext();) {
			Object candidate = it.next();
			if (candidate instanceof InChargeOfMoreActions && ((InChargeOfMoreActions) candidate).isInCharge(request)) {
				controller = (GENERequestController) candidate;
			}
		}
		return controller;
	}

	private void renderException(GENERequestController controller, HttpServletRequest request, HttpServletResponse response, Exception e) {
		GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Request " + request.getAttribute(GENEConstance.ATTR_ACTIONID) + " failed", e);
		Method handler = publicMethod(controller, "handleException", 3);
		if (handler != null) {
			try {
				ModelAndView mv = (ModelAndView) handler.invoke(controller, request, response, e);
				if (mv != null && mv.getView() != null) {
					mv.getView().render(mv.getModel(), request, response, controller.getJspRootPath());
				}
				return;
			} catch (Exception ex) {
				GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "handleException of " + controller.getName() + " failed",
						ex instanceof InvocationTargetException ? ex.getCause() : ex);
			}
		}
		Map model = new HashMap();
		if (e instanceof InvalidInputException && ((InvalidInputException) e).getModel() != null) {
			model.putAll(((InvalidInputException) e).getModel());
		} else if (e instanceof BizLogicException && ((BizLogicException) e).getModel() != null) {
			model.putAll(((BizLogicException) e).getModel());
		}
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		View view = controller.getExceptionView() != null ? controller.getExceptionView() : defaultExceptionView;
		view.render(model, request, response, controller.getJspRootPath());
	}
}
