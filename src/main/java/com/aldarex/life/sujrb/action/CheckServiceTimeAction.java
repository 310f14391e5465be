/*
 * Checks whether a moment falls within a bank's service hours, records the result in context
 * fields, and always returns "0". The transfer channel and bank id fields must both be non-empty,
 * or a TranFailException is thrown. The flag is then set to "0". For channels "3" and "5" only, a
 * ServiceTimeChecker backed by BigAmtServiceTimeProvider is consulted. Outside service hours the
 * flag becomes "1" and the next working date is stored.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.util.BigAmtServiceTimeProvider;
import com.aldarex.life.sujrb.util.ServiceTimeChecker;

/**
 * 检查营业时间的Action，如果不在营业时间当中，则返回flag标识符
 * 
 */
public class CheckServiceTimeAction extends LifeAction{
	
	/* 作为判断依据的字段名，默认使用当前系统时间 */
    private String timeField;
    
    /* 结果标识符字段名 */
    private String flagField;
    
    /* 下一个工作日字段名 */
    private String nextDateField;
    
    /* 银行机构号域 */
    private String bankIdField;
    
    /* 转账渠道域名 */
    private String transferChannelField;

    public String execute(Context context) throws GENEException {
    	String transferChannel = (String)context.getDataValue(transferChannelField);
    	String bankId = (String)context.getDataValue(bankIdField);
    	if(transferChannel == null || "".equals(transferChannel)) throw new TranFailException("NE0001", "'转账渠道域不能为空'");
    	if(bankId == null || "".equals(bankId)) throw new TranFailException("NE0001", "'机构号域不能为空'");
    	
    	context.put(flagField, "0");
    	if(transferChannel.equals("3") || transferChannel.equals("5")){
	        /* 获取时间 */
	        String time = LifeStandard.getServerTime("yyyyMMddHHmmss");
	        // The server time is read as yyyyMMddHHmmss unless timeField names a context field,
	        // whose value is used as is instead.
	        if (timeField != null && timeField.length() > 0) {
	            time = (String) context.get(timeField);
	        }
	        
	        /* 检查营业时间 */
	        ServiceTimeChecker checker = new ServiceTimeChecker(new BigAmtServiceTimeProvider());
	        if (!checker.isWorkTime(time, bankId)) {
	            context.put(flagField, "1");
	            // The next working date is written only in this branch. nextDateField keeps any
	            // earlier value when the time is within hours or the channel is not checked.
	            context.put(nextDateField, checker.getNextWorkDate(time, bankId));
	        } 
        }
        return "0";
    }

    public void setBankIdField(String bankIdField) {
        this.bankIdField = bankIdField;
    }

    public void setTransferChannelField(String transferChannelField) {
        this.transferChannelField = transferChannelField;
    }

    public void setFlagField(String flagField) {
        this.flagField = flagField;
    }

    public void setTimeField(String timeField) {
        this.timeField = timeField;
    }

    public void setNextDateField(String nextDateField) {
        this.nextDateField = nextDateField;
    }
}
