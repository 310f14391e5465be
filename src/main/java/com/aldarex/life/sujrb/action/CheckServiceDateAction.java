/*
 * Decides whether a date is a working day for a bank, writes the answer to the field named by
 * flagField, and always returns "0". The transfer channel and bank id fields must both be
 * non-empty, or a TranFailException is thrown before anything is written. Only channels "3" and
 * "5" are checked, through a ServiceTimeChecker backed by BigAmtServiceTimeProvider. Other
 * channels keep the flag at "0".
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
 * 检查营业时间的Action，如果不在营业日当中，则返回flag标识符
 * 
 */
public class CheckServiceDateAction extends LifeAction{
	
	/* 作为判断依据的字段名，默认使用当前系统日期 */
    private String dateField;
    
    /* 结果标识符字段名 */
    private String flagField;
    
    /* 银行机构号域名 */
    private String bankIdField;
    
    /* 转账渠道域名 */
    private String transferChannelField;

    public String execute(Context context) throws GENEException {
    	String transferChannel = (String)context.getDataValue(transferChannelField);
    	String bankId = (String)context.getDataValue(bankIdField);
    	if(transferChannel == null || "".equals(transferChannel)) throw new TranFailException("NE0001", "'转账渠道域不能为空'");
    	if(bankId == null || "".equals(bankId)) throw new TranFailException("NE0001", "'机构号域不能为空'");
    	
    	// Resetting the flag before the channel test means a value left by an earlier step never
    	// survives this action.
    	context.put(flagField, "0");
    	if(transferChannel.equals("3") || transferChannel.equals("5")){
	        /* 获取日期 */
	        String date = LifeStandard.getServerTime("yyyyMMdd");
	        // A configured dateField replaces the server date read as yyyyMMdd. Its context value
	        // is passed to the checker unchanged, so it must use that same eight-digit form.
	        if (dateField != null && dateField.length() > 0) {
	            date = (String) context.get(dateField);
	        }
	        
	        /* 检查营业时间 */
	        ServiceTimeChecker checker = new ServiceTimeChecker(new BigAmtServiceTimeProvider());
	        if (!checker.isWorkDate(date, bankId)) {
	            context.put(flagField, "1");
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

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }
}
