/*
 * Checks that a field value is made of digits only and, when the configured length is positive, is
 * exactly that many digits long. setAttributes may replace the default length of 14 with the first
 * list entry, which is kept as text and parsed on each validation. Every failure is logged and
 * thrown as an InvalidDataException carrying errorCode.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;
import java.util.regex.Pattern;

public class AccountDataType extends LifeValidationDataType {
  // 只能为数字
  private static final Pattern PATTERN_INTEGER = Pattern.compile("^[0-9]+$");

  // 账号长度
  private String accountLength = "14";

  @Override
  public boolean validateStringValue() throws InvalidDataException {

    // Null or whitespace-only values skip both checks and return true; the pattern below runs on
    // the untrimmed value, so " 123" fails it.
    if (inputValue != null && !"".equals(inputValue.trim())) {

      try {
        if (!PATTERN_INTEGER.matcher(inputValue).matches()) {
          String error = inputDesc + "格式有误，只能为数字";
          Trace.logError("LifeAction", error);
          InvalidDataException ide = new InvalidDataException(error);
          ide.setErrorCode(errorCode);
          throw ide;
        }

        // A length of 0 or less turns this check off; with "14", a 13-digit value fails.
        if (Integer.parseInt(accountLength) > 0 && Integer.parseInt(accountLength) != inputValue.length()) {
          String error = inputDesc + "格式有误，正确格式为" + accountLength + "位数字";
          Trace.logError("LifeAction", error);
          InvalidDataException ide = new InvalidDataException(error);
          ide.setErrorCode(errorCode);
          throw ide;
        }
        return true;
      }
      catch (NumberFormatException e) {
        // Only Integer.parseInt in the try block can throw here, so a non-numeric accountLength
        // such as "14a" is reported as an error on the input field.
        String error = inputDesc + "长度有误";
        Trace.logError("LifeAction", error);
        InvalidDataException ide = new InvalidDataException(error);
        ide.setErrorCode(errorCode);
        throw ide;
      }
    }
    return true;
  }

  @Override
  public void setAttributes(List attrsList) {
    if (attrsList != null && attrsList.size() > 0) {
      accountLength = (String) attrsList.get(0);
    }
  }

}
