package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;

import java.util.List;
import java.util.Locale;

public abstract class LifeValidationDataType implements LifeDataTypeInterface {
  public String inputValue;// 输入字段内容

  public String inputDesc;// 输入字段名称，输入错误时候提示用

  public String errorCode;// 校验输入字段的代码类型，用来决定错误信息的模板

  private static final String FIELD_VAR_FIX = ":";

  @Override
  public boolean validateStringValue() throws InvalidDataException {
    return true;
  }

  @Override
  public boolean validateStringValue(Locale locale) throws InvalidDataException {
    // The locale is ignored.
    return this.validateStringValue();
  }

  @Override
  public void setAttributes(List attrsList) {}

  @Override
  public void setInput(String input) {// input格式：field值+分割符+field名称+分割符+错误信息内容索引
    // Expects value:name:code; name and code are cut off from the right, so a colon inside the
    // value stays in the value. "a:b:" gives an empty errorCode.
    int codeAt = input.lastIndexOf(FIELD_VAR_FIX);
    int descAt = input.lastIndexOf(FIELD_VAR_FIX, codeAt - 1);
    inputValue = input.substring(0, descAt);
    inputDesc = input.substring(descAt + 1, codeAt);
    errorCode = input.substring(codeAt + 1);
  }

}
