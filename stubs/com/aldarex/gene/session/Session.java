/* Stand-in for the GENE framework (com.aldarex.gene): a user session kept by the session manager, with named attributes. */
package com.aldarex.gene.session;

import java.util.Enumeration;

public interface Session {

	String getId();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	void removeAttribute(String name);

	Enumeration getAttributeNames();
}
