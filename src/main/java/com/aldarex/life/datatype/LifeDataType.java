package com.aldarex.life.datatype;

import com.aldarex.gene.datatype.GENEDataType;

import java.util.Locale;

/**
 * Abstract base class for the Life data types. Concrete sub classes must specify convertFromString;
 * getStringValue, getJavaTypeName and validateStringValue have default implementations here.
 *
 */
public abstract class LifeDataType extends GENEDataType {

    // get Java type name
    public String getJavaTypeName() {
        return this.getClass().getName();
    }

    // get string value representation
    public String getStringValue(Object aValue, Locale aLocale) {
        return aValue.toString();
    }

    public boolean validateStringValue(String aValue) {
        return true;
    }
    
	public boolean validateStringValue (String value, java.util.Locale locale) {
		return validateStringValue(value);
	}
}
