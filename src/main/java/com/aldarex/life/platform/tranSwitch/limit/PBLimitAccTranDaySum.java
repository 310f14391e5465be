/*
 * Keeps an account-level running total of payment amounts for the current day in PB_LIMIT_ACC.
 * Rows are keyed by a limit type plus bank id, channel, currency type, customer number and account
 * number. The limit type is not held in the Context: getAccType derives it from AIF_SIGNFLAG in
 * PB_ACCINF, so both applyDaySum and main call it before touching limit rows. applyDaySum
 * subtracts the pay amount with no limit check. main runs the same reset, check, add and commit
 * flow as the user-level total, with its own error codes.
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
 * 账户交易限额日累计
 */
public class PBLimitAccTranDaySum implements DaySumHandler {
	
	/**
	 * Expects one column for the bank, customer and account triple.
	 */
	private static String selectSignFlagSql = "SELECT AIF_SIGNFLAG FROM PB_ACCINF WHERE AIF_BANKID = ? AND AIF_CSTNO = ? AND AIF_ACCNO = ?";
	/**
	 * Column order read by main: index 0 day maximum, 1 status, 2 running sum, 3 last date in
	 * yyyyMMdd form.
	 */
	private static String selectLimitSql = "SELECT PLA_DAYMAX, PLA_DAYMAX_STT, PLA_DAYSUM, PLA_LASTDATE FROM PB_LIMIT_ACC";
	/**
	 * The first placeholder is the new date, followed by the six key values.
	 */
	private static String resetDaySumSql = "UPDATE PB_LIMIT_ACC SET PLA_DAYSUM = 0, PLA_LASTDATE = ?";
	private static String addDaySumSql = "UPDATE PB_LIMIT_ACC SET PLA_DAYSUM = PLA_DAYSUM + ?"; 
	private static String subtractDaySumSql = "UPDATE PB_LIMIT_ACC SET PLA_DAYSUM = PLA_DAYSUM - ? ";
	/**
	 * Six key parameters, with the limit type first; every statement built with this clause must
	 * bind them in this order after its own values.
	 */
	private static String accKeyWhereSql = " WHERE PLA_TYPE = ?AND PLA_BANKID = ? AND PLA_CHANNEL = ? AND PLA_CRYTYPE = ? AND PLA_CSTNO = ? AND PLA_ACCNO = ?";
	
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
		String accNo = (String) context.getDataValue("payAccount");
		
		// The type has to be resolved before the update, because it is the first WHERE parameter.
		String type = getAccType(conn, bankId, cstNo, accNo);
		
