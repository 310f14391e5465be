/*
 * Resolves a client who is logging on to a customer number. It records the logon language and the
 * signing setting in the session context, then builds one lookup query whose WHERE clause depends
 * on logonType and binds the collected values in order. On a hit it stores the customer number and
 * password type in the session. A missing customer and any SQLException both become
 * TranFailException, and every GENEException leaving execute is logged first and then rethrown
 * unchanged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UserLogonAction extends LifeJDBCAction {

	private static final String FIELD_LANGUAGE = "logonLanguage";// 语言对应的giu字段

	private static final String CSTNO_QUERY = "SELECT CIP_CSTNO FROM PB_CSTINF_PRO ";

	public String execute(Context in_context) throws GENEException {
		try {
			// 获取SessionCtx
			Context sessionCtx = getSessionCtx(in_context);
			// The language is stored before the lookup, so the session keeps it even when the
			// customer is not found.
			sessionCtx.setDataValue("session_language", in_context.getDataValue(FIELD_LANGUAGE));// client登录后的必要记录

			String isSign = LifeStandard.getBankSettingsValue("signDataEnabled");
			sessionCtx.setDataValue("session_isSign", isSign);

			String in_logonType = (String) in_context.getDataValue("logonType");
			String querySql = CSTNO_QUERY;
			ArrayList<String> in = new ArrayList<String>();
			// Type "3" binds two values (certificate type, then certificate number); the other
			// types bind the single customerAlias value. The order of additions to in must match
			// the order of ? marks in querySql.
			if (in_logonType.equals("3")) {
				querySql += "WHERE CIP_CTFTYPE = ? AND CIP_CTFNO = ?";

				String in_ctfType = (String) in_context.getDataValue("certType");
				String in_ctfNo = (String) in_context.getDataValue("certNo");
				in.add(in_ctfType);
				in.add(in_ctfNo);
			} else {
				String in_logonInfo = (String) in_context.getDataValue("customerAlias");
				if (in_logonType.equals("0")) {// 别名
					querySql += "WHERE CIP_ALIAS = ?";
				} else if (in_logonType.equals("1")) {// 账号
					// An account-number logon joins the account table to the customer table on the
					// customer number, so the account number yields its owner's CIP_CSTNO.
					querySql += ",PB_ACCINF WHERE AIF_CSTNO=CIP_CSTNO AND AIF_ACCNO = ?";
				} else if (in_logonType.equals("2")) {// 客户号
					querySql += "WHERE CIP_CSTNO = ?";
				}
				in.add(in_logonInfo);
			}
			Connection conn = null;
			PreparedStatement prepStmt = null;
			ResultSet result = null;
			try {
				conn = LifeDBAccess.getConnection(getDataSource());
				prepStmt = conn.prepareStatement(querySql);
				// JDBC parameters are 1-based, so index i reads in.get(i - 1); for type "3",
				// parameter 1 is certType and parameter 2 is certNo.
				int i, size;
				for (i = 1, size = in.size(); i <= size; i++)
					prepStmt.setString(i, in.get(i - 1));
				// 调用jdbc查询
				result = prepStmt.executeQuery();
				// Only the first returned row is read; any further matching rows are ignored.
				if (result.next() == true) {
					String customerId = result.getString(1);// 获得会员号
					sessionCtx.setDataValue("customerId", customerId);
					String passwordType = (String) in_context.getDataValue("passwordType");
					sessionCtx.setDataValue("passwordType", passwordType);
					return "0";
				} else {
					throw new TranFailException("EBPB0000", "用户不存在");
				}

			} catch (SQLException sqlEx) {
				/** 数据库操作错误 */
				throw new TranFailException("EBLN0000", sqlEx);
			} finally {
				// This runs on success, on "user not found" and on SQL failure alike, so the
				// statement, result set and connection are released on every path.
				LifeDBAccess.cleanResources(prepStmt, result);
				LifeDBAccess.releaseConnection(getDataSource(), conn);
			}
		} catch (GENEException genEx) {
			Trace.logError("LifeAction", "登录信息校验异常", genEx);
			throw genEx;
		}

	}
}
