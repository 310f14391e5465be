/* Stand-in for the GENE framework (com.aldarex.gene): base of the configured data types. */
package com.aldarex.gene.datatype;

public abstract class GENEDataType implements DataType {

	public GENEDataType() {
	}
}
