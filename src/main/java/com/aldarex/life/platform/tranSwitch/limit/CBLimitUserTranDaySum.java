/*
 * Keeps a per-user running total of payment amounts for the current day in CB_LIMIT_USER. Rows are
 * keyed by bank id, channel, currency type, customer number and user id, with LIU_TYPE fixed to
 * '10'. applyDaySum reads those keys and the pay amount from the Context and lowers the stored
 * total, with no limit check. main runs the check-and-add flow on its own JDBC connection: it
 * resolves the user number from the order flow, reads the limit row, resets a stale total, throws
 * through checkLimitStatus when the day maximum would be exceeded, and otherwise adds the amount
 * and commits.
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
 * 用户交易限额日累计
 */
public class CBLimitUserTranDaySum implements DaySumHandler {
	
	/**
	 * Columns come back in the order main reads them: index 0 day maximum, 1 limit status, 2
	 * running sum, 3 last date, which is compared with a yyyyMMdd string.
	 */
	private static String selectLimitSql = "SELECT LIU_DAYMAX, LIU_DAYMAX_STT, LIU_DAYSUM, LIU_LASTDATE FROM CB_LIMIT_USER";
	/**
	 * The first placeholder takes the new date; the five key values of userKeyWhereSql follow it.
	 */
	private static String resetDaySumSql = "UPDATE CB_LIMIT_USER SET LIU_DAYSUM = 0, LIU_LASTDATE = ?";
	private static String addDaySumSql = "UPDATE CB_LIMIT_USER SET LIU_DAYSUM = LIU_DAYSUM + ?";
	private static String subtractDaySumSql = "UPDATE CB_LIMIT_USER SET LIU_DAYSUM = LIU_DAYSUM - ? ";
	/**
	 * Appended to each statement above, so every parameter list is that statement's own values
	 * followed by bankId, channel, currencyType, cstNo and userId, in exactly that order.
	 */
	private static String userKeyWhereSql = " WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ? AND LIU_USERID = ?";
	/**
	 * Maps a flow number within a bank to the user number that is then bound as LIU_USERID.
	 */
	private static String selectUserNoSql = "SELECT CFW_USERNO FROM CB_COMM_FLOW WHERE CFW_BANKID =? AND CFW_FLOWNO =?";
	/**
	 * 不判断是否超限，从限额日累计中扣减支付金额
	 */
	@Override
	public final void applyDaySum(Context context, Connection conn) throws GENEException  {
		String payAmount = (String) context.getDataValue("payAmount");
		String bankId = (String) context.getDataValue(PlatformConstants.FIELD_BANK_ID);
		String channel = (String) context.getDataValue(PlatformConstants.FIELD_CHANNEL);
		String currencyType = (String) context.getDataValue("currencyType");
		String cstNo = (String) context.getDataValue(PlatformConstants.FIELD_CST_NO);
		String userId = (String) context.getDataValue(PlatformConstants.FIELD_USER_ID);

		// The pay amount must come first because it binds the SET placeholder; the five keys then
		// bind the WHERE clause.
		List inputList = new ArrayList();
		inputList.add(payAmount);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currencyType);
		inputList.add(cstNo);
		inputList.add(userId);
		
