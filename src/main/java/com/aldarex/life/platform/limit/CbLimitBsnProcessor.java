/*
 * Reads and writes per-customer corporate limits in CB_LIMIT_BSN, keyed by bank, channel,
 * currency, customer and business code. The customer's opening branch comes from CB_CST_INF, and
 * that branch's limits, loaded through ImLimitBsnProcessor, serve as the ceiling. updateLimit
 * checks or fills a customer's limits against that ceiling, and copyImLimits seeds a customer's
 * rows from the branch's IM_LIMIT_BSN rows. updateAvailableLimits pushes a new branch limit down
 * to the branch's customers. A status of "0" makes a value take the branch figure, while "1" keeps
 * a custom value that may not exceed it.
 */
package com.aldarex.life.platform.limit;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对公个性化限额操作数据库工具
 */
public class CbLimitBsnProcessor
{
	/**
	 * 查询个性化限额
	 */
	public static void loadLimit(Connection conn, BsnLimitRecord info) throws TranFailException
	{
		// Bind order must match the five placeholders in the WHERE clause: bank, channel,
		// currency, customer, business code.
		List<String> input = new ArrayList<String>();
		input.add(info.getBankId());
		input.add(info.getChannel());
		input.add(info.getCurrencyType());
		input.add(info.getCstNo());
		input.add(info.getBsnCode());
		// The count passed equals the four selected columns, and the results below are read back
		// by position in that column order.
		List<String> output = LifeDBAccess.querySingleResult(conn,
		        "SELECT LIB_SINGLEMAX, LIB_SINGLEMAX_STT, LIB_DAYMAX, LIB_DAYMAX_STT FROM CB_LIMIT_BSN " + //
		                "WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? AND LIB_CRYTYPE = ? AND LIB_CSTNO = ? "
		                + "AND LIB_BSNCODE = ?", input, 4);
		// Each amount is paired with its status flag, which updateLimit and updateAvailableLimits
		// use to decide whether the amount follows the branch.
		info.setSingleLimit(output.get(0));
		info.setSingleLimitStt(output.get(1));
		info.setDaySumLimit(output.get(2));
		info.setDaySumLimitStt(output.get(3));
	}
	
