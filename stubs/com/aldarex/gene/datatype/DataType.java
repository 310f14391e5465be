/* Stand-in for the GENE framework (com.aldarex.gene): converts posted text to a typed value. */
package com.aldarex.gene.datatype;

import java.util.Locale;

public interface DataType {

	Object convertFromString(String value, Locale locale) throws InvalidDataException;
}
