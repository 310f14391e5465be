/*
 * Calculates a transaction fee with the stored procedure "feeCalculate". Configured input values
 * are copied into fixed fc_ context fields and the output fields are reset. The procedure runs on
 * a pooled connection, its return code is checked, and the results are copied into the configured
 * output fields, rounded where they are amounts. The connection is released on every path. A
 * GENEException becomes a TranFailException unless throwException is false, in which case "0" is
 * returned.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;

import org.apache.commons.lang.StringUtils;

/**
 * 手续费计算调用
 */
public class FeeCalculateAction extends LifeJDBCAction {

  /**
   * Context keys, except the system flag, which may also be a literal value.
   */
  private String inputFeeSysFlag;//交易系统标识

  private String inputFeeAccountNo;//手续费收费账号

  private String inputFeeBusinessCode;//业务编号

  private String inputFeeTranAmount;//交易金额

  private String inputFeeVipFlag;//vip标识

  private String inputFeeBusinessDiscount;//业务折扣率


  private String outputFeeAmount;//返回金额

  private String outputFeeDiscount;//返回折扣

  private String outputFeeType;//返回手续费类型

  public String getOutputFeeType() {
	return outputFeeType;
  }

  public void setOutputFeeType(String outputFeeType) {
	this.outputFeeType = outputFeeType;
  }

  /**
   * Defaults to true; setThrowException sets it from a string.
   */
  private boolean throwException = true;

  /**
   * Fixed field names through which the context exchanges values with the procedure.
   */
  private static final String IN_FEE_SYS_FLAG = "fc_inputFeeSysFlag";
  private static final String IN_FEE_ACC_NO = "fc_inputFeeAccountNo";
  private static final String IN_FEE_BSN_CODE = "fc_inputFeeBusinessCode";
  private static final String IN_FEE_TRA_AMT =  "fc_inputFeeTranAmount";
  private static final String IN_FEE_VIPFLAG = "fc_inputFeeVipFlag";
  private static final String IN_FEE_BUSINESSDISCOUNT = "fc_inputFeeBusinessDiscount";

  private static final String OUT_FEE_AMOUNT = "fc_outputFeeAmount";

  private static final String OUT_FEE_DISCOUNT = "fc_outputFeeDiscount";

  private static final String OUT_FEE_TYPE = "fc_outputFeeType";

  private static final String PROC_RET_CODE = "fc_outputProcRetCode";

