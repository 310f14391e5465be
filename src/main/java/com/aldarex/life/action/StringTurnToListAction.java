/*
 * Inserts one FSP_REQ_FINANCE_REL row for each entry of the pipe-separated "selectBranchValue"
 * context field, each tied to the "financeReqNo" context value, using one connection from the
 * configured data source.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringTurnToListAction extends LifeJDBCAction {
    private static final String EXQUTE_SQL = "INSERT INTO FSP_REQ_FINANCE_REL (RFR_REQNO,RFR_FINANCEID,RFR_USERNO) VALUES (?,?,?)";
    public String execute(Context context) throws GENEException {
        String stringfield = (String)context.getDataValue("selectBranchValue");
        String financeReqNo =(String)context.getDataValue("financeReqNo");
        String[] stringfieldArray = stringfield.split("\\|");
        Connection connection = null;
        PreparedStatement ps = null;
        try{
            connection = LifeDBAccess.getConnection(getDataSource());
            for (int i = 0; i < stringfieldArray.length; i++) {
                // Empty segments are skipped, so "A||B" inserts two rows.
                if(!"".equals(stringfieldArray[i])){
                    // Closes the previous iteration's statement before preparing a new one; the
                    // finally block closes the last one and releases the connection.
                    LifeDBAccess.cleanResources(ps);
                    ps = connection.prepareStatement(EXQUTE_SQL);
                    ps.setString(1, financeReqNo);
                    // An entry "F1_U1" stores F1 as the finance id and U1 as the user number;
                    // "F1_" gives an empty user number because the limit of -1 keeps the trailing
                    // empty field.
                    if(stringfieldArray[i].contains("_")){
                        String financeid = stringfieldArray[i].split("_")[0];
                        String userno = stringfieldArray[i].split("_", -1)[1];
                        ps.setString(2, financeid);
                        ps.setString(3, userno);
                    }else{
                        ps.setString(2, stringfieldArray[i]);
                        ps.setString(3, "");
                    }
                    ps.executeUpdate();
                }
            }
        }catch( SQLException se ){
            // The wrapped failure is also put under "GENEException", the key SetErrorMessageAction
            // reads its exception from.
            TranFailException tfe = new TranFailException(se);
            Trace.logError("LOAF", se.getMessage(), se);
            context.put("GENEException",tfe);
            throw tfe;
        }finally{
            LifeDBAccess.cleanResources(ps);
            LifeDBAccess.releaseConnection(getDataSource(),connection);
        }
        // Success is reported as "1".
        return "1";
    }

}
