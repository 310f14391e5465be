/*
 * Keeps per-customer transaction limits in PB_LIMIT_BSN in line with branch-level limits held in
 * IM_LIMIT_BSN under scope 'PB'. A customer's branch is looked up in PB_CSTINF_PRO and is the key
 * for finding those branch limits. initPbLimits seeds one customer row per branch entry, following
 * the branch. savePbLimit checks a customer's edited limits against the branch value before
 * writing, and updateAvailableLimits pushes new branch values down to every customer of that
 * branch. loadPbLimit reads one row back, and every method works on the connection the caller
 * passes in.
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

public class PbLimitBsnProcessor {
	
	/**
	 * Fills the four limit fields of rec from the PB_LIMIT_BSN row matching its bank, channel,
	 * currency type, customer number and business code, so those key fields must already be set.
	 * The four result columns come back as strings in SELECT order, which the indexes used by the
	 * setters below rely on.
	 */
	public static void loadPbLimit(Connection conn, LimitBsnRecord rec) throws TranFailException {
		String sql = "SELECT PLB_SINGLEMAX, PLB_SINGLEMAX_STT, PLB_DAYMAX, PLB_DAYMAX_STT "
				+ "FROM PB_LIMIT_BSN "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? "
				+ "AND PLB_CRYTYPE = ? AND PLB_CSTNO = ? AND PLB_BSNCODE = ?";
		
		List<Object> param = new ArrayList<Object>();
		param.add(rec.getBankId());
		param.add(rec.getChannel());
		param.add(rec.getCurrencyType());
		param.add(rec.getCstNo());
		param.add(rec.getBsnCode());
		List<String> retColumn = LifeDBAccess.querySingleResult(conn, sql, param, 4);
		
		rec.setSingleLimit(retColumn.get(0));
		rec.setSingleLimitStt(retColumn.get(1));
		rec.setDaySumLimit(retColumn.get(2));
		rec.setDaySumLimitStt(retColumn.get(3));
	}
	
	/**
	 * Validates a customer's single and daily limits and writes them, returning what
	 * executeSQLUpdate reports. Only an UPDATE is issued, so the row must already exist, for
	 * example one created by initPbLimits.
	 */
	public static int savePbLimit(Connection conn, LimitBsnRecord rec) throws TranFailException {
		String standardSingleLimit;
		String standardDaySumLimit;
		
		// 参数校验
		{
	        String bankID = rec.getBankId();
	        String channel = rec.getChannel();
	        String cryType = rec.getCurrencyType();
	        String cstNo = rec.getCstNo();

	        String businessCode = rec.getBsnCode();
	        
	        String cstSingleLimit = rec.getSingleLimit();
	        String cstSigleLimitStt = rec.getSingleLimitStt();
	        String cstDaySumLimit = rec.getDaySumLimit();
	        String cstDayLimitStt = rec.getDaySumLimitStt();
	        
	        // The customer's branch selects which branch limits apply, and scope "PB" matches the
	        // scope initPbLimits reads.
	        String branchNo = queryBranchNo(conn, bankID, cstNo);
	        BranchLimitRecord branchLimit = new BranchLimitRecord();
	        branchLimit.setBankId(bankID);
	        branchLimit.setBranchId(branchNo);
	        branchLimit.setChannel(channel);
	        branchLimit.setCurrencyType(cryType);
	        branchLimit.setScope("PB");
	        branchLimit.setBsnCode(businessCode);
	        
	        ImLimitBsnProcessor.loadLimits(conn, branchLimit);
	        
	        standardSingleLimit = branchLimit.getSingleLimit();
	        String singleLimitStt = branchLimit.getSingleLimitStt();
	        String speSingleLimit = branchLimit.getSpeSingleLimit();
	        String speSingleLimitStt = branchLimit.getSpeSingleLimitStt();
	        // The standard value is combined with the special value and its status flag to give
	        // the ceiling the customer's single limit is checked against.
	        standardSingleLimit = ImLimitBsnProcessor.resolveStandardLimit(standardSingleLimit, speSingleLimit, speSingleLimitStt);
	        
	        standardDaySumLimit = branchLimit.getDaySumLimit();
	        String dayLimitStt = branchLimit.getDaySumLimitStt();
	        String speDaySumLimit = branchLimit.getSpeDaySumLimit();
	        String speDaySumLimitStt = branchLimit.getSpeDaySumLimitStt();
	        standardDaySumLimit = ImLimitBsnProcessor.resolveStandardLimit(standardDaySumLimit, speDaySumLimit, speDaySumLimitStt);
	        
	        // Status "0" means the customer follows the branch, so the ceiling replaces whatever
	        // single limit rec carried. Any other status keeps the customer's figure but checks
	        // it. For example, "5000" against a ceiling of "3000" makes compareTo return 1 and the
	        // save fails, while "3000" against "3000" returns 0 and passes. Both strings must
	        // parse as BigDecimal, and a null status throws NullPointerException at equals.
	        if (cstSigleLimitStt.equals("0")) {
	        	cstSingleLimit = standardSingleLimit;
	        	rec.setSingleLimit(cstSingleLimit);
	        }
	        else {
	        	BigDecimal cstSingleLimitVal = new BigDecimal(cstSingleLimit);
	        	BigDecimal standardSingleLimitVal = new BigDecimal(standardSingleLimit);
	        	if (cstSingleLimitVal.compareTo(standardSingleLimitVal) > 0)
	        		throw new TranFailException("");
	        }
	        
	        // The daily limit follows the same rule and is checked only after the single limit
	        // passed, so nothing is written unless both pass.
	        if (cstDayLimitStt.equals("0")) {
	        	cstDaySumLimit = standardDaySumLimit;
	        	rec.setDaySumLimit(cstDaySumLimit);
	        }
	        else {
	        	BigDecimal cstDaySumLimitVal = new BigDecimal(cstDaySumLimit);
	        	BigDecimal standardDaySumLimitVal = new BigDecimal(standardDaySumLimit);
	        	if (cstDaySumLimitVal.compareTo(standardDaySumLimitVal) > 0)
	        		throw new TranFailException("");
	        }
		}
		
		// rec now holds either the customer's own values or the ceilings substituted above,
		// together with the unchanged status flags.
		String sql = "UPDATE PB_LIMIT_BSN SET PLB_SINGLEMAX = ?, PLB_SINGLEMAX_STT = ?, "
				+ "PLB_DAYMAX = ?, PLB_DAYMAX_STT = ? "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? AND PLB_CRYTYPE = ? AND PLB_CSTNO = ? AND PLB_BSNCODE = ?";
		List<Object> param = new ArrayList<Object>();
		param.add(rec.getSingleLimit());
		param.add(rec.getSingleLimitStt());
		param.add(rec.getDaySumLimit());
		param.add(rec.getDaySumLimitStt());
		param.add(rec.getBankId());
		param.add(rec.getChannel());
		param.add(rec.getCurrencyType());
		param.add(rec.getCstNo());
		param.add(rec.getBsnCode());
		
		return LifeDBAccess.executeSQLUpdate(conn, sql, param);
	}

	/**
	 * Creates the customer's limit rows from the PB-scope entries of the customer's branch,
	 * issuing one INSERT for each channel, currency type and business code returned. If the branch
	 * has no entries, nothing is inserted.
	 */
	public static void initPbLimits(Connection conn, String bankId, String cstNo) throws TranFailException {
		String branchNo = queryBranchNo(conn, bankId, cstNo);
		String sql = "SELECT ILN_CHANNEL, ILN_CRYTYPE, ILN_BSNCODE, ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, ILN_SPE_SINGLEMAX_STT, "
				+ "ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT "
				+ "FROM IM_LIMIT_BSN WHERE ILN_SCOPE = 'PB' AND ILN_BANKID = ? AND ILN_BRANCH = ?";
		List<Object> param = new ArrayList<Object>();
		param.add(bankId);
		param.add(branchNo);
		// Eleven columns are read per row, in the SELECT order that the index lookups below depend
		// on.
		List<List<String>> paramList = LifeDBAccess.queryMultipleResult(conn, sql, param, 11);
		
		// One record is reused for every row. Bank and customer are set once, and the other fields
		// are overwritten on each pass before the parameters are read from it.
		LimitBsnRecord limit = new LimitBsnRecord();
		limit.setBankId(bankId);
		limit.setCstNo(cstNo);
		int listLen = paramList.size();
		for (int i = 0; i < listLen; i++) {
			List<String> item = paramList.get(i);
			String channel = item.get(0);
			String cryType = item.get(1);
			String bsnCode = item.get(2);
			String singleLimit = item.get(3);
			String singleLimitStt = item.get(4);
			String speSingleLimit = item.get(5);
			String speSingleLimitStt = item.get(6);
			String dayLimit = item.get(7);
			String dayLimitStt = item.get(8);
			String speDayLimit = item.get(9);
			String speDayLimitStt = item.get(10);
			
			// 计算可用限额
			String avaiSingleLimit = ImLimitBsnProcessor.resolveAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
			// Starting values come from resolveAvailableLimit, while savePbLimit checks against
			// resolveStandardLimit.
			String avaiDaySumLimit = ImLimitBsnProcessor.resolveAvailableLimit(dayLimit, speDayLimit, speDayLimitStt);
			
			limit.setChannel(channel);
			limit.setCurrencyType(cryType);
			limit.setBsnCode(bsnCode);
			
			limit.setSingleLimit(avaiSingleLimit);
			limit.setDaySumLimit(avaiDaySumLimit);
			
			// Both statuses are written as the literal '0', so each new row follows the branch
			// until savePbLimit stores a customer value. Only seven parameters are bound, in
			// column order with the two status columns skipped.
			sql = "INSERT INTO PB_LIMIT_BSN(PLB_BANKID, PLB_CHANNEL, PLB_CRYTYPE, PLB_CSTNO, PLB_BSNCODE, PLB_SINGLEMAX, "
					+ "PLB_SINGLEMAX_STT, PLB_DAYMAX, PLB_DAYMAX_STT) VALUES (?, ?, ?, ?, ?, ?, '0', ?, '0')";
			param = new ArrayList<Object>();
			param.add(limit.getBankId());
			param.add(limit.getChannel());
			param.add(limit.getCurrencyType());
			param.add(limit.getCstNo());
			param.add(limit.getBsnCode());
			param.add(limit.getSingleLimit());
			param.add(limit.getDaySumLimit());
			LifeDBAccess.executeSQLUpdate(conn, sql, param);
		}
	}
	
	/**
	 * Propagates a branch's new available limits to customer rows with the same bank, channel,
	 * currency type and business code, limited to customers whose PB_CSTINF_PRO branch is the
	 * record's branch. Four updates run in order: single limit with status '0', single limit with
	 * '1', daily limit with '0', and daily limit with '1'.
	 */
	public static void updateAvailableLimits(Connection conn, BranchLimitRecord branchLimitRec, 
			String avaiSingleLimit, String avaiDaySumLimit) throws TranFailException {
		// Rows following the branch take the new value outright. The EXISTS clause ties each row
		// to its customer's profile, so bankId is bound twice, once for PB_LIMIT_BSN and once for
		// the profile lookup.
		String sql = "UPDATE PB_LIMIT_BSN SET PLB_SINGLEMAX = ? "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? "
				+ "AND PLB_CRYTYPE = ? AND PLB_BSNCODE = ? AND PLB_SINGLEMAX_STT = '0' "
				+ "AND EXISTS (SELECT 1 FROM PB_CSTINF_PRO WHERE CIP_BANKID = ? AND CIP_CSTNO = PLB_CSTNO AND CIP_BRANCHNO = ?)";
		String bankId = branchLimitRec.getBankId();
		String channel = branchLimitRec.getChannel();
		String cryType = branchLimitRec.getCurrencyType();
		String branch = branchLimitRec.getBranchId();
		String bsnCode = branchLimitRec.getBsnCode();
		List<Object> param = new ArrayList<Object>();
		param.add(avaiSingleLimit);
		param.add(bankId);
		param.add(channel);
		param.add(cryType);
		param.add(bsnCode);
		param.add(bankId);
		param.add(branch);
		
		LifeDBAccess.executeSQLUpdate(conn, sql, param);
		
		// Customer-set single limits are only lowered, never raised. With a new value of 2000, a
		// row at 3000 drops to 2000 and a row at 1500 is kept. avaiSingleLimit is bound twice, as
		// the new value and as the comparison, so the parameter order must follow the
		// placeholders.
		sql = "UPDATE PB_LIMIT_BSN SET PLB_SINGLEMAX = ? "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? "
				+ "AND PLB_CRYTYPE = ? AND PLB_BSNCODE = ? AND PLB_SINGLEMAX_STT = '1' "
				+ "AND PLB_SINGLEMAX > ? "
				+ "AND EXISTS (SELECT 1 FROM PB_CSTINF_PRO WHERE CIP_BANKID = ? AND CIP_CSTNO = PLB_CSTNO AND CIP_BRANCHNO = ?)";
		param = new ArrayList<Object>();
		param.add(avaiSingleLimit);
		param.add(bankId);
		param.add(channel);
		param.add(cryType);
		param.add(bsnCode);
		param.add(avaiSingleLimit);
		param.add(bankId);
		param.add(branch);
		
		LifeDBAccess.executeSQLUpdate(conn, sql, param);
		
		// The daily limit repeats the single-limit pair: rows with status '0' take avaiDaySumLimit
		// outright.
		sql = "UPDATE PB_LIMIT_BSN SET PLB_DAYMAX = ? "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? "
				+ "AND PLB_CRYTYPE = ? AND PLB_BSNCODE = ? AND PLB_DAYMAX_STT = '0' "
				+ "AND EXISTS (SELECT 1 FROM PB_CSTINF_PRO WHERE CIP_BANKID = ? AND CIP_CSTNO = PLB_CSTNO AND CIP_BRANCHNO = ?)";
		param = new ArrayList<Object>();
		param.add(avaiDaySumLimit);
		param.add(bankId);
		param.add(channel);
		param.add(cryType);
		param.add(bsnCode);
		param.add(bankId);
		param.add(branch);
		
		LifeDBAccess.executeSQLUpdate(conn, sql, param);
		
		// Customer-set daily limits above avaiDaySumLimit are capped to it, with the value bound
		// twice as in the single-limit update.
		sql = "UPDATE PB_LIMIT_BSN SET PLB_DAYMAX = ? "
				+ "WHERE PLB_BANKID = ? AND PLB_CHANNEL = ? "
				+ "AND PLB_CRYTYPE = ? AND PLB_BSNCODE = ? AND PLB_DAYMAX_STT = '1' "
				+ "AND PLB_DAYMAX > ? "
				+ "AND EXISTS (SELECT 1 FROM PB_CSTINF_PRO WHERE CIP_BANKID = ? AND CIP_CSTNO = PLB_CSTNO AND CIP_BRANCHNO = ?)";
		param = new ArrayList<Object>();
		param.add(avaiDaySumLimit);
		param.add(bankId);
		param.add(channel);
		param.add(cryType);
		param.add(bsnCode);
		param.add(avaiDaySumLimit);
		param.add(bankId);
		param.add(branch);
		
		LifeDBAccess.executeSQLUpdate(conn, sql, param);
	}
	
	/**
	 * Returns the branch number recorded in PB_CSTINF_PRO for the customer, which savePbLimit and
	 * initPbLimits use to pick branch limits.
	 */
	private static String queryBranchNo(Connection conn, String bankID, String cstNo) throws TranFailException {
		String sql = "SELECT CIP_BRANCHNO FROM PB_CSTINF_PRO WHERE CIP_BANKID = ? AND CIP_CSTNO = ?";
        List<Object> param = new ArrayList<Object>();
        param.add(bankID);
        param.add(cstNo);
        List<String> branchNolist = LifeDBAccess.querySingleResult(conn, sql, param, 1);
        return branchNolist.get(0);
	}
	
	/**
	 * Runs initPbLimits once for a fixed bank and customer over a direct JDBC connection. Any
	 * failure is printed, and the connection is closed in finally whenever it was opened.
	 */
	public static void main(String[] args) {
		Connection conn = null;

		try {
			// Loads the Oracle driver class before DriverManager opens the connection.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
			String username = "life";
			String password = "<DB_PASSWORD>";

			conn = DriverManager.getConnection(url, username, password);
			initPbLimits(conn, "444444", "p44444444");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException exp1) {
					exp1.printStackTrace();
				}
			}
		}
	}
}
