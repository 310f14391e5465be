/*
 * Checks one payment against the per-account single-transaction maximum in CB_LIMIT_ACC, keyed
 * like the daily handler by bank, channel, currency, customer and payer account under a fixed type
 * code. The check lives only in main: it opens a direct connection and reads the maximum and its
 * status for the key taken from a Context. It throws a status-dependent failure when payAmount is
 * larger, and nothing is updated or committed. The class does not implement DaySumHandler.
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
 * The query is selectSingleLimitSql + whereClause; the five parameters below fill the clause in
 * its order.
 */
public class CBLimitAccTranSingle
{

    /**
     * 查询单笔最大限额及其状态的sql语句
     */
    private static String selectSingleLimitSql = "SELECT LIA_SINGLEMAX, LIA_SINGLEMAX_STT FROM CB_LIMIT_ACC";

    /**
     * 对应的where语句信息
     */
    private static String whereClause = " WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ? AND LIA_ACCNO = ?";

    public static void main(String[] args) throws ClassNotFoundException
    {
        CBLimitAccTranSingle sl = new CBLimitAccTranSingle();
        Connection conn = null;
        try
        {
            String driver = "oracle.jdbc.driver.OracleDriver";
            Class.forName(driver);

            // 要连接的数据库URL地址
            String url = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";

            // 用户名
            String user = "life";
            // 密码
            String password = "<password>";

            conn = DriverManager.getConnection(url, user, password);

            Context context = null;

            // 从context中得到银行限额信息
            String cbBankIds = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
            String cbChannels = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
            String cbPayCurrencyTypes = (String) context.getDataValue("currencyType");
            String cbCustNos = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
            String cbPayAcctNos = (String) context.getDataValue("payAccount");
            BigDecimal oriPayAmount = new BigDecimal((String) context.getDataValue("payAmount"));

            List paraArray = new ArrayList();
            paraArray.add(cbBankIds);
            paraArray.add(cbChannels);
            paraArray.add(cbPayCurrencyTypes);
            paraArray.add(cbCustNos);
            paraArray.add(cbPayAcctNos);

            // Index 0 is the maximum and index 1 its status, matching the SELECT column order.
            List returnList = LifeDBAccess.querySingleResult(conn, (selectSingleLimitSql + whereClause), paraArray, 2);

            BigDecimal limitMax = new BigDecimal((String) returnList.get(0));
            String limitStt = (String) returnList.get(1);

            // Only a strictly larger amount fails: a maximum of 1000 with a payment of 1000
            // passes, while 1000.01 fails.
            if (oriPayAmount.compareTo(limitMax) > 0)
            {
                // 是否允许超限
                if ("1".equals(limitStt))
                {
                    // Status "1" gives EBCBLT17; any other value, null included, falls through to
                    // EBCBLT18.
                    throw new TranFailException("EBCBLT17");
                }
                throw new TranFailException("EBCBLT18");
            }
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
            // Null only if the driver load or connect step failed before assignment; otherwise the
            // connection is closed on every path.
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
