/*
 * Reverses the daily running totals recorded for one order flow. execute reads the flow's switch
 * string from PB_TRANFLOW_EXTRA by the context's bank id and orderFlowNo. For each entry stamped
 * with today's server date, it loads the named DaySumHandler class by reflection and calls
 * applyDaySum with the same context and connection; the handlers shown here subtract payAmount. A
 * failing handler is logged and the loop goes on, and the connection is released on every exit.
 * main only opens and closes a direct JDBC connection.
 */
package com.aldarex.life.platform.tranSwitch.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.base.PlatformConstants;
import com.aldarex.life.platform.tranSwitch.limit.DaySumHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PbLimitSwitchRollbackAction extends LifeJDBCAction
{

    /**
     * Description ：[execute方法，用于给数据库中的限额进行回滚处理]
     * 
     * @param context
     *            上下文对象
     * @return 固定返回0
     * @throws GENEException
     */
    @Override
    public String execute(Context context) throws GENEException
    {
        String bankID = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
        String flowNo = (String) context.getDataValue("orderFlowNo");
        Connection conn = LifeDBAccess.getConnection(context);
        try
        {
            // 首先查询出所有的开关信息
        	String sql_Switch = "SELECT PTE_LIMIT_INFO FROM PB_TRANFLOW_EXTRA WHERE PTE_BANKID = ? AND PTE_FLOWNO = ?";
        	List paraArray = new ArrayList();
            paraArray.add(bankID);
            paraArray.add(flowNo);
        	// One column is requested; element 0 is the stored switch string.
        	List returnList = LifeDBAccess.querySingleResult(conn, sql_Switch, paraArray, 1);
            String switchInfo = (String) returnList.get(0);
            // Null or empty means nothing was recorded for this flow, so there is nothing to
            // reverse and "0" is returned.
            if (switchInfo == null || "".equals(switchInfo))
            {
                return "0";
            }
            // Same yyyyMMdd form as the stamps in the switch string, so a plain equals compares
            // them; entries from earlier days are skipped.
            String date = LifeStandard.getServerTime("yyyyMMdd");
            // 依次执行各个开关
            String[] switches = switchInfo.split("#");
            for (int i = 0; i < switches.length; i++)
            {
                String handlerClassName = switches[i].split("\\|")[0];
                String recordDate = switches[i].split("\\|")[1];
                // 如果日期是当天的才会回滚,如果不是当天的则不执行回滚处理
                if (recordDate.equals(date))
                {
                    try
                    {
                        Trace.log("TranSwitch", "执行开关" + handlerClassName + "回滚开始");
                        // The class needs a public no-argument constructor and must implement
                        // DaySumHandler, otherwise this throws and the catch below handles it.
                        DaySumHandler daySumHandler = (DaySumHandler) Class.forName(handlerClassName).newInstance();
                        daySumHandler.applyDaySum(context, conn);
                        Trace.log("TranSwitch", "执行开关" + handlerClassName + "回滚结束");
                    }
                    catch (Exception e)
                    {
                        // Any exception from loading or running the handler is only logged; later
                        // entries still run and execute still returns "0".
                        Trace.log("TranSwitch", "初始化开关" + handlerClassName + "出错");
                        Trace.log(e);
                    }
                }
            }

        }
        catch (TranFailException e)
        {
            throw e;
        }
        finally
        {
            // Also runs on the early return for an empty switch string.
            LifeDBAccess.releaseConnection(conn);
        }

        return "0";
    }
    
    
    //测试数据库连接
    public static void main(String[] args)
    {
            Connection conn = null;
            try
            {
                    //加载ORACLE Driver
                    String driver = "oracle.jdbc.driver.OracleDriver";
                    Class.forName(driver);

                    //要连接的数据库URL地址
                    String url = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";
                    
                    //用户名
                    String user ="life";
                    //密码
                    String password = "<password>";

                    conn = DriverManager.getConnection(url, user,password);
                    

            }
            catch(Exception e)
            {
                    e.printStackTrace();
            }

            finally
            {
                    if(conn!=null)
                    {
                            try
                            {
                                    conn.close();
                            }
                            catch(SQLException e)
                            {
                                    e.printStackTrace();
                            }
                    }
            }

    }

}
