/*
 * Decides whether the current request may run a business. bsnCode is the name of the context field
 * that holds the business code; that code is checked against service hours and against the
 * session's business table. The outcome goes into the context as userPrivilege plus a message, and
 * execute returns "0" on every path, so callers must read userPrivilege rather than the return
 * value.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.base.PBStandard;

import java.util.Map;

public class UserPrivilegeCheck extends LifeJDBCAction {

	private String bsnCode;

	public String execute(Context in_context) throws GENEException {
		try {
			in_context.getDataValue("customerId");
			// bsnCode is set through setBsnCode and acts as a key into the context, not as the
			// business code itself.
			String context_bsn = (String) in_context.getDataValue(bsnCode);

			boolean timeOpen = PBStandard.checkServiceTime(context_bsn);
			boolean boolUserPrivilege = checkUserPrivilege(context_bsn, in_context);

			// The service-time check runs before the privilege check, so outside opening hours the
			// time message is shown even to a user without the privilege.
			if (!timeOpen) {
				in_context.put("userPrivilege", "false");
				in_context.put("message", "对不起,此业务目前不在受理时间!");
				return "0";
			}
			if (!boolUserPrivilege) {
				in_context.put("userPrivilege", "false");
				in_context.put("message", "对不起,您没有进行该交易的权限!");
				return "0";
			}
			in_context.put("userPrivilege", "true");
		} catch (Exception genEx) {
			Trace.logError("LifeAction", "权限校验异常", genEx);
			in_context.put("userPrivilege", "false");
			in_context.put("message", "系统暂时异常,请稍后重试!");
		}
		return "0";
	}

	public boolean checkUserPrivilege(String context_bsn, Context in_context) throws Exception {

		try {

			// Access is granted only when session_businessTable is a non-null map that contains
			// the business code as a key; a null map or a null code returns false.
			Map transPrivilegeMap = (Map) in_context.getDataValue("session_businessTable");
			if (transPrivilegeMap == null) {
				return false;
			}
			if ((context_bsn != null) && (!transPrivilegeMap.containsKey(context_bsn))) {
				return false;
			}
		} catch (Exception genEx) {
			throw genEx;
		}
		if (context_bsn == null) {
			return false;
		}
		return true;
	}

	public String getBsnCode() {
		return bsnCode;
	}

	public void setBsnCode(String bsnCode) {
		this.bsnCode = bsnCode;
	}

}