	/**
	 * 修改个性化限额
	 */
	public static int updateLimit(Connection conn, BsnLimitRecord info) throws TranFailException
	{
		/*-- 读取参数 --*/
		String bankID = info.getBankId();
		String channel = info.getChannel();
		String currencyType = info.getCurrencyType();
		String cstNo = info.getCstNo();
		String bsnCode = info.getBsnCode();
		String singleMax = info.getSingleLimit();
		String singleMaxStt = info.getSingleLimitStt();
		String daySumMax = info.getDaySumLimit();
		String daySumMaxStt = info.getDaySumLimitStt();
		/*-- 查询对公开户网点 --*/
		String openNode = queryOpenNode(conn, bankID, cstNo);
		/*-- 查询对公开户网点限额 --*/
		BranchLimitRecord nodeLimitRecord = new BranchLimitRecord();
		// The lookup uses the customer's opening branch with scope "CB", so the ceiling is that
		// branch's corporate limit for the same channel, currency and business.
		nodeLimitRecord.setBankId(bankID);
		nodeLimitRecord.setBranchId(openNode);
		nodeLimitRecord.setChannel(channel);
		nodeLimitRecord.setCurrencyType(currencyType);
		nodeLimitRecord.setScope("CB");
		nodeLimitRecord.setBsnCode(bsnCode);
		ImLimitBsnProcessor.loadLimits(conn, nodeLimitRecord);
		/*-- 抽取对公开户网点表标准和特色占用的限额 --*/
		String stdLimit = nodeLimitRecord.getSingleLimit();
		String stdLimitStt = nodeLimitRecord.getSingleLimitStt();
		String speOcLimit = nodeLimitRecord.getSpeSingleLimit();
		String speOcLimitStt = nodeLimitRecord.getSpeSingleLimitStt();
		// The branch's standard single limit and its special figure plus status are combined into
		// the single-transaction ceiling for the customer.
		String cstSingleMax = ImLimitBsnProcessor.resolveStandardLimit(stdLimit, speOcLimit, speOcLimitStt);
		stdLimit = nodeLimitRecord.getDaySumLimit();
		stdLimitStt = nodeLimitRecord.getDaySumLimitStt();
		speOcLimit = nodeLimitRecord.getSpeDaySumLimit();
		speOcLimitStt = nodeLimitRecord.getSpeDaySumLimitStt();
		// The same variables are reused for the daily figures, so the single ceiling must be
		// resolved before they are overwritten here.
		String cstDaySumMax = ImLimitBsnProcessor.resolveStandardLimit(stdLimit, speOcLimit, speOcLimitStt);
		/*-- 单笔限额是否在对公开户网点单笔限额范围内 --*/
		if (info.getSingleLimitStt().equals("0"))
		{
			// Status "0" means the customer's value takes the branch figure, so any amount the
			// caller supplied is replaced before the update.
			info.setSingleLimit(cstSingleMax);
		}
		else
		{
			// A custom amount above the ceiling is refused; for example, 8000 against a ceiling of
			// 5000 compares as 1 and throws. A non-numeric string fails in the BigDecimal
			// constructor instead.
			if (new BigDecimal(info.getSingleLimit()).compareTo(new BigDecimal(cstSingleMax)) > 0)
			{
				// Throwing here happens before any write, so the stored row stays unchanged.
				throw new TranFailException("");
			}
		}
		/*-- 日累计限额是否在对公开户网点日累计限额范围内 --*/
		if (info.getDaySumLimitStt().equals("0"))
		{
			// Same rule as the single limit: status "0" copies the branch daily figure in.
			info.setDaySumLimit(cstDaySumMax);
		}
		else
		{
			// Equal values pass, because only a result above 0 is rejected.
			if (new BigDecimal(info.getDaySumLimit()).compareTo(new BigDecimal(cstDaySumMax)) > 0)
			{
				throw new TranFailException("");
			}
		}
		/*-- 修改个性化限额 --*/
		List<String> input = new ArrayList<String>();
		// The four SET values come first and the five key values follow, matching the placeholder
		// order in the UPDATE.
		input.add(info.getSingleLimit());
		input.add(info.getSingleLimitStt());
		input.add(info.getDaySumLimit());
		input.add(info.getDaySumLimitStt());
		input.add(info.getBankId());
		input.add(info.getChannel());
		input.add(info.getCurrencyType());
		input.add(info.getCstNo());
		input.add(info.getBsnCode());
		// Returns the row count, which is 0 when no row exists for the key, because this method
		// never inserts.
		return LifeDBAccess.executeSQLUpdate(conn,
		        "UPDATE CB_LIMIT_BSN SET LIB_SINGLEMAX = ?, LIB_SINGLEMAX_STT = ?, "//
		                + "LIB_DAYMAX = ?, LIB_DAYMAX_STT = ? WHERE LIB_BANKID = ? "//
		                + "AND LIB_CHANNEL = ? AND LIB_CRYTYPE = ? AND LIB_CSTNO = ? " + //
		                "AND LIB_BSNCODE = ?", input);
	}
	
