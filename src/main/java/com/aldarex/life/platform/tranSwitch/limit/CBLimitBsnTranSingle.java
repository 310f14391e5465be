/*
 * Checks one payment against a business-level per-transaction limit stored in CB_LIMIT_BSN. The
 * row is keyed by bank, channel, currency, customer number and business code. main joins selectSql
 * and whereClause into one query and reads the key fields and payAmount from a Context. It then
 * fetches the limit and its status flag and throws TranFailException when the amount is above the
 * limit. The connection is closed in the finally block whichever way the check ends.
 */
package com.aldarex.life.platform.tranSwitch.limit;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.base.PlatformConstants;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务限额单笔校验.
 *
 */
public class CBLimitBsnTranSingle {
    /** 业务单笔限额查询. */
    private static String selectSql = "SELECT LIB_SINGLEMAX, LIB_SINGLEMAX_STT"
            + " FROM CB_LIMIT_BSN";

    /** where条件. */
    private static String whereClause = " WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? AND LIB_CRYTYPE = ? AND LIB_CSTNO = ?"
            + " AND LIB_BSNCODE = ?";

    public static void main(String[] args) throws ClassNotFoundException {
        CBLimitBsnTranSingle b = new CBLimitBsnTranSingle();

        Connection connection = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");

            String url = "jdbc:oracle:thin:@203.0.113.10:1521:orcl";
            String userName = "life";
            String password = "PASSWORD";

            connection = DriverManager.getConnection(url, userName, password);

            Context context = null;
            Connection conn = connection;

            String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String currencyType = (String) context.getDataValue("currencyType");
            String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
            String bsnCode = (String) context.getDataValue("bsnCode");
            BigDecimal payAmount = new BigDecimal((String) context.getDataValue("payAmount"));

            // The list order must follow the five ? placeholders of whereClause: bank id, channel,
            // currency, customer number, business code. Swapping two entries would match a
            // different row.
            List<String> inputList = new ArrayList<String>();
            inputList.add(bankId);
            inputList.add(channel);
            inputList.add(currencyType);
            inputList.add(cstNo);
            inputList.add(bsnCode);

            List resultList = LifeDBAccess.querySingleResult(conn, selectSql + whereClause,
                inputList, 2);

            // Values are read by position in SELECT order. The limit arrives as text and is parsed
            // to BigDecimal, so the comparison is exact decimal arithmetic.
            BigDecimal singleMax = new BigDecimal((String) resultList.get(0));
            String singleMaxStt = (String) resultList.get(1);

            // compareTo ignores scale, so an amount equal to the limit passes. With singleMax 200,
            // a payAmount of 200.00 gives 0 and nothing is thrown, while 200.01 gives 1 and fails.
            if (payAmount.compareTo(singleMax) > 0) {
                // 报错
                if ("1".equals(singleMaxStt)) {
                    // Status "1" selects EBCBLT25; any other status, null included, falls through
                    // to EBCBLT26.
                    throw new TranFailException("EBCBLT25");
                } else {
                    throw new TranFailException("EBCBLT26");
                }
            }

            // 结束
            System.out.println(singleMax);

        } catch (GENEException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    // Closing in finally releases the connection even when the limit check throws.
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
