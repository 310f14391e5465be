/*
 * Fails a field that is null, whitespace-only or the literal text "null". The message joins the
 * field name with the display text that LifeStandard returns for errorCode.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

public class RequiredDataType extends LifeValidationDataType {
  @Override
  public boolean validateStringValue() throws InvalidDataException {

    // The "null" comparison is case-sensitive, so "NULL" passes.
    if (inputValue == null || inputValue.trim().length() == 0 || "null".equals(inputValue)) {
      String error = inputDesc + LifeStandard.getErrorInfo(errorCode).getShowMsg();
      Trace.logError("LifeAction", error);
      InvalidDataException ide = new InvalidDataException(error);
      ide.setErrorCode(errorCode);
      throw ide;
    }
    return true;
  }
}
