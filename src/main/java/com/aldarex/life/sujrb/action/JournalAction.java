/*
 * Writes one row into FSP_LOG for a business operation, holding the server time, branch, user,
 * transaction code, result code, context name, a sequence number, a detail string and a session
 * key. The optional settings businessCode and logDefineName are set through the setters before
 * execute runs. execute gathers the values from the Context in the column order of INSERT_SQL,
 * with getTranResult supplying the result code and getLogContent building the detail text. A
 * GENEException or TranFailException caught in execute is logged and not passed on, so execute
 * still returns "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 记录业务日志
 */
public class JournalAction extends LifeJDBCAction {

	/**
	 * Splits the field-name list read through logDefineName, so "a&b" names the two fields a and
	 * b; StringTokenizer skips empty tokens, so "a&&b" also gives two fields.
	 */
	private static final String FIELD_SEPERATOR = "&";//参数分隔符

	/**
	 * Joins the values inside LOG_INFO, between the gateway prefix and each field value.
	 */
	private static final String LOG_SEPERATOR = "^#";//日志长字段的流水分割符

	/**
	 * The order of the placeholders must match the order in which execute fills inputList.
	 */
	private static final String INSERT_SQL = //插入sql
		"INSERT INTO FSP_LOG (" //
			+ "LOG_DATETIME,LOG_BRANCHNO,LOG_USERNO,LOG_BSNCODE,LOG_RESULT,"//
			+ "LOG_CONTEXTID,LOG_FLOWNO,LOG_INFO,LOG_SID"//
			+ ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private String businessCode; //交易编号

	/**
	 * When this is null, LOG_INFO is written as an empty string.
	 */
	private String logDefineName; //存放日志字段列表（以&分隔）的数据域名

	public String execute(Context context) {
		Connection conn = null;
		try {
			try {
				// 未配置交易编号时取上下文中的businessCode
				String bsnCode = businessCode;
				// A configured code takes priority, and the context's "businessCode" is used only
				// when none was set.
				if (bsnCode == null) {
					bsnCode = (String) context.get("businessCode");
				}
				String userId = (String) context.getDataValue(TEntity.USER_ID);
				String branchNo = (String) context.getDataValue(TEntity.USER_BRANCH_ID);
				String sessionId = (String) context.getDataValue("appKey");
				try {
					context.getDataValue(TEntity.CLIENTIP);
				} catch (Exception e) {
				}
				try {
					context.getDataValue(TEntity.CLIENTMAC);
				} catch (Exception e) {
				}
				try {
					context.getDataValue(TEntity.WINDOWSTYPE);
				} catch (Exception e) {
				}
				
				// Index 0 to 8 follow the columns LOG_DATETIME through LOG_SID, so adding a column
				// means inserting its value at the matching position.
				List inputList = new ArrayList();
				inputList.add(LifeStandard.getServerTime("yyyyMMddHHmmss"));
				inputList.add(branchNo);
				inputList.add(userId);
				inputList.add(bsnCode);
				inputList.add(getTranResult(context));
				inputList.add(context.getName());
				// The "logNo" sequence supplies LOG_FLOWNO.
				inputList.add(LifeDBAccess.getSequenceNo("logNo"));
				inputList.add(getLogContent(context));
				inputList.add(sessionId);
				// The connection is taken only after every value is built, so a failure above
				// leaves conn null and the finally block has nothing to release.
				conn = LifeDBAccess.getConnection();
				LifeDBAccess.executeSQLUpdate(conn, INSERT_SQL, inputList);
			} catch (GENEException e) {
				Trace.logError("LifeAction", "记录日志异常", e);
				throw e;
			}
		} catch (GENEException e) {
			Trace.logError("LifeJDBC", "数据库异常", e);
		} finally {
			// Release failures follow the same pattern of logging twice and then swallowing.
			try {
				try {
					if (conn != null) {
						LifeDBAccess.releaseConnection(conn);
					}
				} catch (TranFailException e) {
					Trace.logError("LifeAction", "记录日志异常", e);
					throw e;
				}
			} catch (TranFailException e) {
				Trace.logError("LifeJDBC", "数据库异常", e);
			}
		}
		return "0";
	}

	/**
	 * 获取交易结果
	 */
	private String getTranResult(Context context) throws GENEException {
		String errorCode = (String) context.getDataValue("errorCode");
		// A missing errorCode is recorded as "00000000", and any other value is stored as it is.
		if (errorCode == null) {
			return "00000000";
		} else {
			return errorCode;
		}
	}

	/**
	 * 获取日志具体内容，各字段值以^#分隔
	 */
	private String getLogContent(Context context) throws GENEException {
		// With no definition name configured, the detail is empty.
		if (logDefineName == null) {
			return "";
		}
		String logDefine = null;
		try {
			logDefine = (String) context.getDataValue(logDefineName);
		} catch (GENEException e) {
			Trace.logError("LifeAction", "获取日志数据域异常", e);
			throw e;
		}
		if (logDefine == null) {
			return "";
		}
		
		StringBuffer content = new StringBuffer();
		
		try {
			// The "gwTrxCode=" prefix is optional: if "gatewayData" is not found, the
			// GENEException is ignored and nothing is added.
			KeyedCollection gatewayData = (KeyedCollection)context.getDataElement("gatewayData");
			content.append("gwTrxCode="+gatewayData.getDataValue("gwTrxCode"));
			content.append(LOG_SEPERATOR);
		} catch (GENEException e) {
		}
		// Example: with definition " a & b ", a = "1", b null and gwTrxCode "X", the result is
		// "gwTrxCode=X^#1^#", because names are trimmed and null values become empty.
		StringTokenizer tokenizer = new StringTokenizer(logDefine, FIELD_SEPERATOR);
		while (tokenizer.hasMoreElements()) {
			String field = ((String) tokenizer.nextElement()).trim();
			String value;//值
			try {
				value = (String) context.getDataValue(field);
			} catch (GENEException e) {
				Trace.logError("LifeAction", "记录日志异常", e);
				throw e;
			}
			if (value == null) {
				value = "";
			}
			content.append(value);
			// The separator goes only between field values, while the gateway prefix always ends
			// with one.
			if (tokenizer.hasMoreElements()) {
				content.append(LOG_SEPERATOR);
			}
		}
		return content.toString();
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public void setLogDefineName(String logDefineName) {
		this.logDefineName = logDefineName;
	}
	
	
}