		// Binding order: the amount for the SET clause, then the type, bankId, channel,
		// currencyType, cstNo and accNo.
		List inputList = new ArrayList();
		inputList.add(payAmount);
		inputList.add(type);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currencyType);
		inputList.add(cstNo);
		inputList.add(accNo);
		
		// Runs on the caller's connection and does not commit, so whether the deduction is kept is
		// up to the caller.
		LifeDBAccess.executeSQLUpdate(conn, this.subtractDaySumSql + this.accKeyWhereSql, inputList);
	}

	/**
	 * 判断限额状态
	 * @param limitStt 限额状态
	 * @throws TranFailException 始终抛出，错误码取决于限额状态
	 */
	private static void checkLimitStatus(String limitStt)
			throws TranFailException {
		// Only called after the limit is exceeded; status "1" gives one error code, and any other
		// value, including null, gives the other.
		if ("1".equals(limitStt)) {
			throw new TranFailException("EBPBLT13");
		} else {
			throw new TranFailException("EBPBLT14");
		}
	}
	
	/**
	 * 查询卡折标志，并据此确定限额类型（未知标志时返回空串）
	 */
	private static String getAccType(Connection conn, String bankId, String cstNo, String accNo) throws TranFailException {
		List sqlPara2List = new ArrayList();
		sqlPara2List.add(bankId);
		sqlPara2List.add(cstNo);
		sqlPara2List.add(accNo);
		// The first column of the single result row holds the flag.
		List signFlagList =  LifeDBAccess.querySingleResult(conn, selectSignFlagSql, sqlPara2List, 1);
		String signFlag = (String)signFlagList.get(0);
		
		// Flag "0" maps to type "21" and "1" maps to "20"; any other flag, or null, leaves the
		// empty string, which is still bound as PLA_TYPE.
		String type = "";
		if ("0".equals(signFlag)) {
			type = "21";
		} else if ("1".equals(signFlag)) {
			type = "20";
		} 
		return type;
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

		PBLimitAccTranDaySum test = new PBLimitAccTranDaySum();
		
		try {
			String bankId = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_CHANNEL);
			String currencyType = (String) ((Context) null).getDataValue("currencyType");
			String cstNo = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_CST_NO);
			String accNo = (String) ((Context) null).getDataValue("payAccount");
			BigDecimal tranAmount = new BigDecimal((String)((Context) null).getDataValue("payAmount"));
			
			// The type is resolved first, since every limit statement binds it before the other
			// keys.
			String type = getAccType(conn, bankId, cstNo, accNo);
			
			List sqlParaList = new ArrayList();
			sqlParaList.add(type);
			sqlParaList.add(bankId);
			sqlParaList.add(channel);
			sqlParaList.add(currencyType);
			sqlParaList.add(cstNo);
			sqlParaList.add(accNo);

			List limitResultList = LifeDBAccess.querySingleResult(conn, selectLimitSql + accKeyWhereSql, sqlParaList, 4);
			BigDecimal dayMax = new BigDecimal((String)limitResultList.get(0));
			String limitStt = (String)limitResultList.get(1);
			BigDecimal daySum = new BigDecimal((String)limitResultList.get(2));
			String nowDate = LifeStandard.getServerTime("yyyyMMdd");
			
			// A last date other than today zeroes the stored sum and sets the date, so only this
			// amount is compared. With a maximum of 5000 and a stale sum of 4000, an amount of
			// 3000 passes.
			if (!nowDate.equals((String) limitResultList.get(3))) {
				List sqlPara3List = new ArrayList();
				sqlPara3List.add(nowDate);
				sqlPara3List.add(type);
				sqlPara3List.add(bankId);
				sqlPara3List.add(channel);
				sqlPara3List.add(currencyType);
				sqlPara3List.add(cstNo);
				sqlPara3List.add(accNo);
				LifeDBAccess.executeSQLUpdate(conn, resetDaySumSql + accKeyWhereSql, sqlPara3List);
				if (tranAmount.compareTo(dayMax) > 0) {
					checkLimitStatus(limitStt);
				} 
			} else {
				// On the same day the stored sum and the amount are added: 4000 + 1500 = 5500 >
				// 5000 fails, while a total of exactly 5000 passes.
				BigDecimal daySumResult = tranAmount.add(daySum);
				if (daySumResult.compareTo(dayMax) > 0) {
					checkLimitStatus(limitStt);
				}
			}
			
			
			
			
			
			String tranAmount2 = (String) ((Context) null).getDataValue("payAmount");
			String bankId2 = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel2 = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_CHANNEL);
			String currencyType2 = (String) ((Context) null).getDataValue("currencyType");
			String cstNo2 = (String) ((Context) null).getDataValue(PlatformConstants.FIELD_CST_NO);
			String accNo2 = (String) ((Context) null).getDataValue("payAccount");
			// The type is looked up again for the add step, so a second flag query runs before the
			// update.
			String type2 = getAccType(conn, bankId2, cstNo2, accNo2);
			
			List sqlPara4List = new ArrayList();
			sqlPara4List.add(tranAmount2);
			sqlPara4List.add(type2);
			sqlPara4List.add(bankId2);
			sqlPara4List.add(channel2);
			sqlPara4List.add(currencyType2);
			sqlPara4List.add(cstNo2);
			sqlPara4List.add(accNo2);
			
			// Reached only when no check threw; the add follows any reset on the same connection,
			// and the single commit keeps them together.
			LifeDBAccess.executeSQLUpdate(conn, test.addDaySumSql + accKeyWhereSql, sqlPara4List);

			conn.commit();
		} catch (GENEException e1) {
			e1.printStackTrace();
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
