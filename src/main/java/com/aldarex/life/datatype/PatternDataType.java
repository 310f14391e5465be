/*
 * Validates text input against a regular expression set through setPattern: convertFromString
 * returns a matching non-empty string unchanged, returns an empty string for null or empty input,
 * and logs and throws InvalidDataException otherwise.
 */
package com.aldarex.life.datatype;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.Locale;
import java.util.regex.Pattern;

public class PatternDataType extends LifeDataType {

    private Pattern pattern;

    // convert from string
    public Object convertFromString(String aValue, Locale aLocale)
            throws InvalidDataException {
        // check string is not null or empty
        if (aValue != null && aValue.length() > 0) {
            // check the value against the configured pattern
            if (pattern != null && pattern.matcher(aValue).matches()) {
                return aValue.toString();
            } 

            // A null pattern, whether never set or left null by a failed compile, rejects every
            // non-empty value.
            String errMsg = "输入数据'" + aValue + "'格式有误";
            Trace.logError("LifeAction", errMsg);
            throw new InvalidDataException(errMsg);
        }
        return "";
    }

    public void setPattern(String regex) {
        try {
            // If compiling fails, the error is only logged and the previous pattern stays in
            // place.
            pattern = Pattern.compile(regex);
        } catch (RuntimeException e) {
            String errMsg = "正则表达式" + regex + "格式错误";
            Trace.logError("LifeCore", errMsg, e);
        }
    }
}
