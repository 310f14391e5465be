/*
 * Keeps a customer's daily running total in PB_LIMIT_CST for limit type '30', as a DaySumHandler.
 * applyDaySum reads amount, bank id, channel, currency and customer number from the context and
 * subtracts the amount from PLC_DAYSUM on the matching row. No commit is issued in applyDaySum.
 * main runs the increase statement with the same key and parameters, then commits.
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

public class PBLimitCstHvpsDaySum implements DaySumHandler {

	/**
	 * 累加日累计SQL语句
	 */
	private static String daySumIncrease = "UPDATE PB_LIMIT_CST SET PLC_DAYSUM = PLC_DAYSUM + ?";
	
	/**
	 * 累减日累计SQL语句
	 */
	private static String daySumDecrease = "UPDATE PB_LIMIT_CST SET PLC_DAYSUM = PLC_DAYSUM - ? ";
	
	/**
	 * 客户账号交易限制联合主键SQL语句
	 */
	private static String cstWhere = " WHERE PLC_TYPE = '30' AND PLC_BANKID = ? AND PLC_CHANNEL = ? AND " +
			"PLC_CRYTYPE = ? AND PLC_CSTNO = ?";
	
	/**
	 * The method is final, so subclasses cannot replace how the total is adjusted.
	 */
	@Override
	public final void applyDaySum(Context ctx, Connection con) throws GENEException {
		// The amount is bound as the raw context string and is never parsed into a number here.
		String amount = (String)ctx.getDataValue("payAmount");
		String bankId = (String)ctx.getDataValue(PlatformConstants.FIELD_BANK_ID);
		String channel = (String)ctx.getDataValue(PlatformConstants.FIELD_CHANNEL);
		String cryType = (String)ctx.getDataValue("currencyType");
		String cstNo = (String)ctx.getDataValue(PlatformConstants.FIELD_CST_NO);
		
		// The amount goes first because the SET placeholder comes before the four placeholders in
		// cstWhere.
		List<String> params = new ArrayList<String>();
		params.add(amount);
		params.add(bankId);
		params.add(channel);
		params.add(cryType);
		params.add(cstNo);
		
		// Example: with PLC_DAYSUM at 8000 and payAmount "1500", the row becomes 6500.
		LifeDBAccess.executeSQLUpdate(con, daySumDecrease + cstWhere, params);
	}
	
	public static void main(String[] args)
	{
		Connection con = null;

		try	{
	    	// If the driver cannot be loaded or the connection fails, the stack trace is printed
	    	// and main returns before any update.
	    	Class.forName("oracle.jdbc.driver.OracleDriver");
	    	String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
	    	String username = "life"; 
	    	String password = "<password>";
	    	con = DriverManager.getConnection(url, username, password);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		new PBLimitCstHvpsDaySum();
		
		try
		{
			Context ctx = null;
			
			String amount = (String)ctx.getDataValue("payAmount");
			String bankId = (String)ctx.getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel = (String)ctx.getDataValue(PlatformConstants.FIELD_CHANNEL);
			String cryType = (String)ctx.getDataValue("currencyType");
			String cstNo = (String)ctx.getDataValue(PlatformConstants.FIELD_CST_NO);
			
			List<String> params = new ArrayList<String>();
			params.add(amount);
			params.add(bankId);
			params.add(channel);
			params.add(cryType);
			params.add(cstNo);
			
			// The parameter order and key are the same as in applyDaySum, but this statement adds
			// the amount instead of subtracting it.
			LifeDBAccess.executeSQLUpdate(con, daySumIncrease + cstWhere, params);
			
			// commit is skipped when the update throws, so nothing is made durable on failure.
			con.commit();
		}
		catch(GENEException e) {
			e.printStackTrace();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
