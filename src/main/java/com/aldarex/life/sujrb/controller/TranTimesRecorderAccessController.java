/*
 * Records timing and transaction details for each action through GENETimerRecorder. checkAccess
 * builds a map holding appId, the context and the action id, and stamps a sequence number into the
 * context. beginAccess passes that map to logStart. endAccess reads the context back out of the
 * map, gathers client IP, session, user, branch, sequence, error codes and business id into a
 * tranInfo map, and passes both maps to logEnd. beginAccess and endAccess therefore expect the map
 * that checkAccess returned.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.accesscontrol.AccessController;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.UniqRequestId;
import com.aldarex.gene.timerecorder.GENETimerRecorder;
import com.aldarex.life.base.logon.LifeLogonManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TranTimesRecorderAccessController implements AccessController {
	private String channelId;
	private String appId;
	private String businessCode;
	private String channelIdField = "srcChannel";//代表是什么的渠道
	private String userIdField;// 记录用户标识的字段
	private String branchCodeField;// 记录机构代码的字段
	/**
	 * This is the default context key under which checkAccess stores the sequence number and from
	 * which handleTranInfo reads it back.
	 */
	private String sequenceNoField = "_SequenceNo";//UniqRequestId唯一值
	private String errCodeField = "errorCode";//交易异常码
	private String hostErrCodeField = "hostReturnCode";//主机返回码
	private String clientIPField;// 客户操作端IP地址
	private String sessionIdField;// 会话标识字段
	private String servletRequestField = "_ServletRequest";// 请求对象字段

	public void beginAccess(Object accessInfo) {
		GENETimerRecorder.logStart((Map) accessInfo);
	}

	public Object checkAccess(Context context, Object requestObj,
			String actionId) throws GENEException {
		Map<String, Object> threadInfo = new HashMap<String, Object>();
		String serverAddress = LifeLogonManager.getServerAddress();
        System.out.println(serverAddress);
        //设置交易记录取值的字段名
		userIdField = "customerId";
		branchCodeField = "session_branchNo";
		clientIPField = "session_userRemoteIP";
		threadInfo.put("appId", this.appId);
		threadInfo.put("context", context);
		threadInfo.put("actionId", actionId);
		try {
			// If getting the id fails, the exception is swallowed and no sequence number is
			// stored, so sequenceNo in tranInfo comes from whatever the context already holds
			// under that key.
			String sequenceNo = UniqRequestId.getLogId(6);
			context.put(this.sequenceNoField, sequenceNo);
		} catch (Exception e) {
		}
		return threadInfo;
	}

	public void endAccess(Object accessInfo, long beginTimeStamp) {
		// The cast fails unless accessInfo is a Map; if the map lacks the context key, context is
		// null and handleTranInfo returns at once.
		Map threadInfo = (Map) accessInfo;
		Context context = (Context) threadInfo.get("context");
		String actionId = (String) threadInfo.get("actionId");
		HashMap tranInfo = new HashMap();
		tranInfo.put("txcode", actionId);
		handleTranInfo(context, actionId, tranInfo);
		// tranInfo is filled before it is attached to threadInfo and logged, so logEnd receives
		// the gathered fields in both arguments.
		threadInfo.put("tranInfo", tranInfo);
		GENETimerRecorder.logEnd(threadInfo, tranInfo);
	}

	protected void handleTranInfo(Context context, String actionId, Map tranInfo) {
		// Without a context, tranInfo keeps only txcode.
		if (context == null) {
			return;
		}
		try {
			// A client IP found under clientIPField wins; otherwise the remote address of the
			// servlet request stored under _ServletRequest is used, and if that lookup or cast
			// fails, clientIP is left out.
			if ((this.clientIPField != null)
					&& (context.getDataValue(this.clientIPField) != null)) {
				tranInfo.put("clientIP", context
						.getDataValue(this.clientIPField));
			} else {
				try {
					HttpServletRequest request = (HttpServletRequest) context
							.getDataValue(this.servletRequestField);
					tranInfo.put("clientIP", request.getRemoteAddr());
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		// Each lookup sits in its own try block, so one failing key does not drop the fields after
		// it.
		try {
			tranInfo.put("sessionId", context
					.getDataValue(this.sessionIdField));
		} catch (Exception e) {
		}
		try {
			tranInfo.put("userId", context
					.getDataValue(this.userIdField));
		} catch (Exception e) {
		}
		try {
			tranInfo
					.put("branchCode", context
							.getDataValue(this.branchCodeField));
		} catch (Exception e) {
		}
		try {
			tranInfo.put("sequenceNo", context
					.getDataValue(this.sequenceNoField));
		} catch (Exception e) {
		}
		try {
			tranInfo
					.put("errCode", context.getDataValue(this.errCodeField));
		} catch (Exception e) {
		}
		try {
			tranInfo
					.put("hostErrCode", context
							.getDataValue(this.hostErrCodeField));
		} catch (Exception e) {
		}
		try {
			// channelId is the literal PB; neither the channelId property nor channelIdField is
			// consulted.
			tranInfo.put("channelId", "PB");
		} catch (Exception e) {
		}
		try {
			// businessId is read from the literal context key businessCode, not from the
			// businessCode field.
			tranInfo.put("businessId", context.getDataValue("businessCode"));
		} catch (Exception e) {
		}
	}

	public void setBranchCodeField(String branchCodeField) {
		this.branchCodeField = branchCodeField;
	}

	public void setErrCodeField(String errCodeField) {
		this.errCodeField = errCodeField;
	}

	public void setHostErrCodeField(String hostErrCodeField) {
		this.hostErrCodeField = hostErrCodeField;
	}

	public void setSequenceNoField(String sequenceNoField) {
		this.sequenceNoField = sequenceNoField;
	}

	public String getUserIdField() {
		return userIdField;
	}

	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}

	public String getBranchCodeField() {
		return branchCodeField;
	}

	public String getSequenceNoField() {
		return sequenceNoField;
	}

	public String getErrCodeField() {
		return errCodeField;
	}

	public String getHostErrCodeField() {
		return hostErrCodeField;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelIdField() {
		return channelIdField;
	}

	public void setChannelIdField(String channelIdField) {
		this.channelIdField = channelIdField;
	}

	public String getClientIPField() {
		return clientIPField;
	}

	public void setClientIPField(String clientIPField) {
		this.clientIPField = clientIPField;
	}

	public String getSessionIdField() {
		return sessionIdField;
	}

	public void setSessionIdField(String sessionIdField) {
		this.sessionIdField = sessionIdField;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
