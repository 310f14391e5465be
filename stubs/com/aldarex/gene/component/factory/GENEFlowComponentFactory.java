/*
 * Stand-in for the GENE framework (com.aldarex.gene): the component factory of the application,
 * read from <rootPath>/WEB-INF/settings.xml:
 *
 *   <settings rootContext="rootCtx">
 *     <context id="rootCtx">                    the root context; every other context is chained to it
 *       <field id="f" value="v"/>               a field (value, dataType, required optional)
 *       <kColl id="k">...</kColl>               a keyed collection of fields and collections
 *       <iColl id="i"><kColl id="row">...</kColl></iColl>   an indexed collection with its row template
 *       <service id="s" class="..." prop="v">   a service: class created, properties set, children handed
 *         <child class="..." .../>              to add<Child>/set<Child>, then initialize() if it has one
 *       </service>
 *       <service id="s2" ref="s"/>              under another name, the same service of the root context
 *       <format id="fmt" class="..." .../>      a format element, made like a service
 *     </context>
 *     <context id="xSessionCtx">...</context>   a named context (session, "<flowId>SrvCtx", flow contexts)
 *     <context id="xCtx" parent="xSessionCtx">  a flow context that names its parent: the controller chains
 *                                               it to the request's session context of that name
 *     <kColl id="LifeSettings">...</kColl>      a settings element
 *     <flow id="x" context="xCtx">...</flow>    a flow (see GENEFlow)
 *     <include file="flows/x.xml"/>             the elements of another file under WEB-INF, read in its place
 *   </settings>
 *
 * Each factory is registered under its name for getComponentFactory.
 */
package com.aldarex.gene.component.factory;

