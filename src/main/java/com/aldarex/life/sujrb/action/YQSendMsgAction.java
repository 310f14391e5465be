/*
 * Sends one SMS text to one or more comma-separated mobile numbers through YQSendMsgUtils and
 * turns a failed send into a GENEException with code ERSMS0001. The public fields hold names of
 * context data elements, not values, and are filled through the setters. execute looks up their
 * values in the Context, takes a pooled connection for the send and releases it in the finally
 * block whether the send works or not.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.platform.action.YQSendMsgUtils;

import java.sql.Connection;

/**
 * 通过短消息平台发送短信
 */
public class YQSendMsgAction extends LifeAction {
	private static final String ERROR_CODE = "ERSMS0001";
	/**手机号（逗号为分隔）*/
	public String mobileNos;
	/**短信 内容*/
	public String mobileMessage;
	/**业务机构*/
	public String opeBranchId;
	/**业务员号*/
	public String opUserNo;
	/**类型*/
	public String type;
	
	private static final String CCC_COMPONENT = "【【发送短信（短消息平台）】】";

	@Override
	public String execute(Context context) throws GENEException {
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "开始");
		
		YQSendMsgUtils msgUtils = new YQSendMsgUtils();
		
		String mobileNos = "";
		// If the phone-number element yields null, toString throws here, so the action logs it and
		// returns "0" without sending anything.
		try {
			mobileNos = context.getDataValue(this.mobileNos).toString();
		} catch(NullPointerException e) {
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "手机号为空");
			return "0";
		}
		
		String mobileMessage = context.getDataValue(this.mobileMessage).toString();
		
		String opeBranchId = "";
		String opUserNo = "";
		
		// Branch and operator values are looked up only when their element names are configured;
		// otherwise empty strings are sent.
		if(this.opeBranchId != null && !this.opeBranchId.equals("")) {
			opeBranchId = context.getDataValue(this.opeBranchId).toString();
		}
		
		if(this.opUserNo != null && !this.opUserNo.equals("")) {
			opUserNo = context.getDataValue(this.opUserNo).toString();
		}
		
		if(this.type == null)
			this.type = "";
		
		// Type "2" turns the confirmation flag off; any other type, including a null type coerced
		// to empty, keeps it on.
		boolean sendConfirm = true;
		
		if("2".equals(this.type))
			sendConfirm = false;
		
		Connection connection = LifeDBAccess.getConnection();
		
		// The count passed along is the number of comma-separated parts, e.g. "a,b,c" gives "3".
		String mobilesCount = String.valueOf(mobileNos.split(",").length);
		try {
			String msgResult = msgUtils.sendMessage(connection, opeBranchId, opUserNo, 
					mobileMessage, mobileNos, mobilesCount, type, sendConfirm);
			JSONObject jo = JSONObject.parseObject(msgResult);
			String ReturnStatus = msgUtils.getJSONObjectValue(jo, "ReturnStatus");
			// Any status other than "Success" is raised with the gateway's Message prefixed by
			// 发送失败, so the handler below keeps that text.
			if(!ReturnStatus.equals("Success")) {
				String errMsg = "发送失败：" + msgUtils.getJSONObjectValue(jo, "Message");
				throw new Exception(errMsg);
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();

			// Messages that mention a malformed number or already contain 发送失败 pass through
			// unchanged; any other error text is replaced by the plain 发送失败.
			if(errMsg.indexOf("手机号格式错误") < 0 && errMsg.indexOf("发送失败") < 0)
				errMsg = "发送失败";

			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "发送短信失败：" + e);
			throw new GENEException(ERROR_CODE, errMsg);
			
		} finally {
			if(connection != null)
				LifeDBAccess.releaseConnection(connection);	
		}
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "结束");
		return "0";
		
	}

	public void setMobileNos(String mobileNos) {
		this.mobileNos = mobileNos;
	}

	public void setMobileMessage(String mobileMessage) {
		this.mobileMessage = mobileMessage;
	}

	public void setOpeBranchId(String opeBranchId) {
		this.opeBranchId = opeBranchId;
	}

	public void setOpUserNo(String opUserNo) {
		this.opUserNo = opUserNo;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
