/*
 * Wraps GENELog in static calls that fill in defaults: level is always 0, and where not given the
 * component is LifeCore and the type is WARNING. Each named method picks one GENELog type, TRACE,
 * DEBUG, INFO, WARNING, ERROR or FATAL, and goes through the three- or four-argument log overloads
 * into GENELog.log. One overload first hands an action id to the first LifeLogInterceptor
 * registered on GENELog before logging at DEBUG.
 */
package com.aldarex.life.base;

import com.aldarex.gene.log.GENELog;
import com.aldarex.life.log.LifeLogInterceptor;

import java.util.Iterator;
import java.util.List;

/**
 * 日志处理和记录类
 * Trace extends GENELog
 */
public class Trace extends GENELog {


	// 缺省日志类型
	private static final int DEFAULT_LOG_TYPE = GENELog.WARNING;

	// 缺省日志级别
	private static final int DEFAULT_LOG_LEVEL = 0;
	
	// 缺省日志组件编码
	private static final String DEFAULT_LOG_COMPONENT = "LifeCore";
	
	/////////////////////////////////////////////////////////////////////////////////
	
	// LifeCore组件编码
	public static final String COMPONENT_CORE = "LifeCore";
	// LifeSession组件编码
	public static final String COMPONENT_SESSION = "LifeSession";
	// LifeAction组件编码
	public static final String COMPONENT_ACTION = "LifeAction";
	// LifeInvoker组件编码
	public static final String COMPONENT_INVOKER = "LifeInvoker";
	// Life Object-Action Flow组件编码
	public static final String COMPONENT_MAPPING = "LOAF"; 
	// LifeJDBC组件编码
	public static final String COMPONENT_JDBC = "LifeJDBC";	
	/**
	 * ESB代理类
	 */
	public static final String COMPONENT_GWCli = "LifeGWCli";
	/**
	 * ESB应用类
	 */
	public static final String COMPONENT_GW = "LifeGW";
	/**
	 * HTTP处理
	 */
	public static final String COMPONENT_HTTP = "LifeHTTP";
	/**
	 * TCP/IP处理
	 */
	public static final String COMPONENT_TCPIP = "LifeTCPIP";
	/**
	 * FTP处理
	 */
	public static final String COMPONENT_FTP = "LifeFTP";
	/**
	 * FILE处理
	 */
	public static final String COMPONENT_FILE = "LifeFile";
	/**
	 * XML处理
	 */
	public static final String COMPONENT_XML = "LifeXML";
	/**
	 * HTML处理
	 */
	public static final String COMPONENT_HTML = "LifeHTML";
	/**
	 * WAP处理
	 */
	public static final String COMPONENT_WAP = "LifeWAP";	
	/**
	 * 安全机制处理
	 */
	public static final String COMPONENT_SECURITY = "LifeSecurity";
	/**
	 * 搜索引擎处理
	 */
	public static final String COMPONENT_SEARCH = "LifeSearch";	
	/**
	 * 消息机制处理
	 */
	public static final String COMPONENT_MESSAGE = "LifeMsg";
	/**
	 * 第三方接口处理<br>
	 * 如：短信接口、大额支付接口等
	 */			
	public static final String COMPONENT_THIRD = "LifeThird";	
	/**
	 * 工具包处理<br>
	 * 如：加解密、压缩处理等			
	 */ 			
	public static final String COMPONENT_COMM = "LifeComm";	

	
	/**
	 * Private, so no other class can create or subclass Trace; all use goes through the static
	 * methods.
	 */
	private Trace() {
		super();
	}
	
	/**
	 * 写日志(普通类日志)		
	 * @param content 日志内容
	 */
	public static void log(String component, String content) 
	{
		// The two-argument form records at WARNING, not INFO, with level 0.
		GENELog.log(component, DEFAULT_LOG_TYPE, DEFAULT_LOG_LEVEL, content);
	}
	
