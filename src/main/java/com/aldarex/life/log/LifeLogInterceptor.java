/*
 * Adds per-request context to log lines. checkAccess builds a prefix such as
 * "[HST:h1,Teller:T001,BIZ:a1]" from the host name and the configured context fields, with
 * sensitive values masked, and stores it with the action id in thread-local slots. The constructor
 * registers the instance with GENELog as a log interceptor. In log(), the action id is matched
 * against the regex keys of logTypeMap to pick a level that filters by message type before the
 * prefixed text goes to logInstance. endAccess clears the thread slots, so checkAccess and
 * endAccess must bracket each action on the same thread.
 */
package com.aldarex.life.log;

import com.aldarex.gene.accesscontrol.AccessController;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.log.Log;
import com.aldarex.gene.log.LogInterceptor;
import com.aldarex.life.base.LifeStandard;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 根据日志配置文件中字段配置，写入相应的字段信息到日志中。
 * 
 *
 */
public class LifeLogInterceptor implements AccessController, LogInterceptor {

	/**
	 * Maps an action-id regex to a level number held as text; set it through setLogTypeMap so that
	 * regexList stays in step.
	 */
	private Map logTypeMap = new HashMap();

	/**
	 * Chooses the filter. With true, everything is logged except matched actions whose type is at
	 * or below the level. With false, only matched actions whose type is at or above the level are
	 * logged.
	 */
	private boolean isLog = false;

	private List regexList = null;

	protected Log logInstance = null;

	private String componentIdPrefix = null;

	private boolean appendUniqId = false;

	private List logFields = new ArrayList();

	/**
	 * Per-thread state set by checkAccess and cleared by endAccess: the prefix, the current action
	 * id and the sequence id.
	 */
	protected ThreadLocal logInfoRes = new ThreadLocal();

	protected ThreadLocal componentIdRes = new ThreadLocal();

	protected ThreadLocal uniqIdRes = new ThreadLocal();

	/**
	 * Shared by all instances and guarded by synObj, so sequence ids stay distinct across
	 * interceptors until the int wraps.
	 */
	private static int uniqId = 0;

	private int uniqIdLen = 8;

	private String sessionIdField = null;

	private static Object synObj = new Object();

