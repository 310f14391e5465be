/*
 * Stand-in for the GENE framework (com.aldarex.gene): a named collection of data elements by name,
 * in insertion order. The map's values are the elements (DataField or collection); get(name) gives
 * a field's value, or the collection itself.
 */
package com.aldarex.gene.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyedCollection extends LinkedHashMap implements DataElement {

	private String name;

	private boolean append;

	public KeyedCollection() {
	}

	public KeyedCollection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String name) {
		this.name = name;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public Object get(Object key) {
		Object element = super.get(key);
		return element instanceof DataField ? ((DataField) element).getValue() : element;
	}

	/** Sets the value of the field of that name, adding the field when absent; a collection is held as it is. */
	public Object put(Object key, Object value) {
		Object old = super.get(key);
		if (value instanceof DataElement) {
			super.put(key, value);
		} else if (old instanceof DataField) {
			((DataField) old).setValue(value);
		} else {
			super.put(key, new DataField((String) key, value));
		}
		return old instanceof DataField ? ((DataField) old).getValue() : old;
	}

	public void putAll(Map map) {
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	public DataElement getDataElement(String name) throws InvalidArgumentException {
		Object element = super.get(name);
		if (element == null) {
			throw new InvalidArgumentException("Data element [" + name + "] not found in " + this.name);
		}
		return (DataElement) element;
	}

	public DataElement getDataElement(int index) throws InvalidArgumentException {
		if (index < 0 || index >= size()) {
			throw new InvalidArgumentException("Index " + index + " out of " + this.name);
		}
		Iterator it = values().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return (DataElement) it.next();
	}

	public Object getDataValue(String name) throws ObjectNotFoundException, InvalidArgumentException {
		if (!containsKey(name)) {
			throw new ObjectNotFoundException("Data [" + name + "] not found in " + this.name);
		}
		return get(name);
	}

	public void setDataValue(String name, Object value) throws ObjectNotFoundException, InvalidArgumentException {
		if (!containsKey(name) && !append) {
			throw new ObjectNotFoundException("Data [" + name + "] not found in " + this.name);
		}
		put(name, value);
	}

	public void addDataField(String name, Object value) throws InvalidArgumentException, DuplicatedDataNameException {
		if (name == null) {
			throw new InvalidArgumentException("Data name is null");
		}
		if (containsKey(name)) {
			throw new DuplicatedDataNameException("Data [" + name + "] already in " + this.name);
		}
		super.put(name, new DataField(name, value));
	}

	public void addDataElement(DataElement element) {
		super.put(element.getName(), element);
	}

	public void addIndexedCollection(IndexedCollection iColl) {
		addDataElement(iColl);
	}

	public void addKeyedCollection(KeyedCollection kColl) {
		addDataElement(kColl);
	}

	public String toJSon() {
		StringBuilder sb = new StringBuilder("{");
		for (Iterator it = entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(DataField.quote(String.valueOf(entry.getKey()))).append(':');
			sb.append(((DataElement) entry.getValue()).toJSon());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}

	/** An independent copy: the elements are copied too. */
	public Object clone() {
		KeyedCollection copy = new KeyedCollection(name);
		copy.append = append;
		for (Iterator it = entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			copy.superPut(entry.getKey(), ((DataElement) entry.getValue()).clone());
		}
		return copy;
	}

	private void superPut(Object key, Object element) {
		super.put(key, element);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		for (Iterator it = values().iterator(); it.hasNext();) {
			sb.append(it.next());
		}
		return sb.append("</").append(name).append('>').toString();
	}
}
