/*
 * Stand-in for the GENE framework (com.aldarex.gene): a named list of rows (KeyedCollections),
 * with a row template that new rows are cloned from.
 */
package com.aldarex.gene.data;

import java.util.ArrayList;

public class IndexedCollection extends ArrayList implements DataElement {

	private String name;

	private DataElement template;

	public IndexedCollection() {
	}

	public IndexedCollection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String name) {
		this.name = name;
	}

	/** The row template, null until set. */
	public DataElement getDataElement() {
		return template;
	}

	public void setDataElement(DataElement template) {
		this.template = template;
	}

	public void addDataElement(DataElement element) {
		add(element);
	}

	public DataElement getElementAt(int index) {
		return (DataElement) get(index);
	}

	public void removeElementAt(int index) {
		remove(index);
	}

	public void removeAll() {
		clear();
	}

	public String toJSon() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			Object row = get(i);
			sb.append(row instanceof DataElement ? ((DataElement) row).toJSon() : DataField.quote(String.valueOf(row)));
		}
		return sb.append(']').toString();
	}

	/** An independent copy: rows and template are copied too. */
	public Object clone() {
		IndexedCollection copy = new IndexedCollection(name);
		copy.template = template == null ? null : (DataElement) template.clone();
		for (int i = 0; i < size(); i++) {
			Object row = get(i);
			copy.add(row instanceof DataElement ? ((DataElement) row).clone() : row);
		}
		return copy;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		for (int i = 0; i < size(); i++) {
			sb.append(get(i));
		}
		return sb.append("</").append(name).append('>').toString();
	}
}
