/*
 * Checks one payment amount against the single-transaction limit set for the paying account.
 * process reads bank id, channel, currency, customer number, payer account and amount from the
 * context. It first looks up the account's sign flag in PB_ACCINF to pick the limit type, then
 * reads that type's limit row from PB_LIMIT_ACC. If the amount is above the limit it throws
 * TranFailException, with an error code chosen by the limit's status flag. main opens a JDBC
 * connection, runs process on it and closes the connection in finally.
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

public class PBLimitAccTranSingle {
	
	/**
	 * 查询账号签约属性的SQL语句
	 */
	private static String accSignQuery = "SELECT AIF_SIGNFLAG FROM PB_ACCINF WHERE AIF_BANKID = ? AND AIF_CSTNO = ? AND AIF_ACCNO = ?";
	
	/**
	 * 查询当前账号交易限制
	 */
	private static String limitSelect = "SELECT PLA_SINGLEMAX, PLA_SINGLEMAX_STT FROM PB_LIMIT_ACC";
	
	/**
	 * 账号交易限制联合主键SQL语句
	 */
	private static String limitWhere = " WHERE PLA_TYPE = ? AND PLA_BANKID = ? AND PLA_CHANNEL = ? AND PLA_CRYTYPE = ? " +
			"AND PLA_CSTNO = ? AND PLA_ACCNO = ?";

	public static void main(String[] args) throws ClassNotFoundException
	{
		PBLimitAccTranSingle sl = new PBLimitAccTranSingle();
    	Connection con = null;
    	Context ctx = null;
	
		try
		{
	    	Class.forName("oracle.jdbc.driver.OracleDriver");
	    	String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
	    	String username = "life"; 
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
		String account = (String)ctx.getDataValue("payAccount");
		// The amount arrives as a string and is parsed here, so a value that is not numeric makes
		// the BigDecimal constructor throw NumberFormatException before any query runs.
		BigDecimal amount = new BigDecimal(
				(String)ctx.getDataValue("payAmount"));
		
		/* 查询当前付款账号是否标记签约状态 */
		List<String> params = new ArrayList<String>();
		params.add(bankId);
		params.add(cstNo);
		params.add(account);
    	
    	// The last argument is 1, matching the single column selected, so get(0) holds
    	// AIF_SIGNFLAG.
    	List<String> queryResult = LifeDBAccess.querySingleResult(con, accSignQuery, params, 1);
    	String signFlag = queryResult.get(0);
    	// A flag of "0" maps to type "21" and "1" maps to "20". Any other flag leaves type empty,
    	// so the limit query is bound with an empty PLA_TYPE.
    	String type = "";
    	if ("0".equals(signFlag))
    	{
    		type = "21";
    	}
    	else if ("1".equals(signFlag))
    	{
    		type = "20";
    	}
    	
    	/* 查询账号交易限制 */
    	params = new ArrayList<String>();
		params.add(type);
		params.add(bankId);
		params.add(channel);
		params.add(cryType);
		params.add(cstNo);
		params.add(account);
    		
		queryResult = LifeDBAccess.querySingleResult(con, limitSelect + limitWhere, params, 2);
		
		/* 验证交易限制 */
		BigDecimal singleMax = new BigDecimal(queryResult.get(0));
		String singleStt = queryResult.get(1);
		// compareTo ignores scale, so 5000.00 against a limit of 5000 is not over the limit. An
		// amount of 5000.01 gives 1 and fails.
		if (amount.compareTo(singleMax) > 0)
    	{
    		// Status "1" gives EBPBLT11. Any other status, including null, falls through to
    		// EBPBLT12.
    		if ("1".equals(singleStt))
    		{
    			throw new TranFailException("EBPBLT11");
    		}
    		
    		throw new TranFailException("EBPBLT12");
    	}
    	
		// This is reached only when the amount is within the limit.
		System.out.println(singleMax);
	}

}
