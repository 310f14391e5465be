/*
 * Defines a field validator: setInput supplies the value, name and error code, setAttributes
 * supplies settings for the type, and validateStringValue then returns true or throws
 * InvalidDataException.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;

import java.util.List;
import java.util.Locale;

public interface LifeDataTypeInterface {
  public boolean validateStringValue() throws InvalidDataException;

  public boolean validateStringValue(Locale locale) throws InvalidDataException;

  public void setAttributes(List attrsList);

  public void setInput(String input);
}
