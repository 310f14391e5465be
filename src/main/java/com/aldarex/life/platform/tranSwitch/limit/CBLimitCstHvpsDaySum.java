/*
 * Moves a customer's daily running total in CB_LIMIT_CST by a payment amount, touching only rows
 * with LIC_TYPE '30'. applyDaySum is the DaySumHandler entry point: it subtracts the amount on the
 * caller's connection and leaves commit and close to the caller. main instead adds the amount on a
 * connection it opens itself, then commits. Both build the same parameter list in the same order,
 * so addSql and subtractSql can share one whereClause.
 */
package com.aldarex.life.platform.tranSwitch.limit;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.platform.base.PlatformConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 大额渠道-账户限额日累计.
 *
 */
public class CBLimitCstHvpsDaySum implements DaySumHandler {

    /** 账户日累计增加. */
    private static String addSql = "UPDATE CB_LIMIT_CST SET LIC_DAYSUM = LIC_DAYSUM + ?";
    /** 账户日累计减少. */
    private static String subtractSql = "UPDATE CB_LIMIT_CST SET LIC_DAYSUM = LIC_DAYSUM - ? ";
    /** where条件. */
    private static String whereClause = " WHERE LIC_TYPE = '30' AND LIC_BANKID = ? AND LIC_CHANNEL = ?"
            + " AND LIC_CRYTYPE = ? AND LIC_CSTNO = ?";

    /**
     * 处理日累计（按交易金额减少账户日累计）.
     * @param context 上下文
     * @param connection 连接
     */
    @Override
    public final void applyDaySum(Context context, Connection connection) throws GENEException {
        // payAmount stays a string and is handed to LifeDBAccess unparsed. The database does the
        // arithmetic in LIC_DAYSUM - ?.
        String payAmount = (String) context.getDataValue("payAmount");
        String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
        String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
        String currencyType = (String) context.getDataValue("currencyType");
        String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);

        // payAmount goes first because the SET clause's ? precedes the four WHERE placeholders;
        // the rest follow the clause order. For example, payAmount 300 on a row holding LIC_DAYSUM
        // 1000 leaves 700.
        List<String> inputList = new ArrayList<String>();
        inputList.add(payAmount);
        inputList.add(bankId);
        inputList.add(channel);
        inputList.add(currencyType);
        inputList.add(cstNo);

        // Nothing is committed or closed here, so the update stays part of whatever transaction
        // the passed connection holds. The UPDATE changes only rows matching all five conditions.
        LifeDBAccess.executeSQLUpdate(connection, subtractSql + whereClause, inputList);
    }

    public static void main(String[] args) {
        Connection c = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");

            String url = "jdbc:oracle:thin:@203.0.113.10:1521:orcl";
            String userName = "life";
            String password = "PASSWORD";

            c = DriverManager.getConnection(url, userName, password);

        } catch (Exception e) {
            // A failure while loading the driver or connecting prints the trace and returns before
            // any update is attempted.
            e.printStackTrace();
            return;
        }

        CBLimitCstHvpsDaySum b = new CBLimitCstHvpsDaySum();

        Connection connection = c;
        try {
            Context context = null;
            Connection conn = connection;

            String payAmount = (String) context.getDataValue("payAmount");
            String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String currencyType = (String) context.getDataValue("currencyType");
            String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);

            List<String> inputList = new ArrayList<String>();
            // Same order as in applyDaySum: the amount for the SET placeholder, then bank id,
            // channel, currency and customer number.
            inputList.add(payAmount);
            inputList.add(bankId);
            inputList.add(channel);
            inputList.add(currencyType);
            inputList.add(cstNo);

            /****************************************************
             * 入账操作
             ****************************************************/
            LifeDBAccess.executeSQLUpdate(conn, addSql + whereClause, inputList);

            // The commit follows the add so the increased LIC_DAYSUM is kept. An exception from
            // the update skips the commit and goes to the catch blocks.
            connection.commit();
        } catch (GENEException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
