/*
 * Holds one static default logger, set by initialize and read by getLog. checkActionLogger finds a
 * log context, either named after the flow or passed in by the caller. It reads a
 * LifeActionLogInfo stored under "logFieldDefine" and, when its logFormat is non-empty, passes the
 * context, the definition and the processing Throwable to a logger. That logger is the default one
 * or a new instance of the named class. Any exception inside either overload is caught and
 * ignored, so logging never stops the caller's flow.
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.servlet.mvc.GENEFlowInvoker;
import com.aldarex.life.exception.TranFailException;

/**
 * 日志工厂类
 */
public class LifeActionLoggerFactory
{
    /**
     * This stays null until initialize is called, and getLog returns null until then.
     */
    private static LifeActionLoggerInterface logger;
    private LifeActionLoggerFactory()
    {
    }
    /**
     * 初始化
     * @param loggerImp
     */
    public static void initialize(LifeActionLoggerInterface loggerImp)
    {
        logger = loggerImp;
    }
    /**
     * 获得日志器实例
     * @return 日志器实例
     */
    public static LifeActionLoggerInterface getLog()
    {
        return logger;
    }
    /**
     * 检测action流程定义器是否有带日志信息的context,
     * 如果有这种日志context则按其中的日志定义记录日志.
     * @param actionInvoker action流程对象--一般为交易处理定义中的流程
     * @param sessionContext 当前用户交易处理的session context
     * @param processThr：处理过程中的异常
     */
    public static void checkActionLogger(GENEFlowInvoker actionInvoker, 
    		            Context sessionContext,Throwable processThr) throws TranFailException
    {
    	if(actionInvoker==null)
    		return;
    	try{
    		String flowId = actionInvoker.getFlowId();
    		// For example, the flow id "openAcct" looks up the context "openAcctSrvCtx".
    		String logCtxId = flowId + "SrvCtx";
    		// 获得当前flowInvoker中定义的交易日志业务对象
    		Context lctx = sessionContext.getContextNamed(logCtxId);
    		if(lctx == null)
    			return;
        	  // 获得日志定义信息--寻找对应的service contxt中
        	  // 是否有该对象，如果不存在则直接退出，
        	  // 如果存在则尝试获得日志定义bean，
        	  // 如果成功则尝试按照日志定义和特定日至处理器
    		LifeActionLogInfo ldbi = null;
        	  String logFormat = "";
        	  String loggerClassName = "";
        	  try
        	  {
        	     // A missing definition or an object of the wrong type leaves logFormat as "", so
        	     // the check below returns without logging.
        	     ldbi = (LifeActionLogInfo)lctx.getDataValue("logFieldDefine");
        	     logFormat = ldbi.getLogFormat();
        	     loggerClassName = ldbi.getLoggerClassName();
        	  }
        	  catch(Exception ex)
        	  {}
        	  
        	  if(logFormat==null || logFormat.length()==0)
        		  return;
        	  
        	  LifeActionLoggerInterface logger;
        	  if(loggerClassName==null || loggerClassName.length()==0)
        	  {
        		  // If initialize was never called, this logger is null, and the exception raised
        		  // by the call below is caught and ignored.
        		  logger = LifeActionLoggerFactory.getLog();        		  
        	  }
        	  else
        	  {
        		  // The named class needs a no-argument constructor. A new instance is created on
        		  // every call and is not cached.
        		  Class logClass = Class.forName(loggerClassName);
        		  logger = (LifeActionLoggerInterface)logClass.newInstance();
        	  }
        	  logger.log(lctx,ldbi,processThr);
    	}
    	catch(Exception ex){
    	}
    }
    /**
     * Used when the caller already holds the log context. It follows the same definition checks
     * and logger choice as the flow-based overload.
     */
    public static void checkActionLogger(Context lctx,Throwable processThr) throws TranFailException
    {
    	try{
    		if(lctx == null)
    			return;
        	  // 获得日志定义信息--寻找对应的service contxt中
        	  // 是否有该对象，如果不存在则直接退出，
        	  // 如果存在则尝试获得日志定义bean，
        	  // 如果成功则尝试按照日志定义和特定日至处理器
    		LifeActionLogInfo ldbi = null;
        	  String logFormat = "";
        	  String loggerClassName = "";
        	  try
        	  {
        	     ldbi = (LifeActionLogInfo)lctx.getDataValue("logFieldDefine");
        	     logFormat = ldbi.getLogFormat();
        	     loggerClassName = ldbi.getLoggerClassName();
        	  }
        	  catch(Exception ex)
        	  {}
        	  
        	  if(logFormat==null || logFormat.length()==0)
        		  return;
        	  
        	  LifeActionLoggerInterface logger;
        	  if(loggerClassName==null || loggerClassName.length()==0)
        	  {
        		  logger = LifeActionLoggerFactory.getLog();        		  
        	  }
        	  else
        	  {
        		  Class logClass = Class.forName(loggerClassName);
        		  logger = (LifeActionLoggerInterface)logClass.newInstance();
        	  }
        	  logger.log(lctx,ldbi,processThr);
    	}
    	catch(Exception ex){
    	}
    }
}
