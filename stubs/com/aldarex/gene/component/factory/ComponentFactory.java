/*
 * Stand-in for the GENE framework (com.aldarex.gene): builds an object tree from an XML file. The
 * parser names the class of each element; the element's attributes are set as bean properties
 * (String, int, long, boolean), "id" through setId or else setName; each child object is handed
 * to its parent's add<X> or set<X>, X being the child's tag or a class name of the child, and the
 * parent to the child's setParent.
 */
package com.aldarex.gene.component.factory;

import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.web.taskInfo.TaskInfoParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentFactory {

	private TaskInfoParser parser;

	private String fileName;

	public ComponentFactory() {
	}

	public void setComponentParser(TaskInfoParser parser) {
		this.parser = parser;
	}

	/** Names the file that getRootComponent builds from. */
	public void initializeComponentFactory(String name, String fileName) {
		this.fileName = fileName;
	}

	public Object getRootComponent() throws Exception {
		Document doc = new XMLDocumentLoader().loadXMLDocument(fileName);
		return build(doc, doc.getDocumentElement());
	}

	private Object build(Document doc, Element element) throws Exception {
		String className = parser.getClassName(doc, element);
		if (className == null) {
			return null;
		}
		Object bean = createBean(className, attributes(element));
		for (Iterator it = children(element).iterator(); it.hasNext();) {
			Element childElement = (Element) it.next();
			Object child = build(doc, childElement);
			if (child != null) {
				adder(bean.getClass(), childElement.getTagName(), child.getClass()).invoke(bean, child);
				Method setParent = method(child.getClass(), "setParent", bean.getClass());
				if (setParent != null) {
					setParent.invoke(child, bean);
				}
			}
		}
		return bean;
	}

	/** A new instance of the class with the properties set; "id" goes to setId, else to setName. */
	public static Object createBean(String className, Map properties) throws Exception {
		Object bean = Class.forName(className).getDeclaredConstructor().newInstance();
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			boolean set = setProperty(bean, name, value) || "id".equals(name) && setProperty(bean, "name", value);
			if (!set && !"id".equals(name)) {
				GENELog.log(GENEConstance.GENE_CORE, GENELog.WARNING, 0,
						"No property [" + name + "] to set in " + className);
			}
		}
		return bean;
	}

	private static boolean setProperty(Object bean, String name, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(setter) && methods[i].getParameterCount() == 1) {
				Object arg = convert(value, methods[i].getParameterTypes()[0]);
				if (arg != null) {
					methods[i].invoke(bean, arg);
					return true;
				}
			}
		}
		return false;
	}

	private static Object convert(String value, Class type) {
		if (type == String.class || type == Object.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value.trim());
		}
		return null;
	}

	/** The parent's add<X> or set<X> taking the child (any one-argument one when the child type is null). */
	public static Method adder(Class type, String tag, Class childType) throws GENEException {
		List names = new ArrayList();
		names.add(Character.toUpperCase(tag.charAt(0)) + tag.substring(1));
		for (Class c = childType; c != null && c != Object.class; c = c.getSuperclass()) {
			names.add(c.getSimpleName());
		}
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			Method m = method(type, "add" + name, childType);
			if (m == null) {
				m = method(type, "set" + name, childType);
			}
			if (m != null) {
				return m;
			}
		}
		throw new GENEException("No place for <" + tag + "> in " + type.getName());
	}

	private static Method method(Class type, String name, Class argType) {
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterCount() == 1
					&& (argType == null || methods[i].getParameterTypes()[0].isAssignableFrom(argType))) {
				return methods[i];
			}
		}
		return null;
	}

	/**
	 * The element's attributes but "class"; "${name:default}" in a value (here and in fields) is the
	 * system property of that name, or the default; "${name}" with neither stays as it is.
	 */
	public static Map attributes(Element element) {
		Map properties = new LinkedHashMap();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			if (!"class".equals(attr.getNodeName())) {
				properties.put(attr.getNodeName(), systemProperties(attr.getNodeValue()));
			}
		}
		return properties;
	}

	static String systemProperties(String value) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}").matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String property = System.getProperty(m.group(1), m.group(2));
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(property == null ? m.group() : property));
		}
		return m.appendTail(sb).toString();
	}

	public static List children(Element element) {
		List children = new ArrayList();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				children.add(nodes.item(i));
			}
		}
		return children;
	}
}