		// Runs on the caller's connection and does not commit, so the caller decides whether the
		// deduction is kept.
		LifeDBAccess.executeSQLUpdate(conn, this.subtractDaySumSql + userKeyWhereSql, inputList);
	}

	/**
	 * 判断限额状态
	 * @param limitStt 限额状态
	 * @throws TranFailException 始终抛出，错误码取决于限额状态
	 */
	private static void checkLimitStatus(String limitStt)
			throws TranFailException {
		// Only called once the limit is already exceeded; status "1" selects one error code, and
		// any other value, including null, selects the other.
		if ("1".equals(limitStt)) {
			throw new TranFailException("EBCBLT23");
		} else {
			throw new TranFailException("EBCBLT24");
		}
	}
	
	public static void main(String[] args) {
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String URL = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";
			String user = "life";
			String pass = "<password>";
			conn = DriverManager.getConnection(URL, user, pass);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		CBLimitUserTranDaySum test = new CBLimitUserTranDaySum();
		try {
			String bankId = (String)((Context) null).getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CHANNEL);
			String currencyType = (String)((Context) null).getDataValue("currencyType");
			String cstNo = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CST_NO);
			String orderFlowNo = (String)((Context) null).getDataValue("orderFlowNo");
			BigDecimal tranAmount = new BigDecimal((String)((Context) null).getDataValue("payAmount"));
			
			List paraList = new ArrayList();
			paraList.add(bankId);
			paraList.add(orderFlowNo);
			// Expects one column, the user number, from the flow row.
			List userInfoList = LifeDBAccess.querySingleResult(conn, selectUserNoSql, paraList, 1);
			String userId = (String)userInfoList.get(0);			
			
			List sqlParaList = new ArrayList();
			sqlParaList.add(bankId);
			sqlParaList.add(channel);
			sqlParaList.add(currencyType);
			sqlParaList.add(cstNo);
			sqlParaList.add(userId);
			List limitResultList = LifeDBAccess.querySingleResult(conn, selectLimitSql + CBLimitUserTranDaySum.userKeyWhereSql, sqlParaList, 4);
			// Amounts arrive as strings and are parsed to BigDecimal so that the comparisons are
			// exact decimal comparisons.
			BigDecimal dayMax = new BigDecimal((String)limitResultList.get(0));
			String limitStt = (String) limitResultList.get(1);
			BigDecimal daySum = new BigDecimal((String)limitResultList.get(2));
			String nowDate = LifeStandard.getServerTime("yyyyMMdd");
			// A last date other than today means the stored sum belongs to an earlier day, so it
			// is zeroed and the date is set to today before checking. Only the current amount is
			// then compared: with a maximum of 5000 and a stale sum of 4000, an amount of 3000
			// passes.
			if (!nowDate.equals((String) limitResultList.get(3))) {
				List sqlPara2List = new ArrayList();
				sqlPara2List.add(nowDate);
				sqlPara2List.add(bankId);
				sqlPara2List.add(channel);
				sqlPara2List.add(currencyType);
				sqlPara2List.add(cstNo);
				sqlPara2List.add(userId);
				LifeDBAccess.executeSQLUpdate(conn, resetDaySumSql + userKeyWhereSql, sqlPara2List);
				if (tranAmount.compareTo(dayMax) > 0) {
					checkLimitStatus(limitStt);
				} 
			} else {
				// On the same day the amount is added to the stored sum: 4000 + 1500 = 5500 > 5000
				// fails. A total of exactly 5000 passes, because only a strictly greater total
				// fails.
				BigDecimal daySumResult = tranAmount.add(daySum);
				if (daySumResult.compareTo(dayMax) > 0) {
					checkLimitStatus(limitStt);
				}
			}
			
			// The inputs are read again for the add step, in the same order as in applyDaySum.
			String tranAmount2 = (String) ((Context) null).getDataValue("payAmount");
			String bankId2 = (String)((Context) null).getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel2 = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CHANNEL);
			String currencyType2 = (String)((Context) null).getDataValue("currencyType");
			String cstNo2 = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CST_NO);
			String userId2 = (String)((Context) null).getDataValue(PlatformConstants.FIELD_USER_ID);
			
			
			List sqlPara3List = new ArrayList();
			sqlPara3List.add(tranAmount2);
			sqlPara3List.add(bankId2);
			sqlPara3List.add(channel2);
			sqlPara3List.add(currencyType2);
			sqlPara3List.add(cstNo2);
			sqlPara3List.add(userId2);
			
			// This step is reached only when no check threw, so the add follows the reset on the
			// same connection, and the single commit keeps both together.
			LifeDBAccess.executeSQLUpdate(conn, test.addDaySumSql + userKeyWhereSql, sqlPara3List);

			conn.commit();
		} catch (GENEException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