	/**
	 * 复制对公个性化机构表限额至对公个性化限额表
	 */
	public static void copyImLimits(Connection conn, String bankID, String cstNo) throws TranFailException
	{
		/*-- 查询对公开户网点 --*/
		String openNode = queryOpenNode(conn, bankID, cstNo);
		/*-- 查询对公个性化机构表限额 --*/
		List<String> limitsInput = new ArrayList<String>();
		// Only the bank and the opening branch select rows, so every channel, currency and
		// business configured for that branch is copied.
		limitsInput.add(bankID);
		limitsInput.add(openNode);
		List<List<String>> limitsOutput = LifeDBAccess.queryMultipleResult(conn,
		        "SELECT ILN_CHANNEL, ILN_CRYTYPE, ILN_BSNCODE, ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, "//
		                + "ILN_SPE_SINGLEMAX_STT, ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT "
		                + "FROM IM_LIMIT_BSN WHERE ILN_SCOPE = 'CB' " + //
		                "AND ILN_BANKID = ? AND ILN_BRANCH = ?", limitsInput, 11);
		/*-- 遍历限额并复制至对公个性化限额表 --*/
		BsnLimitRecord nodeLimitRecord = new BsnLimitRecord();
		// One record object is reused across iterations; bank and customer stay fixed while the
		// other fields are overwritten on each row before its insert.
		nodeLimitRecord.setBankId(bankID);
		nodeLimitRecord.setCstNo(cstNo);
		for (int i = 0; i < limitsOutput.size(); i++)
		{
			List<String> oneLimit = limitsOutput.get(i);
			String channel = oneLimit.get(0);
			String crycurr = oneLimit.get(1);
			String bsnCode = oneLimit.get(2);
			String bnkMax = oneLimit.get(3);
			String bnkMaxStt = oneLimit.get(4);
			String othMax = oneLimit.get(5);
			String othMaxStt = oneLimit.get(6);
			String bnkDaySumMax = oneLimit.get(7);
			String bnkDaySumMaxStt = oneLimit.get(8);
			String othDaySumMax = oneLimit.get(9);
			String othDaySumMaxStt = oneLimit.get(10);
			// The branch standard amount, other-use amount and its status are turned into the
			// amount the customer may use, first for single and then for daily limits.
			String standardBnkMaxLimit = ImLimitBsnProcessor.resolveAvailableLimit(bnkMax, othMax, othMaxStt);
			String standardBnkDaySumMaxLimit = ImLimitBsnProcessor.resolveAvailableLimit(bnkDaySumMax, othDaySumMax, othDaySumMaxStt);
			nodeLimitRecord.setChannel(channel);
			nodeLimitRecord.setCurrencyType(crycurr);
			nodeLimitRecord.setBsnCode(bsnCode);
			nodeLimitRecord.setSingleLimit(standardBnkMaxLimit);
			nodeLimitRecord.setDaySumLimit(standardBnkDaySumMaxLimit);
			// Inserted rows always get status "0", so later branch changes through
			// updateAvailableLimits overwrite them.
			insertBsnLimit(conn, nodeLimitRecord);
		}
	}
	
	/**
	 * 按网点可用限额更新对公个性化限额表中该网点客户的限额记录
	 */
	public static void updateAvailableLimits(Connection conn, BranchLimitRecord info,//
	        String avaiSglLimit, String avaiDayLimit) throws TranFailException
	{
		String bankID = info.getBankId();
		String channel = info.getChannel();
		String currencyType = info.getCurrencyType();
		String branchId = info.getBranchId();
		String bsnCode = info.getBsnCode();
		// Bank ID is bound twice: once for CB_LIMIT_BSN and once inside the EXISTS subquery, which
		// limits the update to customers opened at this branch.
		List<String> input = new ArrayList<String>();
		input.add(avaiSglLimit);
		input.add(bankID);
		input.add(channel);
		input.add(currencyType);
		input.add(bsnCode);
		input.add(bankID);
		input.add(branchId);
		// Rows with status "0" take the new available single limit unconditionally.
		LifeDBAccess.executeSQLUpdate(conn,//
		        "UPDATE CB_LIMIT_BSN SET LIB_SINGLEMAX = ? WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? "
		                + "AND LIB_CRYTYPE = ? AND LIB_BSNCODE = ? AND LIB_SINGLEMAX_STT = '0' "
		                + "AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO "
		                + "= LIB_CSTNO AND CIF_OPENNODE = ?)", input);
		// For status "1" rows the limit is bound again for the comparison, so only custom values
		// above the new figure are lowered to it and smaller ones stay.
		input = new ArrayList<String>();
		input.add(avaiSglLimit);
		input.add(bankID);
		input.add(channel);
		input.add(currencyType);
		input.add(bsnCode);
		input.add(avaiSglLimit);
		input.add(bankID);
		input.add(branchId);
		LifeDBAccess.executeSQLUpdate(conn,//
		        "UPDATE CB_LIMIT_BSN SET LIB_SINGLEMAX = ? WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? "
		                + "AND LIB_CRYTYPE = ? AND LIB_BSNCODE = ? AND LIB_SINGLEMAX_STT = '1' "
		                + "AND LIB_SINGLEMAX > ? AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE "
		                + "CIF_BANKID = ? AND CIF_CSTNO = LIB_CSTNO AND CIF_OPENNODE = ?)", input);
		// The two daily updates repeat the same pair of rules on LIB_DAYMAX and its status.
		input = new ArrayList<String>();
		input.add(avaiDayLimit);
		input.add(bankID);
		input.add(channel);
		input.add(currencyType);
		input.add(bsnCode);
		input.add(bankID);
		input.add(branchId);
		LifeDBAccess.executeSQLUpdate(conn,//
		        "UPDATE CB_LIMIT_BSN SET LIB_DAYMAX = ? WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? "
		                + "AND LIB_CRYTYPE = ? AND LIB_BSNCODE = ? AND LIB_DAYMAX_STT = '0' "
		                + "AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO "
		                + "= LIB_CSTNO AND CIF_OPENNODE = ?)", input);
		input = new ArrayList<String>();
		input.add(avaiDayLimit);
		input.add(bankID);
		input.add(channel);
		input.add(currencyType);
		input.add(bsnCode);
		input.add(avaiDayLimit);
		input.add(bankID);
		input.add(branchId);
		// The four statements are independent, so a failure partway leaves the earlier updates
		// applied unless the caller rolls back.
		LifeDBAccess.executeSQLUpdate(conn,//
		        "UPDATE CB_LIMIT_BSN SET LIB_DAYMAX = ? WHERE LIB_BANKID = ? AND LIB_CHANNEL = ? "
		                + "AND LIB_CRYTYPE = ? AND LIB_BSNCODE = ? AND LIB_DAYMAX_STT = '1' "
		                + "AND LIB_DAYMAX > ? AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID "
		                + "= ? AND CIF_CSTNO = LIB_CSTNO AND CIF_OPENNODE = ?)", input);
	}
	
