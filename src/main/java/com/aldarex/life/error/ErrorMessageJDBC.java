/*
 * Stores a failed service transaction's code, error code and message, plus the current server
 * time, as one row in FSP_RECORD_ERROR. recordErrorMessage binds the four values through a Loaf
 * query statement, then executes and commits on a connection from LifeDBAccess. Afterwards it
 * frees the statement and releases the connection. SQLException, GENEException and
 * TranFailException are logged rather than thrown.
 */
package com.aldarex.life.error;

import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用JDBC处理错误信息入库操作
 */
public class ErrorMessageJDBC {

	private final static String RECORD_ERRORMESSAGE = "INSERT INTO FSP_RECORD_ERROR("
			+ "FRE_BSNCODE,FRE_ERRCODE,FRE_ERRMESSAGE,FRE_RECORDTIME) VALUES(?,?,?,?)";

	/******************************************************************************
	 * <p>
	 * 功能描述：将平台中捕捉到的服务交易异常错误信息入库操作
	 * </p>
	 * 
	 * @param sSrvBsnCode
	 *            服务交易码
	 * @param sErrCode
	 *            错误代码
	 * @param sErrMessage
	 *            错误信息
	 *******************************************************************************/

	public static void recordErrorMessage(String sSrvBsnCode, String sErrCode,
			String sErrMessage) {

		String sDataSource = null;
		PreparedStatement theStatement = null;

		// Falls back to the 'ebank_ds' data source when none is configured; the same name is later
		// used to release the connection.
		if (LifeDBAccess.DB_DATA_SOURCE != null)
			sDataSource = LifeDBAccess.DB_DATA_SOURCE;
		else
			sDataSource = "ebank_ds";

		Connection theConnection = null;
		LoafQueryInterface theQuery;
		try {
			try {
				// The order must match the placeholders in RECORD_ERRORMESSAGE: business code,
				// error code, message, then time.
				List theConData = new ArrayList();
				theConData.add(sSrvBsnCode);
				theConData.add(sErrCode);
				theConData.add(sErrMessage);
				theConData.add(LifeStandard.getServerTime("yyyy年MM月dd日 HH:mm:ss SSS"));
				theQuery = LoafQueryFactory.getNewQuery("", "", RECORD_ERRORMESSAGE);

				theConnection = LifeDBAccess.getConnection(sDataSource);
				theStatement = theQuery.getQueryStatement(theConnection, theConData);

				int iRow = theStatement.executeUpdate();
				theConnection.commit();
				Trace.logDebug("LOAF", "SQL执行影响的记录条数--->" + String.valueOf(iRow));
			} catch (SQLException dae) {
				Trace.logError("LOAF", "记录平台错误信息失败", dae);
				Trace.logError("LOAF", dae.getMessage(),dae);
			} finally {
				// The statement is cleaned before the outer finally releases the connection, which
				// is still null if obtaining it failed.
				LifeDBAccess.cleanResources(theStatement);
			}
		} catch (GENEException empe) {
			Trace.logError("LOAF", empe.getMessage(),empe);
		} finally {
			try {
				LifeDBAccess.releaseConnection(sDataSource, theConnection);
			}catch(TranFailException trfe){
				Trace.logError("LOAF", trfe.getMessage(),trfe);
			}
		}
	}
}
