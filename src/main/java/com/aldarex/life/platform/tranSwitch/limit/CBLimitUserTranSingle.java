/*
 * Checks one payment amount against the user's single-transaction maximum in CB_LIMIT_USER. All
 * the logic is in main. It resolves the user number from CB_COMM_FLOW by bank id and order flow
 * number, then reads LIU_SINGLEMAX and its status using the same five-part key with LIU_TYPE '10'.
 * It throws TranFailException when the amount is over the maximum and writes nothing to the
 * database.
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
 * 用户单笔交易限额判断
 */
public class CBLimitUserTranSingle{
	
	/**
	 * Returns two columns: index 0 is the single maximum and index 1 its status.
	 */
	private static String selectSingleLimitSql = "SELECT LIU_SINGLEMAX, LIU_SINGLEMAX_STT FROM CB_LIMIT_USER "
			+ " WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ? AND LIU_USERID = ?";
	private static String selectUserNoSql = "SELECT CFW_USERNO FROM CB_COMM_FLOW WHERE CFW_BANKID =? AND CFW_FLOWNO =?";

	
	
	public static void main(String[] args) throws ClassNotFoundException  {
		CBLimitUserTranSingle test = new CBLimitUserTranSingle();
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String URL = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";
			String user = "life";
			String pass = "<password>";
			conn = DriverManager.getConnection(URL, user, pass);
			String bankId = (String)((Context) null).getDataValue(PlatformConstants.FIELD_BANK_ID);
			String channel = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CHANNEL);
			String currencyType = (String)((Context) null).getDataValue("currencyType");
			String cstNo = (String)((Context) null).getDataValue(PlatformConstants.FIELD_CST_NO);
			String orderFlowNo = (String)((Context) null).getDataValue("orderFlowNo");
			BigDecimal tranAmount = new BigDecimal((String)((Context) null).getDataValue("payAmount"));
			
			List paraList = new ArrayList();
			paraList.add(bankId);
			paraList.add(orderFlowNo);
			// The user number found here becomes the LIU_USERID key of the limit query.
			List userInfoList = LifeDBAccess.querySingleResult(conn, selectUserNoSql, paraList, 1);
			String userId = (String)userInfoList.get(0);
			
			List sqlParaList = new ArrayList();
			sqlParaList.add(bankId);
			sqlParaList.add(channel);
			sqlParaList.add(currencyType);
			sqlParaList.add(cstNo);
			sqlParaList.add(userId);
			
			List singleLimitList = LifeDBAccess.querySingleResult(conn, selectSingleLimitSql, sqlParaList, 2);
			BigDecimal singleMax = new BigDecimal((String)singleLimitList.get(0));
			String singleStatus = (String)singleLimitList.get(1);
			
			// Only a strictly greater amount fails: with a maximum of 2000, an amount of 2000
			// passes and 2000.01 fails. Status "1" picks one error code, and any other status
			// picks the other.
			if(tranAmount.compareTo(singleMax) > 0) {
				if ("1".equals(singleStatus)) {
					throw new TranFailException("EBCBLT21");
				} else {
					throw new TranFailException("EBCBLT22");
				}
			}
			// Reached only when the amount is within the limit.
			System.out.println(singleMax);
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
