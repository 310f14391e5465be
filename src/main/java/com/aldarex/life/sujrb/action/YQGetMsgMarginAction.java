/*
 * Asks the SMS platform for the account's remaining quota, billing information and total sent, and
 * copies them into the context. The margin, payInfo and sendTotal fields hold the context key
 * names to write under, set through the setters, not the values themselves. A reply whose status
 * is not Success is only logged and execute still returns "0"; any exception, such as a failed
 * call or unparsable JSON, becomes GENEException ERSMS0010.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.platform.action.YQSendMsgUtils;

/**
 * 获取短信余量
 */
public class YQGetMsgMarginAction extends LifeAction {

	/**
	 * 异常码
	 */
	private static final String ERROR_CODE = "ERSMS0010";
	/**
	 * 日志组件名称
	 */
	private static final String CCC_COMPONENT = "【【获取短信余量（短消息平台）】】";
	/**
	 * 剩余条数
	 */
	public String margin;
	/**
	 * 计费信息
	 */
	public String payInfo;
	/**
	 * 累计发送
	 */
	public String sendTotal;

	public String execute(Context in_context) throws GENEException {
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0,"开始");
		YQSendMsgUtils yqSendMsgUtils=new YQSendMsgUtils();
		String marginStr = "";
		try {
			marginStr = yqSendMsgUtils.getMsgRage();
			JSONObject jsObj = JSONObject.parseObject(marginStr);
			// containsKey is tested first, so getString is only compared when ReturnStatus is
			// present.
			if (jsObj.containsKey("ReturnStatus") &&jsObj.getString("ReturnStatus").equals("Success")) {
				in_context.put(this.margin, yqSendMsgUtils.getJSONObjectValue(jsObj, "Overage"));
				in_context.put(this.payInfo, yqSendMsgUtils.getJSONObjectValue(jsObj, "Payinfo"));
				in_context.put(this.sendTotal, yqSendMsgUtils.getJSONObjectValue(jsObj, "SendTotal"));
			}else {
		        GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "获取短信余量失败："+marginStr);
			}
		} catch (Exception e) {
	        GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "获取短信余量失败："+e);
			throw new GENEException(ERROR_CODE, "查询失败");
		}
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0,"结束");
		return "0";
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public void setSendTotal(String sendTotal) {
		this.sendTotal = sendTotal;
	}

}
