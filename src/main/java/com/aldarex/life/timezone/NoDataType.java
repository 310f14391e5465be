/*
 * A pass-through data type: strings convert to themselves, every string validates, and values are
 * rendered with toString, with the locale ignored throughout.
 */
package com.aldarex.life.timezone;

import com.aldarex.gene.datatype.GENEDataType;

public class NoDataType extends GENEDataType {
	public Object convertFromString(String strValue, java.util.Locale locale)
			throws com.aldarex.gene.datatype.InvalidDataException {
		return strValue;
	}

	public String getStringValue(Object value, java.util.Locale locale) {
		// A null value throws NullPointerException here.
		return value.toString();
	}

	public boolean validateStringValue(String strValue)
			throws com.aldarex.gene.datatype.InvalidDataException {
		return true;
	}

	public boolean validateStringValue(String strValue,
			java.util.Locale locale)
			throws com.aldarex.gene.datatype.InvalidDataException {
		return true;
	}

	public String getJavaTypeName() {
		return "string";
	}

}
