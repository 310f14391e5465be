/*
 * Checks account numbers entered as text: convertFromString accepts only digit strings, and when
 * setAccountLength has been given a positive length, only strings of exactly that length; failures
 * are logged and thrown as InvalidDataException.
 */
package com.aldarex.life.datatype;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.Locale;
import java.util.regex.Pattern;

public class AccountDataType extends LifeDataType {

    private static final Pattern PATTERN_INTEGER = Pattern.compile("^[0-9]+$");

    /**
     * Zero or a negative length leaves the length unchecked, so any count of digits passes.
     */
    private int accountLength = 0;

    // convert from string
    public Object convertFromString(String aValue, Locale aLocale)
            throws InvalidDataException {
        // check string is not null or empty
        if (aValue != null && !"".equals(aValue)) {
            // check that the value consists of digits only
            if (PATTERN_INTEGER.matcher(aValue).matches()) {
                // For example, with a length of 19, the value '12345' is rejected here.
                if (accountLength > 0 && accountLength != aValue.length()) {
                    String errMsg = "账号格式有误，正确格式为" + accountLength + "位数字";
                    Trace.logError("LifeAction", errMsg);
                    throw new InvalidDataException(errMsg);
                }
                return aValue.toString();
            } else {
                String errMsg = "账号格式有误，只能为数字";
                Trace.logError("LifeAction", errMsg);
                throw new InvalidDataException(errMsg);
            }
        }

        // Null or empty input is not an error and converts to an empty string.
        return "";
    }

    public void setAccountLength(int accountLength) {
        this.accountLength = accountLength;
    }
}
