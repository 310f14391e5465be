/*
 * Builds a LifeActionLogInfo from the configured template, logger class, business code and
 * operator type. It publishes that object in the context under "logFieldDefine", where other code
 * in the flow can read it.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.log.LifeActionLogInfo;

/**
 * 
 * 描述：用于配置流程中Logger信息。
 * 
 * Action配置示例：<br>
 * <Class name="LoggerDefineAction" /><br>
 * 		<Field name="logFormatStr">交易编码=#org1，报文头=#org2，报文体=#org3</Field><br>
 * 		<Field name="loggerClassName">com.aldarex.life.log.LifeLoggerOBJECT</Field><br>
 * 		<Field name="businessCode">org1</Field><!-- 如果不配置默认为空 --><br>
 * 		<Field name="operatorType">1</Field><!-- 如果不配置默认为1 --><br>
 * </Class>
 */

public class LoggerDefineAction extends LifeAction {
	
	private String businessCode; //交易编码，默认为空
	
	private String logFormatStr;   //日志模板
	
	private String loggerClassName;  //日志ＤＯ
	
	private String operatorType; //操作类型（存软状态?  1：不存软状态，  2：存软状态，并且在流程结束删除   3：存软状态，并在登陆前的日志进行锁定，（用于查询类交易）
	
	public String execute(Context context) throws GENEException {
		// A fresh info object is built on every call, so each execution publishes its own
		// instance.
		LifeActionLogInfo log = new LifeActionLogInfo();
		log.setLogFormat(logFormatStr);
		log.setLoggerClassName(loggerClassName);
		log.setBusinessCode(businessCode);
		// A null or empty operator type is replaced with "1" in the field itself, so the default
		// remains for later executions of this same instance.
		if(operatorType == null || "".equals(operatorType)){
			operatorType="1";
		}
		log.setOperatorType(operatorType);
		
		
		context.put("logFieldDefine", log);
		return "0";
	}
	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}
	public void setLogFormatStr(String logFormatStr) {
		this.logFormatStr = logFormatStr;
	}
	public void setLoggerClassName(String loggerClassName) {
		this.loggerClassName = loggerClassName;
	}
	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}
	
	
}
