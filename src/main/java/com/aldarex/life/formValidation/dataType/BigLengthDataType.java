/*
 * Caps the character length of a field at maxLength, which defaults to 18 and can be replaced by
 * the first attrsList entry. Null, blank or the literal text "null" pass without any check.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;

public class BigLengthDataType extends LifeValidationDataType {
  // 字段长度
  private String maxLength = "18";

  @Override
  public boolean validateStringValue() throws InvalidDataException {

    if (inputValue == null || "".equals(inputValue.trim()) || "null".equals(inputValue)) {
      return true;
    }
    // Prints the raw value to standard output on each non-blank call.
    System.out.println(inputValue);


    try {
      // A maximum of 0 or less disables the check; with "18", a 19-character value fails, and no
      // errorCode is set on the exception.
      if (Integer.parseInt(maxLength) > 0 && Integer.parseInt(maxLength) < inputValue.length()) {
        String error = inputDesc + "长度有误，最长为" + maxLength + "位";
        Trace.logError("LifeAction", error);
        InvalidDataException ide = new InvalidDataException(error);
        throw ide;
      }
      return true;
    }
    catch (NumberFormatException e) {
      // Reached when maxLength is not an integer.
      String error = inputDesc + "最大长度有误";
      Trace.logError("LifeAction", error);
      InvalidDataException ide = new InvalidDataException(error);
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
