/*
 * Checks one payment amount against the customer-level single-transaction limit of type '30' in
 * PB_LIMIT_CST. process reads bank id, channel, currency, customer number and amount from the
 * context. It fetches the limit value and its status flag and throws TranFailException when the
 * amount is above the limit. main opens a JDBC connection, runs process on it and closes the
 * connection in finally.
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

public class PBLimitCstHvpsSingle {

	/**
	 * 查询当前客户交易限制
	 */
	private static String limitSelect = "SELECT PLC_SINGLEMAX, PLC_SINGLEMAX_STT FROM PB_LIMIT_CST";
	
	/**
	 * 客户交易限制联合主键SQL语句
	 */
	private static String limitWhere = " WHERE PLC_TYPE = '30' AND PLC_BANKID = ? AND PLC_CHANNEL = ? " +
			"AND PLC_CRYTYPE = ? AND PLC_CSTNO = ?";
	
	public static void main(String[] args) throws ClassNotFoundException
	{
		PBLimitCstHvpsSingle sl = new PBLimitCstHvpsSingle();
    	Connection con = null;
    	Context ctx = null;
	
		try
		{
	    	Class.forName("oracle.jdbc.driver.OracleDriver");
	    	String url = "jdbc:oracle:thin:@192.168.12.132:1521:orcl";
	    	String username = "platform"; 
	    	String password = "<password>";
	    	con = DriverManager.getConnection(url, username, password);
			
	    	sl.process(ctx, con);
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

	/**
	 * 验交易限额
	 */
    private void process(Context ctx, Connection con) throws GENEException {
    	String bankId = (String)ctx.getDataValue(PlatformConstants.FIELD_BANK_ID);
		String channel = (String)ctx.getDataValue(PlatformConstants.FIELD_CHANNEL);
		String cryType = (String)ctx.getDataValue("currencyType");
		String cstNo = (String)ctx.getDataValue(PlatformConstants.FIELD_CST_NO);
		// Parsing the amount string makes a value that is not numeric fail with
		// NumberFormatException before the query runs.
		BigDecimal amount = new BigDecimal(
				(String)ctx.getDataValue("payAmount"));

		/* 查询客户交易限制 */
    	List<String> params = new ArrayList<String>();
		params.add(bankId);
		params.add(channel);
		params.add(cryType);
		params.add(cstNo);
		
		// The last argument 2 matches the two selected columns: get(0) is the limit and get(1) is
		// its status.
		List<String> queryResult = LifeDBAccess.querySingleResult(con, limitSelect + limitWhere, params, 2);
		
		/* 验证交易限制 */
		BigDecimal singleMax = new BigDecimal(queryResult.get(0));
		String singleStt = queryResult.get(1);
		// Example: an amount of 20000 against a limit of 10000 with status "1" gives EBPBLT15. An
		// amount equal to the limit passes.
		if (amount.compareTo(singleMax) > 0)
    	{
    		if ("1".equals(singleStt))
    		{
    			throw new TranFailException("EBPBLT15");
    		}
    		
    		// Any status other than "1", including null, gives EBPBLT16.
    		throw new TranFailException("EBPBLT16");
    	}
	}

}
