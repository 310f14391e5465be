// Stand-in for com.aldarex.util.formula.FormulaValue of the maker's utility library
// (not served by any registry): a typed value of the formula engine.
package com.aldarex.util.formula;

import java.math.BigDecimal;

/**
 * A value and its type code. The codes are those the callers use: 0 integer, 1 decimal,
 * 2 string, 3 boolean, 6 no value, 9 any other object (e.g. a data element).
 * A number may be held as its text, as StringSizeOfIcoll does.
 */
public class FormulaValue {

    static final int INTEGER = 0;
    static final int DECIMAL = 1;
    static final int STRING = 2;
    static final int BOOLEAN = 3;
    static final int NONE = 6;
    static final int OBJECT = 9;

    public int nDataType = NONE;

    private Object value;

    public Object getValue() {
        return value;
    }

    /** Sets the value and the type code that fits it. */
    public void setValue(Object value) {
        this.value = value;
        if (value == null) {
            nDataType = NONE;
        } else if (value instanceof String) {
            nDataType = STRING;
        } else if (value instanceof Boolean) {
            nDataType = BOOLEAN;
        } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            nDataType = DECIMAL;
        } else if (value instanceof Number) {
            nDataType = INTEGER;
        } else {
            nDataType = OBJECT;
        }
    }

    public String sStringValue() {
        return value == null ? null : value.toString();
    }

    /** Sets a text; a number type stays (the text is the number), any other type becomes string. */
    public void sStringValue(String text) {
        value = text;
        if (nDataType != INTEGER && nDataType != DECIMAL) {
            nDataType = STRING;
        }
    }

    public int nIntValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return new BigDecimal(value.toString().trim()).intValue();
    }

    public boolean bBooleanValue() {
        return Boolean.TRUE.equals(value);
    }

    public void bBooleanValue(boolean flag) {
        value = Boolean.valueOf(flag);
        nDataType = BOOLEAN;
    }
}
