/*
 * Accepts a field as a signed amount, either in whole units or with exactly two decimals, and caps
 * its text length at maxLength. The default is 18 and can be replaced through setAttributes. Blank
 * or null input passes, and each failure is logged and thrown with errorCode.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;
import java.util.regex.Pattern;

public class CurrencyDataType extends LifeValidationDataType {
    // 货币、数值
    private static final Pattern PATTERN_CURRENCY = Pattern.compile("^-?(([1-9]\\d*)|0)(\\.\\d{2})?$");

    // 数值长度
    private String maxLength = "18";

    @Override
    public boolean validateStringValue() throws InvalidDataException {
        if (null == inputValue || "".equals(inputValue.trim())) {
            return true;
        }

        try {
            // The pattern accepts "0", "-3" and "12.30", and rejects "00", "1.2" and "1.234".
            if (!PATTERN_CURRENCY.matcher(inputValue).matches()) {
                String error = inputDesc + "格式有误，只能为数字";
                Trace.logError("LifeAction", error);
                InvalidDataException ide = new InvalidDataException(error);
                ide.setErrorCode(errorCode);
                throw ide;
            }
            // The length includes the sign and the point, so "-123.45" counts as 7 characters; a
            // limit of 0 or less disables the check.
            if (Integer.parseInt(maxLength) > 0 && Integer.parseInt(maxLength) < inputValue.length()) {
                String error = inputDesc + "长度有误，最长为" + maxLength + "位数字";
                Trace.logError("LifeAction", error);
                InvalidDataException ide = new InvalidDataException(error);
                ide.setErrorCode(errorCode);
                throw ide;
            }

            return true;
        } catch (NumberFormatException e) {
            // Only a non-numeric maxLength reaches here, because the pattern has already passed.
            String error = inputDesc + "最大长度有误";
            Trace.logError("LifeAction", error);
            InvalidDataException ide = new InvalidDataException(error);
            ide.setErrorCode(errorCode);
            throw ide;
        }
    }

    @Override
    public void setAttributes(List attrsList) {
        if (attrsList != null && attrsList.size() > 0) {
            maxLength = (String) attrsList.get(0);
        }
    }

}