	/**
	 * Resolved once when the class loads; stays "N/A" if the local host name cannot be resolved.
	 */
	private static String hostname = "N/A";
	static {
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}
	}

	public LifeLogInterceptor() {
		GENELog.registLogInterceptor(this);
	}

	/**
	 * 增加Log字段
	 * 
	 * @param logField
	 */
	public void addLogField(LifeLogField logField) {
		logFields.add(logField);
	}

	/**
	 * @param component
	 *            日志所属的组件名
	 * @param type
	 *            输出信息的级别
	 * @param level
	 *            缩进级别
	 * @param msg
	 *            调试信息，说明性文字（可空）
	 * @param te
	 *            调试异常信息
	 */
	public boolean log(String component, int type, int level, String msg,
			Throwable te) {
		// With no action id on this thread, either checkAccess or setThreadActionId has not run,
		// or endAccess has cleared it; the call returns false without writing.
		String actionId = (String) this.componentIdRes.get();
		
		String levelStr = null;
		if (null == actionId) {
			return false;
		}
		if (this.regexList != null) {
			boolean isFind = false;
			Pattern p = null;
			// Stops at the first pattern whose find() succeeds anywhere in the action id, in
			// regexList order; levelStr stays null when none matches.
			for (Iterator it = regexList.iterator(); it.hasNext()
					&& !(isFind = (p = (Pattern) it.next()).matcher(actionId)
							.find());)
				;
			if (isFind) {
				if (p == null) {
					return false;
				}
				String actionIdReg = p.pattern();
				levelStr = (String) this.logTypeMap.get(actionIdReg);
			}
		}
		String logInfo = (String) this.logInfoRes.get();

		String tmpMsg;
		if (appendUniqId) {
			tmpMsg = this.uniqIdRes.get() + " " + msg;
		} else {
			tmpMsg = msg;
		}

		// With sequence ids on, prefix "[HST:h1,BIZ:a1]", id "00000042" and msg "done" give
		// "[HST:h1,BIZ:a1] 00000042 done"; the filters still receive the bare msg.
		tmpMsg = logInfo + " " + tmpMsg;

		if (isLog) {
			if (!interceptorNoLog(component, type, level, msg, te, levelStr))
				this.logInstance.log(component, type, level, tmpMsg, te);
		} else {
			if (!interceptorLog(component, type, level, msg, te, levelStr))
				this.logInstance.log(component, type, level, tmpMsg, te);
		}
		// Returns true whenever an action id is present, whether or not the filter let the line
		// through.
		return true;

	}

	public Object checkAccess(Context context, Object requestObj,
			String actionId) throws GENEException {
		// 设置当前日志所在的BusinessAction
		this.componentIdRes.set(actionId);

		StringBuffer realId = new StringBuffer("[");

		realId.append("HST:" + hostname + ",");
		for (Iterator it = logFields.iterator(); it.hasNext();) {
			LifeLogField sdbLogField = (LifeLogField) it.next();
			
			String fieldValue = null;
			try {
				fieldValue = FeildFilterLog(sdbLogField.getFieldId(),
						(String) context.getDataValue(sdbLogField.getFieldId()));
			} catch (Exception e) {
			}
			
			// FeildFilterLog returns null for a null value, so the null text appears when the
			// value is null or when reading or masking throws.
			if (fieldValue == null) {
				realId.append(sdbLogField.getDisplayName() + ":"
						+ sdbLogField.getNullValue() + ",");
			} else {
				realId.append(sdbLogField.getDisplayName() + ":" + fieldValue
						+ ",");
			}
		}
		if (actionId != null) {
			realId.append("BIZ:" + actionId + ",");
		}
		// realId always holds at least "[HST:...," so this drops the trailing comma:
		// "[HST:h1,BIZ:a1," becomes "[HST:h1,BIZ:a1".
		if (realId.length() > 0) {
			realId.deleteCharAt(realId.length() - 1);
		}
		realId.append("]");

		// A new id is drawn for each checkAccess, so every line logged during one action carries
		// the same id.
		if (appendUniqId) {
			this.uniqIdRes.set(getUniqId());
		}

		String logMsg;
		if (componentIdPrefix != null) {
			logMsg = componentIdPrefix + "-" + realId.toString();
		} else {
			logMsg = realId.toString();
		}

		this.logInfoRes.set(logMsg);

		return actionId;
	}

	public void beginAccess(Object accessInfo) {

	}

	public void endAccess(Object accessInfo, long beginTimeStamp) {
		this.componentIdRes.set(null);
		this.logInfoRes.set(null);
		if (appendUniqId) {
			this.uniqIdRes.set(null);
		}
	}

	protected String getUniqId() {
		int id;
		synchronized (synObj) {
			uniqId++;
			id = uniqId;
		}

		String tmp = String.valueOf(id);

		// Left-pads with zeros to uniqIdLen: 42 with length 8 gives "00000042". A longer number
		// keeps only its first uniqIdLen digits, so 123456789 gives "12345678".
		char[] chrTmp = new char[this.uniqIdLen];
		int len;
		if ((len = tmp.length()) > this.uniqIdLen)
			len = this.uniqIdLen;

		tmp.getChars(0, len, chrTmp, this.uniqIdLen - len);

		for (int i = 0; i < (this.uniqIdLen - len); i++) {
			chrTmp[i] = '0';
		}

		return new String(chrTmp);
	}

	private boolean interceptorNoLog(String component, int type, int level,
			String msg, Throwable te, String levelStr) {

		if (null == levelStr) {
			return false;
		}
		// A non-numeric level string throws NumberFormatException out of log().
		int tranLevel = Integer.parseInt(levelStr);

		if (type > tranLevel) {

			return false;
		}
		return true;
	}

	private boolean interceptorLog(String component, int type, int level,
			String msg, Throwable te, String levelStr) {
		/*
		 * 如果没找到配置的logType，默认不输出日志
		 */
		if (null == levelStr) {
			return true;
		}
		int tranLevel = Integer.parseInt(levelStr);

		if (type < tranLevel) {
			return true;
		}

		return false;
	}

	private String FeildFilterLog(String feildName, String feildValue) {
		String tempValue = null;
		String passStr = null;
		String halfStr = null;
		if (feildValue != null) {
			passStr = LifeStandard
					.getBankSettingsValue("PasswordFields_Masked"); // 全屏蔽
			// The setting lists are wrapped in commas so that names match whole entries only: in
			// ",PIN,CVV," the field "PIN2" finds no ",PIN2,".
			if (!passStr.startsWith(",")) {
				passStr = "," + passStr;
			}
			if (!passStr.endsWith(",")) {
				passStr = passStr + ",";
			}
			tempValue = feildValue.toString();
			try {
				if (passStr.indexOf("," + feildName + ",") != -1) {
					tempValue = "******";
				} else {
					halfStr = LifeStandard
							.getBankSettingsValue("HalfMaskedFields"); // 屏蔽一半

					if (!halfStr.startsWith(",")) {
						halfStr = "," + halfStr;
					}
					if (!halfStr.endsWith(",")) {
						halfStr = halfStr + ",";
					}
					if (halfStr.indexOf("," + feildName + ",") != -1) { // 屏蔽一半
						// Keeps the first and last quarter and stars the middle:
						// "6222021234567890" (16 chars, count 4) becomes "6222********7890";
						// values under 4 chars become all stars.
						int count = tempValue.length() / 4;
						StringBuffer sb = new StringBuffer();
						sb.append(tempValue.substring(0, count));
						for (int i = 0; i < tempValue.length() - (count << 1); i++) {
							sb.append("*");
						}
						sb.append(tempValue.substring(tempValue.length() - count));
						tempValue = sb.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempValue;
	}

	/**
	 * @return the logTypeMap
	 */
	public Map getLogTypeMap() {
		return logTypeMap;
	}

	/**
	 * @return the isLog
	 */
	public boolean setIsLog() {
		return isLog;
	}

	/**
	 * @param isLog
	 *            the isLog to set
	 */
	public void setIsLog(boolean isLog) {
		this.isLog = isLog;
	}

	/**
	 * @param logTypeMap
	 *            the logTypeMap to set
	 */
	public void setLogTypeMap(Map logTypeMap) {
		this.logTypeMap = logTypeMap;
		// regexList is built only here, so keys added later through getLogTypeMap are never
		// matched. With a HashMap the key order, and so which overlapping pattern wins, is not
		// fixed.
		this.regexList = new ArrayList();
		for (Iterator i = logTypeMap.keySet().iterator(); i.hasNext(); regexList
				.add(Pattern.compile((String) i.next())))
			;
	}

	/**
	 * Sets only the action id; the prefix and sequence id keep whatever this thread last stored.
	 */
	public void setThreadActionId(String actionId) {
		this.componentIdRes.set(actionId);
	}

	/**
	 * @param log
	 *            the log to set
	 */
	public void setLog(Log log) {
		this.logInstance = log;
	}

	/**
	 * @return the log
	 */
	public Log getLog() {
		return logInstance;
	}

	/**
	 * @return the componentIdPrefix
	 */
	public String getComponentIdPrefix() {
		return componentIdPrefix;
	}

	/**
	 * @param componentIdPrefix
	 *            the componentIdPrefix to set
	 */
	public void setComponentIdPrefix(String componentIdPrefix) {
		this.componentIdPrefix = componentIdPrefix;
	}

	/**
	 * @return the appendUniqId
	 */
	public boolean isAppendUniqId() {
		return appendUniqId;
	}

	/**
	 * @param appendUniqId
	 *            the appendUniqId to set
	 */
	public void setAppendUniqId(boolean appendUniqId) {
		this.appendUniqId = appendUniqId;
	}

	/**
	 * @return the uniqIdLen
	 */
	public int getUniqIdLen() {
		return uniqIdLen;
	}

	/**
	 * @param uniqIdLen
	 *            the uniqIdLen to set
	 */
	public void setUniqIdLen(int uniqIdLen) {
		this.uniqIdLen = uniqIdLen;
	}

	/**
	 * @return the sessionIdField
	 */
	public String getSessionIdField() {
		return sessionIdField;
	}

	/**
	 * @param sessionIdField
	 *            the sessionIdField to set
	 */
	public void setSessionIdField(String sessionIdField) {
		this.sessionIdField = sessionIdField;
	}

}
