/*
 * Writes one audit row per action into the FSP_LOG table. It gathers the server time, branch,
 * user, business code, result code, context name, a sequence number, the formatted log text and
 * the app key, then inserts and commits them on its own connection. Any exception while building
 * or inserting the row is traced, not rethrown, and the connection is released in the finally
 * block. The two-argument log passes a null throwable, so the result code comes from the context's
 * errorCode or defaults to success.
 */
package com.aldarex.life.sujrb.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.log.LifeActionLogInfo;
import com.aldarex.life.log.LifeActionLoggerInterface;
import com.aldarex.life.log.LifeActionLoggerParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class PBActionLogger implements LifeActionLoggerInterface
{
    /**
     * The nine placeholders are bound positionally from the args list, so args must be filled in
     * exactly this column order.
     */
    private static final String INSERT_SQL = "INSERT INTO FSP_LOG (LOG_DATETIME,LOG_BRANCHNO,LOG_USERNO,LOG_BSNCODE,LOG_RESULT,LOG_CONTEXTID,LOG_FLOWNO,LOG_INFO,LOG_SID) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

    @Override
	public void log(Context context, LifeActionLogInfo logInfo)
        throws TranFailException
    {
        // With no throwable, getTranResult returns the context's errorCode if one is set,
        // otherwise "00000000".
        log(context, logInfo, null);
    }

    @Override
	public void log(Context context, LifeActionLogInfo logInfo, Throwable he)
        throws TranFailException
    {
        // Stays null if the failure happens before getConnection, and is then handed to
        // releaseConnection as is.
        Connection cnn = null;
        Context requestContext = null;
        String businessCode = null;
        String userId = null;
        String branchNo = null;
        ArrayList<String> args = null;
        String result = null;
        String appKey = null;
        String logFormat = null;
        try
        {
            requestContext = context.getParent();
            businessCode = logInfo.getBusinessCode();
            // The business code is taken from the first non-empty source: logInfo, then this
            // context, then the parent request context.
            if (businessCode == null || businessCode.length() == 0)
            {
                businessCode = (String) context.getDataValue("businessCode");
            }
            if (businessCode == null || businessCode.length() == 0)
            {
                businessCode = (String) requestContext.getDataValue("businessCode");
            }

            userId = (String) context.getDataValue(TEntity.USER_ID);
            // Only the user id falls back to the request context; branchNo and appKey are read
            // from this context alone.
            if (userId == null || "".equals(userId))
            {
                userId = (String) requestContext.getDataValue(TEntity.USER_ID);
            }
            branchNo = (String) context.getDataValue(TEntity.USER_BRANCH_ID);
            appKey = (String) context.getDataValue("appKey");
            // 日志格式信息
            String operatorType = logInfo.getOperatorType();
            logFormat = logInfo.getLogFormat();
            requestContext.get("session_userRemoteMAC");

            // Order here maps to LOG_DATETIME, LOG_BRANCHNO, LOG_USERNO, LOG_BSNCODE, LOG_RESULT,
            // LOG_CONTEXTID, LOG_FLOWNO, LOG_INFO, LOG_SID.
            args = new ArrayList<String>();
            args.add(LifeStandard.getServerTime("yyyyMMddHHmmss"));
            args.add(branchNo);
            args.add(userId);
            args.add(businessCode);
            result = getTranResult(context, he);
            // Codes longer than eight characters are cut, e.g. "EBLN00001234" is stored as
            // "EBLN0000".
            if (result != null && result.length() > 8)
            {
                result = result.substring(0, 8);
            }
            args.add(result);
            args.add(context.getName());
            // LOG_FLOWNO takes the next value of the "logNo" sequence.
            args.add(LifeDBAccess.getSequenceNo("logNo"));
            // LOG_INFO is the logInfo format expanded against this context.
            args.add(LifeActionLoggerParser.parser(context, logFormat));
            args.add((String) context.getDataValue("appKey"));
              try{
            	  context.getDataValue(TEntity.CLIENTIP);
              }catch(Exception e){}
              try{
            	  context.getDataValue(TEntity.CLIENTMAC);
              }catch(Exception e){}
            
            cnn = LifeDBAccess.getConnection();
            LifeDBAccess.executeSQLUpdate(cnn, INSERT_SQL, args);
            // The row is committed here on this connection, separately from any transaction the
            // caller holds.
            cnn.commit();
        }
        catch (Exception ex)
        {
            // Swallowing the error means a failed insert leaves no row but never breaks the
            // caller's flow.
            Trace.logError("LifeAction", "记录日志时发生异常", ex);
        }
        finally
        {
            try
            {
                LifeDBAccess.releaseConnection(cnn);
            }
            catch (TranFailException ex)
            {
                Trace.logError("LifeAction", "记录日志时发生异常", ex);
            }
        }
    }

    /**
     * 取交易结果码：优先取上下文中的errorCode，其次取异常的错误码，失败默认EBLN0000，成功为00000000
     */
    private String getTranResult(Context context, Throwable he)
        throws GENEException
    {
        String errorCode = (String) context.getDataValue("errorCode");
        if( errorCode!=null&&errorCode.length()>0)
        {
        	return errorCode;
        }
        if (he != null)
        {
            if (he instanceof BizLogicException)
            {
                // Unwraps one level so a TranFailException wrapped in a BizLogicException still
                // yields its own code.
                he = ((BizLogicException) he).getException();
            }
            if (he instanceof TranFailException)
            {
                errorCode = ((TranFailException) he).getErrorCode();
            }
            // A failure without a code is reported as "EBLN0000", so a null result here only
            // occurs when there was no throwable.
            if (errorCode == null || errorCode.length() == 0)
            {
                errorCode = "EBLN0000";
            }
        }
        if (errorCode == null || errorCode.length() == 0)
        {
            errorCode = "00000000";
        }
        return errorCode;
    }

}
