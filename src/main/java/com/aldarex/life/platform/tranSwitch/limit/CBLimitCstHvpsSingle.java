/*
 * Checks one payment against a customer's per-transaction limit in CB_LIMIT_CST, reading only rows
 * with LIC_TYPE '30'. main joins selectSql and whereClause and reads bank, channel, currency,
 * customer number and payAmount from a Context. It then fetches the single-transaction maximum and
 * its status flag and throws TranFailException when the amount is above the maximum. The
 * connection is closed in finally on every path.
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
 * 大额渠道-账户限额单笔校验.
 *
 */
public class CBLimitCstHvpsSingle {

    /** 账户单笔限额查询. */
    private static String selectSql = "SELECT LIC_SINGLEMAX, LIC_SINGLEMAX_STT"
            + " FROM CB_LIMIT_CST";

    /** where条件. */
    private static String whereClause = " WHERE LIC_TYPE = '30' AND LIC_BANKID = ? AND LIC_CHANNEL = ?"
            + " AND LIC_CRYTYPE = ? AND LIC_CSTNO = ?";

    public static void main(String[] args) throws ClassNotFoundException {
        CBLimitCstHvpsSingle b = new CBLimitCstHvpsSingle();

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
            BigDecimal payAmount = new BigDecimal((String) context.getDataValue("payAmount"));

            // Four entries, in the order of whereClause's placeholders; the LIC_TYPE value is
            // fixed in the SQL text and takes no parameter.
            List<String> inputList = new ArrayList<String>();
            inputList.add(bankId);
            inputList.add(channel);
            inputList.add(currencyType);
            inputList.add(cstNo);

            List resultList = LifeDBAccess.querySingleResult(conn, selectSql + whereClause,
                inputList, 2);

            // Position 0 is the maximum and position 1 its status, following the SELECT list. The
            // maximum is parsed from text into BigDecimal.
            BigDecimal singleMax = new BigDecimal((String) resultList.get(0));
            String singleMaxStt = (String) resultList.get(1);

            // Only an amount strictly above the maximum fails. With singleMax 500, a payAmount of
            // 500.00 compares as 0 and passes, while 500.01 compares as 1 and throws.
            if (payAmount.compareTo(singleMax) > 0) {
                // 报错
                if ("1".equals(singleMaxStt)) {
                    // Status "1" gives EBCBLT29; any other value, null included, gives EBCBLT30.
                    throw new TranFailException("EBCBLT29");
                } else {
                    throw new TranFailException("EBCBLT30");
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
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
