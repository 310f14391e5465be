/* Stand-in for the GENE framework (com.aldarex.gene): the session object, with the time it was last used. */
package com.aldarex.gene.session;

import java.util.Enumeration;
import java.util.Hashtable;

public class GENESession implements Session {

	private String id;

	private long lastAccessTime = System.currentTimeMillis();

	private Hashtable attributes = new Hashtable();

	public GENESession(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public Enumeration getAttributeNames() {
		return new Hashtable(attributes).keys();
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public String toString() {
		return "GENESession[" + id + "]";
	}
}
