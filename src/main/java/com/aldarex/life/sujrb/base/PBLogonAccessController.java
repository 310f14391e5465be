/*
 * Runs per-request checks for a logged-on user against state kept in the GENE Context. The checks
 * cover duplicate form submits (by comparing timestamps), privilege (the action's business code
 * must be in the signed business table, and the code is recorded for later use), form validation
 * driven by configuration, and matching of session id and client IP. A check rejects a request by
 * throwing TranFailException and passes by returning normally. Context errors are handled
 * differently: the timestamp check and the outer privilege path log them and let the request
 * through, while the session and IP checks reject the request.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;
import com.aldarex.life.controller.LifeAccessInterface;
import com.aldarex.life.controller.LifeClientRequest;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.formValidation.FormValidationConfig;
import com.aldarex.life.formValidation.FormValidationProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

//用户访问控制器
public class PBLogonAccessController implements LifeAccessInterface {
	// 防止form重复提交,设置时间戳
	public void checkSubmitTimestamp(HttpServletRequest request, Context ctx) throws TranFailException {
		String current_timestamp;
		try {
			current_timestamp = request.getParameter(LifeConstants.FIELD_SUBMIT_TIMESTAMP); // 当前时间戳
			if (null == current_timestamp) return; // 进入该action的时间戳为null，不是从form提交过来的，不判断
			String last_timestamp = (String)ctx.getDataValue(LifeConstants.FIELD_SUBMIT_TIMESTAMP); // 最后一次提交的时间戳
			// Example: a first submit carrying t1 stores t1. Resubmitting t1 matches the stored
			// value and is rejected, while t2 passes and replaces it.
			if (null != last_timestamp && last_timestamp.equals(current_timestamp)) {
				// 当前时间戳与最后一次提交的时间戳相同，则说明是form二次提交
				Trace.logWarning("LifeAction", "EBLN8000::重复提交异常");
				throw LifeConstants.EXCEPTION_DUPLICATE_SUBMIT; // 二次提交，抛出异常
			} else
				ctx.setDataValue(LifeConstants.FIELD_SUBMIT_TIMESTAMP, current_timestamp); // 记录最后一次提交的时间戳
		} catch (TranFailException cie) {
			Trace.logError("LifeAction", "EBLN8000::重复提交异常", cie); 
			throw cie;
		} catch (GENEException ge) {
			Trace.logError("LifeAction", "时间戳错误", ge);
			// A failed context read or write is only logged, so the request goes on without the
			// duplicate check.
			return;
		}
	}
	
	// 交易权限检查
	public void checkUserPrivilege(String mvcName, Context ctx) throws TranFailException {
		String transCode;
		Integer transCount;
		try {
			Map userTable;
			try {
				// Failing to read the table counts as missing privilege, unlike later context
				// errors, which are only logged.
				userTable = (Map)ctx.getDataValue(PBConstants.FIELD_BUSINESS_TABLE);
			} catch (GENEException ge) {
				Trace.logError("LifeAction", "交易权限检查异常", ge);
				throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
			}
			if (null == userTable) {
				// 还没有添加有效交易码，交易拒绝
				Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
				throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
			}
			// The action mapping is looked up by mvcName plus ".do"; for example, "transfer"
			// becomes "transfer.do". Any code found this way must be signed.
			transCode = PBStandard.getActionBusinessCode(mvcName + ".do");
			//如果是链路交易
			if (transCode != null){
				if (! userTable.containsKey(transCode)){
					// 交易码未签约，交易拒绝
					Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
					throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
				}
				transCount = (Integer)userTable.get(transCode);
				// The counter in the context's map object goes up by one on every pass of a mapped
				// action, for example from 3 to 4. Later reads of the same entry see the new
				// count.
				userTable.put(transCode,new Integer(transCount.intValue() +1));
			} else {
				// An unmapped action falls back to the business code already in the context, which
				// is written back unchanged. If no code is there, the method returns without
				// storing anything.
				transCode = (String)ctx.getDataValue(PBConstants.FIELD_BUSINESS_CODE);
			}
			if (null == transCode) return;
			ctx.setDataValue(PBConstants.FIELD_BUSINESS_CODE, transCode);
		} catch (TranFailException cie) {
			Trace.logError("LifeAction", "交易权限检查异常", cie); 
			throw cie;
		} catch (GENEException ge) {
			Trace.logError("LifeAction", "时间戳错误", ge);
			// Other context errors, such as failing to store the code, are logged and the request
			// continues.
			return;
		}
	}

	public void checkFormValidation(String mvcName,HttpServletRequest request) throws TranFailException {
		// A form without a validation config skips this check entirely.
		FormValidationConfig cfg = FormValidationProvider.getFormValidationConfig(mvcName);
		if(cfg!=null){
			try {
				Map inputMap = FormValidationProvider.getValidationInputMap(cfg, request);
				boolean result = FormValidationProvider.doCheck(inputMap);
				if(!result){
					Trace.logError("LifeAction", "数据验证失败");
					throw LifeConstants.EXCEPTION_INVALID_FORMDATA;
				}
			} catch (TranFailException cie){
				Trace.log(cie); 
				// After logging, the failure is rethrown as a new exception that carries the same
				// error code and message.
				throw new TranFailException(cie.getErrorCode(),cie.getShowMessage());
			}
		}
	}

	public void checkHttpGENESID(HttpServletRequest request, Context ctx)
			throws TranFailException {
		try {
			// The id kept under "http_sessionId" must equal the servlet session's current id. A
			// missing value, a mismatch or a failed context read each end in EBLN1001.
			String SessionhttpSID = (String)ctx.getDataValue("http_sessionId");
			// getSession() creates a session when none exists, and that new id cannot match the
			// stored one.
			String httpSID = request.getSession().getId();
			if(SessionhttpSID==null||SessionhttpSID==null
					||!SessionhttpSID.equals(httpSID)){
				Trace.logWarning("LifeAction", "Session无效，请重新登录！");
				throw new TranFailException("EBLN1001", "Session无效，请重新登录",false);		
			}
		} catch (GENEException e){
			throw new TranFailException("EBLN1001", "Session无效，请重新登录",false);		
		}
	}
	
	public void checkClientIP(HttpServletRequest request, Context ctx)
			throws TranFailException {
		try {
			String SessionClientIP = (String)ctx.getDataValue(PBConstants.FIELD_USER_IP);
			String ClientIP = LifeClientRequest.getClientIP(request);
			// An empty stored IP also fails, so the check cannot pass before an IP has been
			// recorded.
			if(SessionClientIP==null||SessionClientIP.length()==0
					||!SessionClientIP.equals(ClientIP)){
				Trace.logWarning("LifeAction", "非法IP地址，请重新登录！");
				throw new TranFailException("EBLN1001", "非法IP地址，请重新登录",false);		
			}
		} catch (GENEException e){
			throw new TranFailException("EBLN1001", "非法IP地址，请重新登录",false);		
		}
	}

	public void checkFlowTrace(String mvcName, Context ctx)
			throws TranFailException {
	}

	public void checkUserPrivilege(HttpServletRequest request, String mvcName, Context ctx)
			throws TranFailException {
		String transCode;
		Integer transCount;
		try {
			Map userTable;
			try {
				userTable = (Map)ctx.getDataValue(PBConstants.FIELD_BUSINESS_TABLE);
			} catch (GENEException ge) {
				Trace.logError("LifeAction", "交易权限检查异常", ge);
				throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
			}
			if (null == userTable) {
				// 还没有添加有效交易码，交易拒绝
				Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
				throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
			}
			transCode = PBStandard.getActionBusinessCode(mvcName + ".do");
			
			//如果是链路交易
			if (transCode != null)
			{
				if (! userTable.containsKey(transCode)){
					// 交易码未签约，交易拒绝
					Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
					throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
				}
				transCount = (Integer)userTable.get(transCode);
				userTable.put(transCode,new Integer(transCount.intValue() +1));
			
			} else { // 没有链路交易
			    // Unlike the two-argument overload, an unmapped action may name a code in the
			    // linkBusinessCode parameter. That code must be signed and becomes the recorded
			    // business code, but its counter is not incremented.
			    transCode = request.getParameter("linkBusinessCode");
			    if(transCode == null) { // 跟随时业务逻辑
			        transCode = (String)ctx.getDataValue(PBConstants.FIELD_BUSINESS_CODE);
			        
			    } else {
			        if ( !userTable.containsKey(transCode)){
	                    // 交易码未签约，交易拒绝
	                    Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
	                    throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
	                }
			    }
			}
			if (null == transCode) return;
			ctx.setDataValue(PBConstants.FIELD_BUSINESS_CODE, transCode);
		} catch (TranFailException cie) {
			Trace.logError("LifeAction", "交易权限检查异常", cie); 
			throw cie;
		} catch (GENEException ge) {
			Trace.logError("LifeAction", "时间戳错误", ge);
			return;
		}
	}

	public void verifFormData(String mvcName, HttpServletRequest request, Context ctx) throws TranFailException {
		
	}

	public void RECORD_USER_BEHAVIOR(HttpServletRequest request, Context ctx, String mvcName) {
	}

}
