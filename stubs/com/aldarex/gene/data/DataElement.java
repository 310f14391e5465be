/* Stand-in for the GENE framework (com.aldarex.gene): what a context holds, a field or a collection. */
package com.aldarex.gene.data;

public interface DataElement {

	String getName();

	/** The element as JSON text: a string for a field, an object or an array for a collection. */
	String toJSon();

	Object clone();
}
