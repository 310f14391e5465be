/*
 * Runs one stored procedure through LifeDBAccess and maps its return code to the action result.
 * The procedure name comes from a fixed setting or from a context field. The connection comes from
 * the inherited data source and is released in every outcome. Codes listed through setErrorCode
 * are returned instead of being handled as failures.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 访问数据库存储过程的Action，使用JDBC方式访问。
 * 访问多个存储过程时可按返回码分别处理。
 */

public class ProcedureAccessAction extends LifeJDBCAction {

    private String procedureDefine;
    private String procedureDefineField;
    private boolean throwException = true;
    /*
     * 原子存储过程返回的正确代码的集合。 如果存储过程返回在此集合中，则不报错
     */
    private Set errorCodeSet = new HashSet();

    public String execute(Context context) throws GENEException {
        Connection conn = null;
        try {
            String procedureName = null;
            // A configured procedureDefineField takes precedence over procedureDefine.
            if (procedureDefineField == null) {
                procedureName = procedureDefine;
            } else {
                procedureName = (String) context
                        .getDataValue(procedureDefineField);
            }
            conn = LifeDBAccess.getConnection(this.getDataSource());
            String retCode = LifeDBAccess.executeProcedure(context, conn,
                    procedureName);

            int code;
            // A non-numeric return code becomes -1 and is handled as a failure. Any code that
            // parses to zero, such as "0" or "00", is returned as received.
            try {
                code = Integer.parseInt(retCode);
            } catch (NumberFormatException e) {
                code = -1;
            }
            if (code == 0) {
                return retCode;
            } else {
                // 存储过程执行失败
                Trace.logWarning("LifeAction", retCode);
                // This is thrown inside the try so that the catch below decides between an
                // accepted code and an error.
                throw new TranFailException(retCode, false);
            }
        } catch (TranFailException ex) {
            // 如果存储过程返回在此集合中，则不报错
            if (errorCodeSet.contains(ex.getErrorCode())) {
                // For example, after setErrorCode("E01||E02"), an exception whose error code is
                // "E01" returns "E01" as the result. Other failures go to handleException together
                // with the throwException flag.
                return ex.getErrorCode();
            } else {
                // 存储过程执行失败
                handleException(context, ex, throwException);
            }
        } catch (Exception ex) {
            // Other errors, including failures to get a connection, are wrapped under code
            // "EBLN0000".
            handleException(context, new TranFailException("EBLN0000", ex),
                    throwException);
        } finally {
            // Release also runs when no connection was obtained, and then passes null.
            LifeDBAccess.releaseConnection(this.getDataSource(), conn);
        }

        // Reached only when handleException returns instead of throwing.
        return "0";
    }

    public void setProcedureDefine(String procedureDefine) {
        this.procedureDefine = procedureDefine;
    }

    public void setThrowException(String throwException) {
        // Only "true", in any letter case, enables throwing. Any other text, including null,
        // disables it.
        this.throwException = Boolean.valueOf(throwException).booleanValue();
    }

    public void setProcedureDefineField(String procedureDefineField) {
        this.procedureDefineField = procedureDefineField;
    }

    /**
     * 多个原子的返回代码以 "||" 作分割
     * 
     * @param errorCodeList
     */
    public void setErrorCode(String errorCodeList) {
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "A||B" and
        // "A|B" both yield A and B. Repeated calls add to the existing set rather than replacing
        // it.
        StringTokenizer toke = new StringTokenizer(errorCodeList, "||");
        while (toke.hasMoreElements()) {
            String errorCode = ((String) toke.nextElement()).trim();
            errorCodeSet.add(errorCode);
        }
    }

}
