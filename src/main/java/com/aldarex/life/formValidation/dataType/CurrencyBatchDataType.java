/*
 * Checks that a total amount has an optional minus sign and either no decimals or exactly two, and
 * that it equals the sum of the per-item amounts. Those amounts arrive as a String array in the
 * first attrsList entry, so setAttributes must run before validateStringValue. Otherwise the
 * "amount required" error is thrown. Blank or null totals pass, and every failure carries
 * errorCode.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * 自定义数据类型：货币、数值
 * </p>
 *
 */
public class CurrencyBatchDataType extends LifeValidationDataType {
  // 货币、数值
  private static final Pattern PATTERN_CURRENCY =
      Pattern.compile("^-?(([1-9]\\d*)|0)(\\.\\d{2})?$");

  // 单笔金额
  private String[] payAmount;

  @Override
  public boolean validateStringValue() throws InvalidDataException {
    if (inputValue != null && !"".equals(inputValue.trim())) {
      try {
        // The pattern accepts "12" and "-0.50", and rejects "012" and "1.5".
        if (!PATTERN_CURRENCY.matcher(inputValue).matches()) {
          String error = inputDesc + "格式有误，只能为数字";
          Trace.logError("LifeAction", error);
          InvalidDataException ide = new InvalidDataException(error);
          ide.setErrorCode(errorCode);
          throw ide;
        }
        // 单笔金额为空
        if (payAmount == null) {
          String error = "单笔金额不能为空";
          Trace.logError("LifeAction", error);
          InvalidDataException ide = new InvalidDataException(error);
          ide.setErrorCode(errorCode);
          throw ide;
        }
        // 合计单笔金额
        BigDecimal totalAmount = new BigDecimal("0");
        for (int i = 0; i < payAmount.length; i++) {
          BigDecimal amount = new BigDecimal(payAmount[i]);
          totalAmount = totalAmount.add(amount);
        }
        // 总笔数金额
        BigDecimal inputTotal = new BigDecimal(inputValue);
        // compareTo ignores scale, so items {"10", "5.5"} total 15.5 and match an input of
        // "15.50".
        if (inputTotal.compareTo(totalAmount) != 0) {
          String error = inputDesc + "金额数量有误";
          Trace.logError("LifeAction", error);
          InvalidDataException ide = new InvalidDataException(error);
          ide.setErrorCode(errorCode);
          throw ide;
        }

        return true;

      } catch (NumberFormatException e) {
        // The input has already matched the pattern, so this error comes from an item string that
        // BigDecimal cannot parse, such as "abc"; the items are not pattern-checked.
        String error = "金额格式有误";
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
      payAmount = (String[]) attrsList.get(0);
    }
  }

}
