/*
 * Reverses a business-level daily running total in CB_LIMIT_BSN: the DaySumHandler counterpart to
 * the account handler, keyed by business code instead of account number. applyDaySum subtracts the
 * context's payAmount from LIB_DAYSUM for the row matching bank, channel, currency, customer and
 * bsnCode, on the caller's connection and without committing. main opens a direct connection,
 * calls applyDaySum, then commits and closes.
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

/**
 * Unlike the account one, this WHERE clause has no fixed type filter; the update is the subtract
 * fragment with the clause appended.
 */
public class CBLimitBsnTranDaySum implements DaySumHandler
{

    /**
     * 回滚的业务累加额减账语句
     */
    private static String subtractBsnDaySumSql = "UPDATE CB_LIMIT_BSN SET LIB_DAYSUM = LIB_DAYSUM - ? ";

    /**
     * 对应的where语句信息
     */
    private static String whereBsnClause = " WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? AND LIB_CRYTYPE = ? AND LIB_CSTNO = ? AND LIB_BSNCODE = ?";

    /**
     * 重写业务累计额限额回滚
     * 
     * @param context
     *            上下文对象
     * @throws GENEException
     */
    @Override
    public final void applyDaySum(Context context, Connection conn) throws GENEException
    {
        String actPayAmounts = (String) context.getDataValue("payAmount");
        String cbBankIds = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
        String cbChannels = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
        String cbPayCurrencyTypes = (String) context.getDataValue("currencyType");
        String cbCustNos = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
        String cbBsnNos = (String) context.getDataValue("bsnCode");
        // The amount comes first for the SET placeholder, then the five WHERE values in clause
        // order, with bsnCode where the account handler puts the account number.
        ArrayList<String> paraArray = new ArrayList<String>();
        paraArray.add(actPayAmounts);
        paraArray.add(cbBankIds);
        paraArray.add(cbChannels);
        paraArray.add(cbPayCurrencyTypes);
        paraArray.add(cbCustNos);
        paraArray.add(cbBsnNos);
        // A matching row goes down by exactly payAmount, so 2500 less 400 leaves 2100, with no
        // date check; if no row matches, nothing changes.
        LifeDBAccess.executeSQLUpdate(conn, (subtractBsnDaySumSql + whereBsnClause), paraArray);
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
            return;
        }

        CBLimitBsnTranDaySum dsl = new CBLimitBsnTranDaySum();
        try
        {
            dsl.applyDaySum(null, conn);
            // The commit is main's job; applyDaySum leaves it to whoever owns the connection.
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
