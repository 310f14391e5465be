/*
 * SQL text for checking whether an account is flagged controlled, and for setting a flow record's
 * state by bank and flow number.
 */
package com.aldarex.life.platform.base;

public class PlatformSQLStatements {

	/** 查询账户是否冻结 */
	public final static String QUERY_ACC_CONTROLLERED_SQL = "SELECT 1 FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_CSTNO = ? AND AIF_ACCNO = ? AND AIF_ISCONTROLLED = '1'";
	
	/**修改状态**/
	public final static String UPDATE_ORDER_STATE_SQL = "UPDATE CB_COMM_FLOW SET TRF_STT = ? WHERE CFW_BANKID = ? AND CFW_FLOWNO = ?";
}