	/**
	 * 写日志	
	 * @param content 日志内容
	 */	
	public static void log(String component, int logType, String content) 
	{		
		GENELog.log(component, logType,DEFAULT_LOG_LEVEL, content);		
	}
	
	/**
	 * 把发生的异常写入日志		
	 * @param e 异常
	 */
	public static void log(String component, int logType, String content, Throwable e) 
	{
		// Same as the three-argument form but passes the throwable on to GENELog as well.
		GENELog.log(component, logType, DEFAULT_LOG_LEVEL, content, e);
	}
	
	/**
	 * 把发生的异常写入日志		
	 * @param e 异常
	 */
	public static void log(Throwable e) 
	{
		// Uses the LifeCore component, WARNING type and an empty message, so only the throwable
		// carries information.
		Trace.log(DEFAULT_LOG_COMPONENT,DEFAULT_LOG_TYPE, "", e);
	}
	
	/**
	 * 为第一个LifeLogInterceptor设置当前线程的actionId后写调试日志
	 */
	public static void log(String component, String content, String action_id) 
	{
		// Scans GENELog.logInterceptors in order and stops at the first LifeLogInterceptor, so
		// later ones never get the id; with none registered the entry is still written with no id
		// set, and nothing here clears the id afterwards.
		for (Iterator iterator = GENELog.logInterceptors.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			if(obj instanceof LifeLogInterceptor) {
				((LifeLogInterceptor) obj).setThreadActionId(action_id);
				break;
			}
		}
		
		// DEBUG is inherited from GENELog, so this entry is always DEBUG whatever the caller
		// passes.
		GENELog.log(component, DEBUG, DEFAULT_LOG_LEVEL, content);
	}
	
	/**
	 * 写日志(写跟踪信息日志)
	 */
	public static void logTrace(String component, String content) 
	{ 
		// Goes through log(component, type, content), which adds level 0.
		log(component, GENELog.TRACE, content); 
	}

	/**
	 * 写日志(写跟踪信息日志)
	 */
	public static void logTrace(String component, String content, Throwable e) 
	{ 
		log(component, GENELog.TRACE, content, e); 
	}
	/**
	 * 逻辑调试
	 */
	public static void logDebug(String component, String content)	{ 
		log(component, GENELog.DEBUG, content); 
	}
	/**
	 * This and the other throwable variants go through the four-argument log, so the exception
	 * reaches GENELog with level 0.
	 */
	public static void logDebug(String component, String content, Throwable e) { 
		log(component, GENELog.DEBUG, content, e); 
	}
	
	/**
	 * 记录普通日志信息
	 */	
	public static void logInfo(String component, String content)	{ 
		log(component, GENELog.INFO, content); 
	}

	public static void logInfo(String component, String content, Throwable e) {
		 log(component, GENELog.INFO, content, e); 
	}
	/**
	 * 记录警告信息
	 */	
	public static void logWarning(String component, String content) {
		log(component, GENELog.WARNING, content); 
	}
	
	public static void logWarning(String component, String content, Throwable e) {
		 log(component, GENELog.WARNING, content, e);
	}
	
	/**
	 * logWarn and its throwable overload give the same output as logWarning; both spellings map to
	 * GENELog.WARNING.
	 */
	public static void logWarn(String component, String content) {
		log(component, GENELog.WARNING, content); 
	}
	
	public static void logWarn(String component, String content, Throwable e) {
		 log(component, GENELog.WARNING, content, e);
	}
	/**
	 * 记录错误信息
	 */
	public static void logError(String component, String content)	{
		log(component, GENELog.ERROR, content); 
	}

	public static void logError(String component, String content, Throwable e) { 
		log(component, GENELog.ERROR, content, e);
	}
	/**
	 * 记录重大错误信息
	 */
	public static void logFatal(String component, String content)	{ 
		log(component, GENELog.FATAL, content);
	}

	public static void logFatal(String component, String content, Throwable e) { 
		log(component, GENELog.FATAL, content, e);
	}


}
