/*
 * Stand-in for the GENE framework (com.aldarex.gene): a named data context. It holds one root
 * KeyedCollection, the services and formats it offers, and may be chained to a parent (the
 * session context); reads, updates and service look-ups fall through to the parent, and service
 * and format look-ups at last to the root context.
 */
package com.aldarex.gene.core;

import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.format.FormatElement;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Context extends AbstractMap implements Cloneable {

	/** Contexts the component factory holds by name (root and service contexts). */
	public static final Map namedContexts = new HashMap();

	/** The attribute that holds the name of the session context a context names as its parent (settings: parent="..."). */
	public static final String PARENT_NAME_ATTRIBUTE = "parentContextName";

	/** The root context, whose services every context reaches. */
	public static Context rootContext;

	private String name;

	private KeyedCollection data = new KeyedCollection();

	private Context parent;

	private Map services = new HashMap();

	private Map formats = new HashMap();

	private Map attributes = new HashMap();

	public Context() {
	}

	public Context(String name) {
		this.name = name;
		data.setId(name);
	}

	public String getName() {
		return name;
	}

	public Context getParent() {
		return parent;
	}

	public String getParentContextName() {
		return parent == null ? null : parent.getName();
	}

	public void chainedTo(Context parent) {
		this.parent = parent;
	}

	public void unChain() {
		this.parent = null;
	}

	/** Ends the context's use by its flow; this stand-in holds nothing to release, so data, chain and services stay readable. */
	public void terminate() {
	}

	/** The context of that name in this context's chain, or held by the factory; null when none. */
	public Context getContextNamed(String name) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			if (name.equals(ctx.name)) {
				return ctx;
			}
		}
		return (Context) namedContexts.get(name);
	}

	public DataElement getDataElement() {
		return data;
	}

	public void setDataElement(DataElement root) {
		this.data = (KeyedCollection) root;
	}

	/** The context in the chain that holds the name, or null. */
	private Context holder(String name) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			if (ctx.data != null && ctx.data.containsKey(name)) {
				return ctx;
			}
		}
		return null;
	}

	/** The element of the name; "k.f" not held as such is field f of the keyed collection k. */
	public DataElement getDataElement(String name) throws ObjectNotFoundException, InvalidArgumentException {
		Context ctx = holder(name);
		KeyedCollection kColl = ctx == null ? keyedCollectionOf(name) : null;
		if (kColl != null) {
			return kColl.getDataElement(name.substring(name.indexOf('.') + 1));
		}
		if (ctx == null) {
			throw new ObjectNotFoundException("Data element [" + name + "] not found in context " + this.name);
		}
		return ctx.data.getDataElement(name);
	}

	/** The value of the name; "k.f" not held as such is field f of the keyed collection k. */
	public Object getDataValue(String name) throws ObjectNotFoundException, InvalidArgumentException {
		Context ctx = holder(name);
		int dot = name == null || ctx != null ? -1 : name.indexOf('.');
		if (dot > 0 && get(name.substring(0, dot)) instanceof KeyedCollection) {
			return ((KeyedCollection) get(name.substring(0, dot))).getDataValue(name.substring(dot + 1));
		}
		if (ctx == null) {
			throw new ObjectNotFoundException("Data [" + name + "] not found in context " + this.name);
		}
		return ctx.data.get(name);
	}

	/** Updates the field where the chain holds it ("k.f" as in getDataElement); an undefined name is added only to an appending context. */
	public void setDataValue(String name, Object value) throws ObjectNotFoundException, InvalidArgumentException {
		Context ctx = holder(name);
		KeyedCollection kColl = ctx == null ? keyedCollectionOf(name) : null;
		if (kColl != null) {
			kColl.setDataValue(name.substring(name.indexOf('.') + 1), value);
			return;
		}
		if (ctx == null) {
			ctx = this;
		}
		ctx.data.setDataValue(name, value);
	}

	/** For "k.f", the keyed collection k that the chain holds, else null. */
	private KeyedCollection keyedCollectionOf(String name) {
		int dot = name == null ? -1 : name.indexOf('.');
		Object kColl = dot > 0 ? get(name.substring(0, dot)) : null;
		return kColl instanceof KeyedCollection ? (KeyedCollection) kColl : null;
	}

	public void addDataField(String name, Object value) throws InvalidArgumentException, DuplicatedDataNameException {
		data.addDataField(name, value);
	}

	public void addDataElement(DataElement element) throws InvalidArgumentException, DuplicatedDataNameException {
		if (element.getName() == null) {
			throw new InvalidArgumentException("Data element without a name");
		}
		if (data.containsKey(element.getName())) {
			throw new DuplicatedDataNameException("Data [" + element.getName() + "] already in context " + name);
		}
		data.addDataElement(element);
	}

	public void removeDataElement(String name) {
		data.remove(name);
	}

	public Object get(Object key) {
		Context ctx = holder((String) key);
		return ctx == null ? null : ctx.data.get(key);
	}

	public Object put(Object key, Object value) {
		Context ctx = holder((String) key);
		return (ctx == null ? this : ctx).data.put(key, value);
	}

	public boolean containsKey(Object key) {
		return holder((String) key) != null;
	}

	public Object remove(Object key) {
		return data.remove(key);
	}

	public Set entrySet() {
		return data.entrySet();
	}

	public Object getService(String name) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			Object service = ctx.services.get(name);
			if (service != null) {
				return service;
			}
		}
		return rootContext == null ? null : rootContext.services.get(name);
	}

	public void addService(String name, Object service) {
		services.put(name, service);
	}

	public FormatElement getFormat(String name) {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			Object format = ctx.formats.get(name);
			if (format != null) {
				return (FormatElement) format;
			}
		}
		return rootContext == null ? null : (FormatElement) rootContext.formats.get(name);
	}

	public void addFormat(String name, FormatElement format) {
		formats.put(name, format);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** An independent context of the same name and chain: its data are copied, services and formats shared. */
	public Object clone() {
		Context copy = new Context(name);
		copy.data = data == null ? null : (KeyedCollection) data.clone();
		copy.parent = parent;
		copy.services = services;
		copy.formats = formats;
		copy.attributes = new HashMap(attributes);
		return copy;
	}

	public String toString() {
		return "Context[" + name + "]" + data;
	}
}
