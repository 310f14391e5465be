/*
 * Tallies the outcome of one order into running counters kept in the context. State "90" adds one
 * to the success count and tranAmt to the success amount, state "91" does the same for the failure
 * fields, and the execution count rises either way. Every field is addressed by a context name set
 * through the setters, and counts and amounts are read and written back as strings.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

/**
 * 处理服务调用的返回信息；
 *
 */
public class DealScheduleResultAction extends LifeAction {

	/**
	 * Each of these holds the name of a context field, not the value itself.
	 */
	private String orderStateName; //订单的状态码，放在上下文里面
	private String executeTimesName; //执行次数，要在调用服务后返回，写入上下文
	private String successTimesName; //成功次数，放在上下文里面
	private String failTimesName; //失败次数,放在上下文中
	private String successAmtName; //成功金额,放在上下文中
	private String failAmtName; //失败金额,放在上下文中
	private String tranAmtName; //金额,放在上下文中
	
	public String execute(Context context) throws GENEException {
		
		//分析订单的处理结果之后，分别进行累加统计，以备修改主订单之用。
		String orderState = (String) context.getDataValue(orderStateName);
		String tranAmt = (String) context.getDataValue(tranAmtName);
		// tranAmt is parsed before the state is checked, so it must be a decimal string even when
		// the state is neither "90" nor "91".
		BigDecimal tranAmtF = new BigDecimal(tranAmt);
		
		if (orderState.equals("90")){ //订单成功，则成功笔数+1，成功金额+tranAmt
			//获取原次数
			String successTimesValue = (String) context.getDataValue(successTimesName);
			//累加1
			int times = Integer.parseInt(successTimesValue);
			times = times + 1;
			String successTimes = Integer.toString(times);
			context.setDataValue(successTimesName, successTimes);
			//累加原金额
			String successAmt = (String) context.getDataValue(successAmtName);
			BigDecimal successAmtF = new BigDecimal(successAmt);
			// Success count 2 with amount 100.00 and tranAmt 50.5 becomes 3 and 150.50.
			successAmtF = successAmtF.add(tranAmtF);
			successAmt = successAmtF.toString();
			context.setDataValue(successAmtName,successAmt);
			
		} else if (orderState.equals("91")) { //订单失败，则失败笔数+1，失败金额+tranAmt
			//获取原次数
			String failTimesValue = (String) context.getDataValue(failTimesName);
			//累加1
			int failCount = Integer.parseInt(failTimesValue);
			failCount = failCount + 1;
			String failTimes = Integer.toString(failCount);
			context.setDataValue(failTimesName, failTimes);
			//累加原金额
			String failAmt = (String) context.getDataValue(failAmtName);
			BigDecimal failAmtF = new BigDecimal(failAmt);
			failAmtF = failAmtF.add(tranAmtF);
			failAmt = failAmtF.toString();
			context.setDataValue(failAmtName, failAmt);
		} 
		
		// The execution count rises for every state, including states other than "90" and "91",
		// but only when the field already holds a value.
		String executeTimes = (String) context.getDataValue(executeTimesName);
		if (executeTimes != null){
			int executeCount = Integer.parseInt(executeTimes);
			executeCount = executeCount + 1;
			executeTimes = Integer.toString(executeCount);
			context.setDataValue(executeTimesName,executeTimes);
			
		}
		
		return "0";
	}
	public void setOrderStateName(String orderStateName) {
		this.orderStateName = orderStateName;
	}
	
	public void setExecuteTimesName(String executeTimesName) {
		this.executeTimesName = executeTimesName;
	}
	
	public void setSuccessTimesName(String successTimesName) {
		this.successTimesName = successTimesName;
	}
	public void setFailTimesName(String failTimesName) {
		this.failTimesName = failTimesName;
	}
	public void setSuccessAmtName(String successAmtName) {
		this.successAmtName = successAmtName;
	}
	public void setFailAmtName(String failAmtName) {
		this.failAmtName = failAmtName;
	}
	public void setTranAmtName(String tranAmtName) {
		this.tranAmtName = tranAmtName;
	}
    
}
