/*
 * Keeps and checks a customer's daily cumulative limit on CB_LIMIT_CST rows with LIC_TYPE '00'.
 * main reads the daily maximum, its status flag, the running total and the last transaction date.
 * If the stored date is not today's server date, it resets the total first. It rejects the payment
 * through checkLimitStatus when the limit would be exceeded; otherwise it adds the amount to the
 * total and commits. applyDaySum is the DaySumHandler path that takes an amount back off the total
 * on a caller-supplied connection without committing. All four SQL texts reuse one whereClause.
 */
package com.aldarex.life.platform.tranSwitch.limit;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.base.PlatformConstants;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户限额日累计.
 *
 */
public class CBLimitCstTranDaySum implements DaySumHandler {

    /** 账户限额记录数据查询. */
    private static String selectSql = "SELECT LIC_DAYMAX, LIC_DAYMAX_STT, LIC_DAYSUM, LIC_LASTDATE"
            + " FROM CB_LIMIT_CST";

    /** 账户限额日累计清零并更新最后交易日期. */
    private static String resetSql = "UPDATE CB_LIMIT_CST SET LIC_DAYSUM = 0, LIC_LASTDATE = ?";

    /** 账户限额日累计增加. */
    private static String addSql = "UPDATE CB_LIMIT_CST SET LIC_DAYSUM = LIC_DAYSUM + ?";

    /** 账户限额日累计减少. */
    private static String subtractSql = "UPDATE CB_LIMIT_CST SET LIC_DAYSUM = LIC_DAYSUM - ? ";

    /** where条件. */
    private static String whereClause = " WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_CHANNEL = ?"
            + " AND LIC_CRYTYPE = ? AND LIC_CSTNO = ?";

    /**
     * 处理日累计（按交易金额减少账户日累计）.
     * @param context 上下文
     * @param connection 连接
     */
    @Override
    public final void applyDaySum(Context context, Connection connection) throws GENEException {
        // The amount stays a string and is subtracted by the database. The caller owns commit and
        // close of the connection.
        String payAmount = (String) context.getDataValue("payAmount");
        String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
        String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
        String currencyType = (String) context.getDataValue("currencyType");
        String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);

        List<String> inputList = new ArrayList<String>();
        inputList.add(payAmount);
        inputList.add(bankId);
        inputList.add(channel);
        inputList.add(currencyType);
        inputList.add(cstNo);

        LifeDBAccess.executeSQLUpdate(connection, subtractSql + whereClause, inputList);
    }

    /**
     * 超限时按限额状态抛出对应的交易失败异常.
     * @param limitStt 限额状态
     * @throws TranFailException 总是抛出
     */
    private static void checkLimitStatus(String limitStt) throws TranFailException {
        // Called only after a limit has been exceeded, and it never returns normally. Status "1"
        // gives EBCBLT15; anything else, null included, gives EBCBLT16.
        if ("1".equals(limitStt)) {
            throw new TranFailException("EBCBLT15");
        } else {
            throw new TranFailException("EBCBLT16");
        }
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
            e.printStackTrace();
            return;
        }

        CBLimitCstTranDaySum b = new CBLimitCstTranDaySum();

        Connection connection = c;
        try {
            Context context = null;
            Connection conn = connection;

            String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String currencyType = (String) context.getDataValue("currencyType");
            String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
            BigDecimal payAmount = new BigDecimal((String) context.getDataValue("payAmount"));

            // Four keys only, because selectSql has no placeholder of its own, so this list
            // matches whereClause exactly.
            List<String> inputList = new ArrayList<String>();
            inputList.add(bankId);
            inputList.add(channel);
            inputList.add(currencyType);
            inputList.add(cstNo);

            /****************************************************
             * 查询账户日累计限额相关信息
             ****************************************************/
            List resultList = LifeDBAccess.querySingleResult(conn, selectSql + whereClause,
                    inputList, 4);

            // Values are read by position in SELECT order: daily max, its status, running total,
            // last date. The numeric columns arrive as text and are parsed.
            BigDecimal dayMax = new BigDecimal((String) resultList.get(0));
            String dayMaxStt = (String) resultList.get(1);
            BigDecimal daySum = new BigDecimal((String) resultList.get(2));
            // The server date as yyyyMMdd is compared with LIC_LASTDATE by exact string equality,
            // so the stored date must use the same format.
            String lastDate = LifeStandard.getServerTime("yyyyMMdd");

            // A different stored date means the total belongs to an earlier day. The reset runs
            // before the check, and the stale daySum is then ignored. For example, with dayMax
            // 1000, a stale daySum of 900 and payAmount 300, the payment passes and the later add
            // leaves LIC_DAYSUM at 300.
            if (!lastDate.equals((String) resultList.get(3))) {
                // 重置日累计（最后一笔交易不属于本营业日）
                List<String> inputList2 = new ArrayList<String>();
                inputList2.add(lastDate);
                inputList2.add(bankId);
                inputList2.add(channel);
                inputList2.add(currencyType);
                inputList2.add(cstNo);
                LifeDBAccess.executeSQLUpdate(conn, resetSql + whereClause, inputList2);

                // 限额校验
                if (payAmount.compareTo(dayMax) > 0) {
                    checkLimitStatus(dayMaxStt);
                }

            } else {
                // 累计限额校验
                if (payAmount.add(daySum).compareTo(dayMax) > 0) {
                    // On the same day, payment plus total must not exceed dayMax. A daySum of 800
                    // and a payAmount of 300 give 1100 against 1000 and throw, while exactly 1000
                    // passes.
                    checkLimitStatus(dayMaxStt);
                }
            }

            /****************************************************
             * 入账操作
             ****************************************************/

            Connection conn2 = connection;
            // The context fields are read again for the add. The list has the same keys as before,
            // with payAmount put first for the SET placeholder.
            String payAmount2 = (String) context.getDataValue("payAmount");
            String bankId2 = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String channel2 = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String currencyType2 = (String) context.getDataValue("currencyType");
            String cstNo2 = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);

            List<String> inputList4 = new ArrayList<String>();
            inputList4.add(payAmount2);
            inputList4.add(bankId2);
            inputList4.add(channel2);
            inputList4.add(currencyType2);
            inputList4.add(cstNo2);

            LifeDBAccess.executeSQLUpdate(conn2, addSql + whereClause, inputList4);

            // A limit failure leaves before both the add and this commit, so the commit only
            // follows a check that passed.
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
