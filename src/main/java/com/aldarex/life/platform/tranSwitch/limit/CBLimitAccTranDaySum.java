/*
 * Keeps a per-account daily running total in CB_LIMIT_ACC, one row per bank, channel, currency,
 * customer and payer account under a fixed type code. applyDaySum, the DaySumHandler hook the
 * rollback action calls, subtracts the context's payAmount from that total. main walks the forward
 * path by hand: it reads the maximum, its status, the total and the last date, then zeroes the
 * total when the last date is not today. It fails if the amount would exceed the maximum, and
 * otherwise adds the amount and commits.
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
 * Every statement is its fragment followed by whereClause, so each parameter list gives the
 * fragment's own value first, then bank id, channel, currency, customer number and account number
 * in that order.
 */
public class CBLimitAccTranDaySum implements DaySumHandler
{

    /**
     * 查询账户对应的限额信息的查询语句
     */
    private static String selectLimitSql = "SELECT LIA_DAYMAX, LIA_DAYMAX_STT, LIA_DAYSUM, LIA_LASTDATE FROM CB_LIMIT_ACC";

    /**
     * 重置当日累计额的修改语句
     */
    private static String resetDaySumSql = "UPDATE CB_LIMIT_ACC SET LIA_DAYSUM = 0, LIA_LASTDATE = ?";

    /**
     * 累加在账户累加额上的加账语句
     */
    private static String addDaySumSql = "UPDATE CB_LIMIT_ACC SET LIA_DAYSUM = LIA_DAYSUM + ?";

    /**
     * 用作交易回滚的减账语句
     */
    private static String subtractDaySumSql = "UPDATE CB_LIMIT_ACC SET LIA_DAYSUM = LIA_DAYSUM - ? ";

    /**
     * 对应的where语句信息
     */
    private static String whereClause = " WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ? AND LIA_ACCNO = ?";

    /**
     * 重写累计额限额回滚
     * 
     * @param context
     *            上下文对象
     * @throws GENEException
     */
    @Override
    public final void applyDaySum(Context context, Connection conn) throws GENEException
    {
        // The amount is bound as the context's string; it is not parsed or checked here.
        String actPayAmount = (String) context.getDataValue("payAmount");
        String cbBankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
        String cbChannel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
        String cbPayCurrencyType = (String) context.getDataValue("currencyType");
        String cbCustNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
        String cbPayAcctNo = (String) context.getDataValue("payAccount");
        // Order matters: the amount fills the SET placeholder and the other five fill the WHERE
        // clause; swapping two would target a different row or none.
        ArrayList<String> paraArray = new ArrayList<String>();
        paraArray.add(actPayAmount);
        paraArray.add(cbBankId);
        paraArray.add(cbChannel);
        paraArray.add(cbPayCurrencyType);
        paraArray.add(cbCustNo);
        paraArray.add(cbPayAcctNo);
        // No date check is made: a total of 1000 with payAmount 300 becomes 700. Nothing is
        // committed here.
        LifeDBAccess.executeSQLUpdate(conn, (subtractDaySumSql + whereClause), paraArray);
    }

    /**
     * 根据开关的类型抛出不同的限额异常
     * 
     * @param limitStt
     *            开关类型
     * @throws TranFailException
     *             一定会抛出异常，失败统一处理
     */
    private static void throwLimitFail(String limitStt) throws TranFailException
    {
        // Never returns normally: status "1" gives EBCBLT19, and any other value, null included,
        // gives EBCBLT20.
        if ("1".equals(limitStt))
        {
            throw new TranFailException("EBCBLT19");
        }
        else
        {
            throw new TranFailException("EBCBLT20");
        }
    }

    public static void main(String[] args)
    {
        Connection conn = null;
        try
        {
            // 加载ORACLE Driver
            String driver = "oracle.jdbc.driver.OracleDriver";
            Class.forName(driver);

            // 要连接的数据库URL地址
            String url = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";

            // 用户名
            String user = "life";
            // 密码
            String password = "<password>";

            conn = DriverManager.getConnection(url, user, password);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Without a connection there is nothing to run, so main stops.
            return;
        }

        CBLimitAccTranDaySum dsl = new CBLimitAccTranDaySum();
        try
        {
            Context context = null;

            // 校验当日累计限额
            String cbBankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String cbChannel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String cbPayCurrencyType = (String) context.getDataValue("currencyType");
            String cbCustNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
            String cbPayAcctNo = (String) context.getDataValue("payAccount");
            BigDecimal oriPayAmount = new BigDecimal((String) context.getDataValue("payAmount"));
            List paraArray = new ArrayList();
            paraArray.add(cbBankId);
            paraArray.add(cbChannel);
            paraArray.add(cbPayCurrencyType);
            paraArray.add(cbCustNo);
            paraArray.add(cbPayAcctNo);
            List returnList = LifeDBAccess.querySingleResult(conn, (selectLimitSql + whereClause), paraArray, 4);
            // Values come back as strings and are parsed with BigDecimal so the comparisons are
            // exact.
            BigDecimal dayMax = new BigDecimal((String) returnList.get(0));
            String limitStt = (String) returnList.get(1);
            BigDecimal daySum = new BigDecimal((String) returnList.get(2));
            String today = LifeStandard.getServerTime("yyyyMMdd");
            // A last date other than today means the stored total is from an earlier day, so it is
            // zeroed and stamped with today before the check. Example: maximum 5000, stale total
            // 4800, payment 300: the total is reset to 0, and 300 is within 5000, so it passes.
            if (!today.equals((String) returnList.get(3)))
            {
                // 上次交易不是当天，先重置当日累计额
                List resetArray = new ArrayList();
                resetArray.add(today);
                resetArray.add(cbBankId);
                resetArray.add(cbChannel);
                resetArray.add(cbPayCurrencyType);
                resetArray.add(cbCustNo);
                resetArray.add(cbPayAcctNo);
                LifeDBAccess.executeSQLUpdate(conn, (resetDaySumSql + whereClause), resetArray);
                if (oriPayAmount.compareTo(dayMax) > 0)
                {
                    throwLimitFail(limitStt);
                }
            }
            else if (oriPayAmount.add(daySum).compareTo(dayMax) > 0)
            {
                // Same day: payment plus total is compared. Maximum 5000, total 4800 and payment
                // 300 give 5100 > 5000, which fails; a sum equal to the maximum passes.
                throwLimitFail(limitStt);
            }

            // 累加当日累计额
            String addPayAmount = (String) context.getDataValue("payAmount");
            String addBankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String addChannel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String addCurrencyType = (String) context.getDataValue("currencyType");
            String addCustNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
            String addAcctNo = (String) context.getDataValue("payAccount");
            List addArray = new ArrayList();
            addArray.add(addPayAmount);
            addArray.add(addBankId);
            addArray.add(addChannel);
            addArray.add(addCurrencyType);
            addArray.add(addCustNo);
            addArray.add(addAcctNo);
            LifeDBAccess.executeSQLUpdate(conn, (addDaySumSql + whereClause), addArray);
            // Commits the reset and the addition together; a limit failure thrown earlier skips
            // this commit.
            conn.commit();
        }
        catch (GENEException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
