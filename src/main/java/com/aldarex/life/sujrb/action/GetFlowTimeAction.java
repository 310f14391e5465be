/*
 * Builds a flow serial number and stores it in a context field. The number is the userId without
 * its first three characters, then the current time in the configured pattern without its first
 * two characters, then the value of the configured input field. The three configuration fields
 * must be non-empty, or TranFailException with code EBLN0011 is thrown before the context is read.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.util.Date;

/**
 * @功能说明: <!-- 获取流水号 -->
 */
public class GetFlowTimeAction extends LifeAction {

    /**
     * inputNo and outputNo name context fields; dateFormat is the date pattern itself.
     */
    String inputNo;
    String dateFormat;
    String outputNo;

    private static final String ERROR_CODE_POOL = "EBLN0011";

    public String execute(Context context) throws GENEException {
        // 1.判断参数值是否为空
        if (null == inputNo || "".equals(inputNo)) {
            throw new TranFailException(ERROR_CODE_POOL, "inputNo名称不能为空");
        }
        if (null == dateFormat || "".equals(dateFormat)) {
            throw new TranFailException(ERROR_CODE_POOL, "日期格式不能为空");
        }

        if (null == outputNo || "".equals(outputNo)) {
            throw new TranFailException(ERROR_CODE_POOL, "存储格式序列域不能为空");
        }
        // 2.从Context中获取用户userId，去掉首3位

        String userId = (String) context.getDataValue("userId");
        // userId must exist and have at least three characters, otherwise this throws.
        userId = userId.substring(3);

        // 3.从Context中获取输入数据
        String inputReq = (String) context.getDataValue(inputNo);
        // 4.获取日期
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Example: userId "ABC123", pattern yyyyMMddHHmmss and input "9" give "123", then a
        // 12-digit time stamp without the century, then "9".
        String flowNo = userId + sdf.format(date).substring(2) + inputReq;

        // 5.返回结果
        context.setDataValue(outputNo, flowNo);

        return "0";
    }

    public String getInputNo() {
        return inputNo;
    }

    public void setInputNo(String inputNo) {
        this.inputNo = inputNo;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getOutputNo() {
        return outputNo;
    }

    public void setOutputNo(String outputNo) {
        this.outputNo = outputNo;
    }
}
