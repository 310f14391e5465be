/*
 * Builds the set of business codes a logged-in customer may use and stores it in the session under
 * "session_businessTable". execute reads customerId from the session and runs one query: codes
 * granted to the customer's role minus codes forbidden for that customer. It passes the rows to
 * getUserBusinessHash, which turns them into a map, and returns "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenMenuAction extends LifeAction {
    /**
     * The customer number fills both placeholders: first the profile join, then the forbidden-code
     * subquery.
     */
    private static final String SQL_USER_BSN = "SELECT RLB_BSNCODE FROM PB_ROLEBSN,PB_CSTINF_PRO WHERE RLB_ROLENO = CIP_CSTTYPE AND CIP_CSTNO=? AND RLB_BSNCODE NOT IN (SELECT PCF_BSNCODE FROM PB_CSTBSN_FORBIDDEN WHERE PCF_CSTNO = ? )";
    public GenMenuAction() {

    }

    public String execute(Context cnx)
        throws GENEException {
        Connection connection = null;
        try {
            Context session = this.getSessionCtx(cnx);
            String loginCstNo = (String) session.getDataValue("customerId");
            session.get("session_logonType");
            session.get("passwordType");
            List params = new ArrayList();
            // The same id is added twice because the SQL has two bound parameters.
            params.add(loginCstNo);
            params.add(loginCstNo);
            connection = LifeDBAccess.getConnection();
            List list = LifeDBAccess.queryMultipleResult(
                connection, SQL_USER_BSN, params, 1);
            session.setDataValue("session_businessTable", this.getUserBusinessHash(session, list));
            return "0";
        } catch (TranFailException e) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ex) {
                Trace.logError("LifeJDBC", "JDBC异常", ex);
                throw new GENEException(ex);
            }
            throw e;
        } finally {
            // Runs on every path, including when connection is still null because getConnection
            // failed.
            LifeDBAccess.releaseConnection(connection);
        }
    }

    private Map getUserBusinessHash(Context session, List list) {
        Map businessHash = new HashMap();
        // Each row is a list whose first column is the business code. Null codes are skipped and
        // duplicate codes collapse into one key with value 0.
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            List row = (List) it.next();
            String bsnCode = (String) row.get(0);
            if (bsnCode != null) {
                businessHash.put(bsnCode, 0);
            }
        }
        return businessHash;
    }
}