  public String execute(Context context) throws GENEException {
    Connection conn = null;
    try {
      String systemFlag = inputFeeSysFlag;
      // If the configured flag is not a context key, the text itself is sent as the system flag.
      if (context.containsKey(inputFeeSysFlag)) {
        systemFlag = (String) context.get(inputFeeSysFlag);
      }
      addDataField(context, IN_FEE_SYS_FLAG, systemFlag);
      addDataField(context, IN_FEE_ACC_NO, context.getDataValue(inputFeeAccountNo));
      addDataField(context, IN_FEE_BSN_CODE, context.getDataValue(inputFeeBusinessCode));
      addDataField(context, IN_FEE_TRA_AMT, context.getDataValue(inputFeeTranAmount));
      addDataField(context, IN_FEE_VIPFLAG, context.getDataValue(inputFeeVipFlag));
      // 确认折扣率  业务折扣优先
      if(StringUtils.isNotEmpty((String)context.get(inputFeeBusinessDiscount))){
        String  businessDiscount = (String)context.getDataValue(inputFeeBusinessDiscount);
        addDataField(context, IN_FEE_BUSINESSDISCOUNT, businessDiscount);

      }else {
        String  businessDiscount = "1.00";
        addDataField(context, IN_FEE_BUSINESSDISCOUNT, businessDiscount);
      }

      // The outputs are reset to empty before the call, so values left by an earlier calculation
      // on the same context cannot be read as this one's.
      addDataField(context, OUT_FEE_AMOUNT, "");

      addDataField(context, OUT_FEE_DISCOUNT, "");

      addDataField(context, PROC_RET_CODE, "");

      addDataField(context, OUT_FEE_TYPE, "");

      conn = LifeDBAccess.getConnection(getDataSource());

      String procName = "feeCalculate";

      // The return code comes back as text. Non-numeric codes are mapped to -1 so that they fail
      // the check below like any non-zero code.
      String retCode = LifeDBAccess.executeProcedure(context,
          conn, procName);
      int result;
      try {
        result = Integer.parseInt(retCode);
      } catch (NumberFormatException e) {
        result = -1;
      }
      if(result != 0) {
        throw new TranFailException("EBPB0101", "计算当前交易手续费异常！");
      }

      // Copied only when an output key is configured. ROUND_UP rounds away from zero at two
      // decimals, so "1.231" becomes "1.24" and "1.2" becomes "1.20".
      if (outputFeeAmount != null && outputFeeAmount.length() > 0) {
        String feeAmount = (String)context.getDataValue(OUT_FEE_AMOUNT);
        // An empty or non-numeric amount from the procedure makes new BigDecimal throw
        // NumberFormatException, which the catch below does not handle.
        BigDecimal bg = new BigDecimal(feeAmount);
        context.put(outputFeeAmount, bg.setScale(2,BigDecimal.ROUND_UP).toString());
      }
      if (outputFeeType != null && outputFeeType.length() > 0) {
        String feeType = (String)context.getDataValue(OUT_FEE_TYPE);
        context.put(outputFeeType, feeType);
      }
      if (outputFeeDiscount != null && outputFeeDiscount.length() > 0) {
        String feeDiscount = (String)context.getDataValue(OUT_FEE_DISCOUNT);
        BigDecimal bg = new BigDecimal(feeDiscount);
        context.put(outputFeeDiscount, bg.setScale(2,BigDecimal.ROUND_UP).toString());
      }
    } catch (GENEException empe) {
      Trace.logError("LifeAction", empe.getMessage(), empe);
      // When throwException is false the error is only logged and the method returns "0", with the
      // outputs possibly still empty.
      if (throwException) {
        throw new TranFailException("EBPB0101", "计算当前交易手续费异常！");
      }
    } finally {
      // Runs whether the call succeeded or failed.
      LifeDBAccess.releaseConnection(getDataSource(), conn);
    }
    return "0";
  }

  public String getInputFeeBusinessDiscount() {
	return inputFeeBusinessDiscount;
  }

  public void setInputFeeBusinessDiscount(String inputFeeBusinessDiscount) {
	this.inputFeeBusinessDiscount = inputFeeBusinessDiscount;
  }

  /**
   * Updates the field if the context already has it and creates it otherwise, so a field left by
   * an earlier run is overwritten instead of added again.
   */
  private void addDataField(Context context, String name, Object value) throws GENEException {
    if (context.containsKey(name)) {
      context.put(name, value);
    } else {
      context.addDataField(name, value);
    }
  }

  public void setInputFeeSysFlag(String inputFeeSysFlag) {
    this.inputFeeSysFlag = inputFeeSysFlag;
  }

  public void setInputFeeAccountNo(String inputFeeAccountNo) {
    this.inputFeeAccountNo = inputFeeAccountNo;
  }

  public void setInputFeeBusinessCode(String inputFeeBusinessCode) {
    this.inputFeeBusinessCode = inputFeeBusinessCode;
  }

  public void setInputFeeTranAmount(String inputFeeTranAmount) {
    this.inputFeeTranAmount = inputFeeTranAmount;
  }

  public void setInputFeeVipFlag(String inputFeeVipFlag) {
    this.inputFeeVipFlag = inputFeeVipFlag;
  }

  public void setOutputFeeAmount(String outputFeeAmount) {
    this.outputFeeAmount = outputFeeAmount;
  }

  public void setOutputFeeDiscount(String outputFeeDiscount) {
    this.outputFeeDiscount = outputFeeDiscount;
  }

  /**
   * Only "true", in any case, gives true; null or any other text turns the exception off.
   */
  public void setThrowException(String throwException) {
    this.throwException = Boolean.valueOf(throwException).booleanValue();
  }

}