	/**
	 * 插入个性化限额
	 */
	private static void insertBsnLimit(Connection conn, BsnLimitRecord info) throws TranFailException
	{
		// No status values are bound; the SQL fixes both statuses to '0'.
		List<String> input = new ArrayList<String>();
		input.add(info.getBankId());
		input.add(info.getChannel());
		input.add(info.getCurrencyType());
		input.add(info.getCstNo());
		input.add(info.getBsnCode());
		input.add(info.getSingleLimit());
		input.add(info.getDaySumLimit());
		LifeDBAccess.executeSQLUpdate(conn,
		        "INSERT INTO CB_LIMIT_BSN(LIB_BANKID, LIB_CHANNEL, LIB_CRYTYPE, LIB_CSTNO, "//
		                + "LIB_BSNCODE, LIB_SINGLEMAX, LIB_SINGLEMAX_STT, LIB_DAYMAX, LIB_DAYMAX_STT) "
		                + "VALUES (?, ?, ?, ?, ?, ?, '0', ?, '0')", input);
	}
	
	/**
	 * 查询对公开户网点
	 */
	private static String queryOpenNode(Connection conn, String bankID, String cstNo) throws TranFailException
	{
		// Resolves the branch where the customer opened the account, which copyImLimits and
		// updateLimit both use as the source of limits.
		List<String> input = new ArrayList<String>();
		input.add(bankID);
		input.add(cstNo);
		List<String> output = LifeDBAccess.querySingleResult(conn,
		        "SELECT CIF_OPENNODE FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = ?", input, 1);
		// Only the first selected column is read, since a single column is requested.
		return output.get(0);
	}
	
	/**
	 * Runs a sample load followed by an update against a live Oracle database.
	 */
	public static void main(String[] args)
	{
		Connection conn = null;
		try
		{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
			String userName = "life";
			String password = "<db-password>";
			conn = DriverManager.getConnection(url, userName, password);
			
			BsnLimitRecord info = new BsnLimitRecord();
			info.setBankId("444444");
			info.setBsnCode("010103");
			info.setChannel("ATM");
			info.setCstNo("44444444");
			info.setCurrencyType("CNY");
			// Loading first fills every limit field, so the later update sends complete values for
			// the fields not set here.
			loadLimit(conn, info);
			
			info.setDaySumLimit("6");
			// Status "1" makes updateLimit check 6 against the branch daily ceiling instead of
			// replacing it.
			info.setDaySumLimitStt("1");
			updateLimit(conn, info);
		}
		catch (Exception e)
		{
			// Any failure, including a TranFailException from a rejected limit, is only printed.
			e.printStackTrace();
		}
		finally
		{
			// The connection is closed whether or not the calls succeeded, and a close failure is
			// also only printed.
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