import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.format.FormatElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class GENEFlowComponentFactory extends ComponentFactory {

	private static final Map factories = new ConcurrentHashMap();

	private final String rootPath;

	private String rootContextName;

	private final Map contexts = new HashMap();

	private final Map settingElements = new HashMap();

	private final Map flows = new HashMap();

	private GENEFlowComponentFactory(String rootPath) {
		this.rootPath = rootPath;
	}

	/** Reads the settings of the application at rootPath (the directory holding WEB-INF) and registers the factory. */
	public static GENEFlowComponentFactory createComponentFactory(String name, String rootPath) throws Exception {
		GENEFlowComponentFactory factory = new GENEFlowComponentFactory(rootPath);
		factory.load(new XMLDocumentLoader().loadXMLDocument(rootPath + "/WEB-INF/settings.xml").getDocumentElement());
		factories.put(name, factory);
		return factory;
	}

	public static GENEFlowComponentFactory getComponentFactory(String name) {
		return (GENEFlowComponentFactory) factories.get(name);
	}

	private void load(Element settings) throws Exception {
		rootContextName = settings.getAttribute("rootContext");
		List children = children(settings);
		for (int i = children.size() - 1; i >= 0; i--) {
			Element element = (Element) children.get(i);
			if ("include".equals(element.getTagName())) {
				children.remove(i);
				children.addAll(i, children(new XMLDocumentLoader().loadXMLDocument(rootPath + "/WEB-INF/" + element.getAttribute("file")).getDocumentElement()));
			}
		}
		Context root = null;
		for (Iterator it = children.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			if ("context".equals(element.getTagName()) && rootContextName.equals(element.getAttribute("id"))) {
				root = context(element, null);
				Context.rootContext = root;
			}
		}
		if (root == null) {
			throw new GENEException("Root context [" + rootContextName + "] not defined");
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			if ("context".equals(element.getTagName()) && !rootContextName.equals(element.getAttribute("id"))) {
				context(element, root);
			}
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			String id = element.getAttribute("id");
			if ("kColl".equals(element.getTagName())) {
				settingElements.put(id, dataElement(element));
			} else if ("flow".equals(element.getTagName())) {
				Context context = element.hasAttribute("context") ? getContext(null, element.getAttribute("context"))
						: new Context(id);
				// a flow context is chained to the session context by the controller that runs it
				context.unChain();
				boolean withInput = element.getElementsByTagName("input").getLength() > 0;
				flows.put(id, withInput ? new GENEBusinessLogic(id, context, element) : new GENEFlow(id, context, element));
			} else if (!"context".equals(element.getTagName())) {
				throw new GENEException("Unknown settings element <" + element.getTagName() + ">");
			}
		}
	}

	private Context context(Element element, Context parent) throws Exception {
		String name = element.getAttribute("id");
		Context context = new Context(name);
		if (parent != null) {
			context.chainedTo(parent);
		}
		if (element.hasAttribute("parent")) {
			context.setAttribute(Context.PARENT_NAME_ATTRIBUTE, element.getAttribute("parent"));
		}
		for (Iterator it = children(element).iterator(); it.hasNext();) {
			Element child = (Element) it.next();
			String id = child.getAttribute("id");
			if ("service".equals(child.getTagName()) && child.hasAttribute("ref")) {
				context.addService(id, Context.rootContext.getService(child.getAttribute("ref")));
			} else if ("service".equals(child.getTagName())) {
				Object service = bean(child, child.getAttribute("class"));
				try {
					service.getClass().getMethod("initialize").invoke(service);
				} catch (NoSuchMethodException e) {
					// a service without initialize() is ready as it is
				}
				context.addService(id, service);
			} else if ("format".equals(child.getTagName())) {
				context.addFormat(id, (FormatElement) bean(child, child.getAttribute("class")));
			} else {
				context.addDataElement(dataElement(child));
			}
		}
		contexts.put(name, context);
		Context.namedContexts.put(name, context);
		return context;
	}

	/** The object of the class with the element's attributes as properties and its child elements as parts. */
	private Object bean(Element element, String className) throws Exception {
		Object bean = createBean(className, attributes(element));
		for (Iterator it = children(element).iterator(); it.hasNext();) {
			Element child = (Element) it.next();
			Class childType = child.hasAttribute("class") ? Class.forName(child.getAttribute("class")) : null;
			Method adder = adder(bean.getClass(), child.getTagName(), childType);
			adder.invoke(bean, bean(child, (childType != null ? childType : adder.getParameterTypes()[0]).getName()));
		}
		return bean;
	}

	/** A field, kColl or iColl element as a data element. */
	public static DataElement dataElement(Element element) throws GENEException {
		String id = element.getAttribute("id");
		String tag = element.getTagName();
		if ("field".equals(tag)) {
			DataField field = new DataField(id, element.hasAttribute("value") ? systemProperties(element.getAttribute("value")) : null);
			if (element.hasAttribute("dataType")) {
				field.setDataType(element.getAttribute("dataType"));
			}
			field.setRequired("true".equals(element.getAttribute("required")));
			return field;
		} else if ("kColl".equals(tag)) {
			KeyedCollection kColl = new KeyedCollection(id);
			for (Iterator it = children(element).iterator(); it.hasNext();) {
				kColl.addDataElement(dataElement((Element) it.next()));
			}
			return kColl;
		} else if ("iColl".equals(tag)) {
			IndexedCollection iColl = new IndexedCollection(id);
			for (Iterator it = children(element).iterator(); it.hasNext();) {
				iColl.setDataElement(dataElement((Element) it.next()));
			}
			return iColl;
		}
		throw new GENEException("Unknown data element <" + tag + "> [" + id + "]");
	}

	public String getRootContextName() {
		return rootContextName;
	}

	/** The context of that name the factory holds (the root one holds the services), or null. */
	public Context getContextNamed(String name) {
		return (Context) contexts.get(name);
	}

	/** A new context of that name: its fields as configured, chained to the root context. */
	public Context getContext(Object parent, String name) throws GENEException {
		Context context = getContextNamed(name);
		if (context == null) {
			throw new GENEException("Context [" + name + "] not defined");
		}
		return (Context) context.clone();
	}

	public Object getService(Object context, String name) {
		return getContextNamed(rootContextName).getService(name);
	}

	public Object getSettingElement(String name) {
		return settingElements.get(name);
	}

	/** The WEB-INF directory of the application, ending with a slash. */
	public String getRootPath() {
		return rootPath + "/WEB-INF/";
	}

	public GENEFlow getGENEFlow(String flowId) throws GENEException {
		GENEFlow flow = (GENEFlow) flows.get(flowId);
		if (flow == null) {
			throw new GENEException("Flow [" + flowId + "] not defined");
		}
		return flow;
	}
}
