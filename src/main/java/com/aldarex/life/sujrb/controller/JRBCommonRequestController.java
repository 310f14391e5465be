/*
 * Runs the JRB channel's hooks around each request. Before the action it validates the form. When
 * productMode is "true" and the request names a check-code field, it checks the image code's age
 * and value stored in the servlet HttpSession. It then rate-limits SMS sends, copies the logged-in
 * user's entity fields into the transaction Context, and saves or verifies anti-tamper data
 * through PBAccessControl. After the action it logs, writes changed business data and user fields
 * back to the platform Session, and removes BSN_DATA_MAP from the Context. Platform sessions are
 * always found by using appKey as the key into sessionManager's session map.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.session.Session;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.base.session.LifeSessionManager;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.controller.LifeAccessCenter;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.log.LifeActionLoggerFactory;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;
import com.aldarex.life.platform.util.PlatformUtil;
import com.aldarex.life.sujrb.base.PBAccessControl;
import com.aldarex.life.sujrb.base.PBBusinessInfo;
import com.aldarex.life.sujrb.base.PBStandard;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis.utils.StringUtils;

public class JRBCommonRequestController extends XMLViewRequestController {
	private final static String PARAM_SESSION_OBJECT_NAME = "verifyObj"; // 从session中获取验证码的参数
	private final static String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime"; // 从session中获取当前时间的参数
	/**
	 * Compared in milliseconds against the time stored under session_verifyObjTime: 60 * 1000 =
	 * 60000 ms.
	 */
	long verifyObjTimeOut = 60 * 1000; // 验证码60秒有效   
	/**
	 * Minimum gap in milliseconds between two SMS sends for the same trxCode in controlSms: a send
	 * 3000 ms after the last one is refused, while one 5000 ms after is allowed.
	 */
	long smsObjTimeOut = 5000;//短信验证5秒有效
	private final static String REQCHANNELNO = "reqChannelNo"; //渠道method
	private final static String REQSYSTEMID = "reqSystemId"; //系统代码method

	/**
	 * Sets the srcChannel attribute to JRB for later stages. When a SimpleRequest is mapped, it
	 * passes its id and the request to LifeAccessCenter.checkFormValidation, and any
	 * TranFailException from that call propagates to the caller.
	 */
	protected void preActionWork(HttpServletRequest request, Session session,
			SimpleRequest simpleRequest) throws TranFailException {
		String tranCode = request.getParameter("trxCode");
		Context context = (Context) session
				.getAttribute(GENEConstance.ATTR_CONTEXT);
		request.setAttribute("srcChannel", "JRB");

		if (simpleRequest != null) {
			boolean isCheckDuplicate = simpleRequest.isCheckDuplicate();

			LifeAccessCenter.checkFormValidation(simpleRequest.getId(), request);

		}
	}

	/**
	 * Order matters: synCacheOrSessionData reads BSN_DATA_MAP from the context before the removal
	 * below, so swapping the two would drop business data written during the action.
	 */
	protected void pstActionWork(HttpServletRequest request, Context context,
			Throwable ex, SimpleRequest simpleRequest)
			throws TranFailException {
		LifeActionLoggerFactory.checkActionLogger(context, ex);
		// 同步缓存或会话中的数据
		synCacheOrSessionData(context);

		context.removeDataElement(TEntity.BSN_DATA_MAP);
	}

	/**
	 * Checks run in a fixed order: image code (time first, then value), then the JRB-field path.
	 * For session-checked requests, the SMS limit, user info and anti-tamper data follow. Requests
	 * without session checking only get the request's bank id.
	 */
	protected void preContextWork(HttpServletRequest request, Context context,
			SimpleRequest simpleRequest) throws TranFailException {
		Trace.logInfo("LifeAction",
				"======开始处理交易数据 ===========simpleRequest="+ simpleRequest);
  		
		if (simpleRequest != null) {
			
			String productModeTemp = LifeStandard
					.getBankSettingsValue("productMode");
			
			Trace.logInfo("LifeAction",
					"======开始处理交易数据 ===========productModeTemp="+ productModeTemp);
			if ("true".equals(productModeTemp)) {
				// 判断是想交易是否需要图形验证码
				if(simpleRequest.getCheckCodeField()!=null)
				{
				String checkCodeField = simpleRequest.getCheckCodeField();
				String checkCodeValue = request.getParameter(checkCodeField);
				request.getSession();
				System.out.println("校验sessionId==========+++===" + "path=="+request.getContextPath());
				// Both checks read the same HTTP session, and canPassTimeOut may drop the stored
				// timestamp, so a second submission of the same code then fails with EBLN5007.
				boolean checkVerifyCodeTime = canPassTimeOut(request,checkCodeValue);
				Trace.logInfo("LifeAction",
						"======开始处理交易数据 ===========checkVerifyCodeTime="+ checkVerifyCodeTime);
				if (!checkVerifyCodeTime) {
					throw new TranFailException("EBLN5007","验证码超时，请刷新重新输入验证码");
				}
				boolean checkVerifyCodeResult = canPass(request,checkCodeValue);
				Trace.logInfo("LifeAction",
						"======开始处理交易数据 ===========checkVerifyCodeResult="+ checkVerifyCodeResult);
				if (!checkVerifyCodeResult) {
					throw new TranFailException("EBLN5006", "验证码输入有误，请重新输入验证码");
				}
				}
			}
			Trace.logInfo("LifeAction",
					"======开始处理交易数据 ===========simpleRequest.isCheckSession()="+ simpleRequest.isCheckSession());
			Trace.logInfo("LifeAction",
					"======开始处理交易数据 ===========this.isCheckSession()="+ this.isCheckSession());
			// Requests configured with JRB fields always pass through SaveOrVerifyTransData here,
			// whether or not session checking is on.
			if(simpleRequest.getJrbFields()!=null)
			{
				this.SaveOrVerifyTransData(request, context, simpleRequest);
			}
			// Session work runs only when both the request config and this controller ask for
			// session checking.
			if (simpleRequest.isCheckSession() && this.isCheckSession()) {
				
				// controlSms runs first, so a too-frequent SMS request fails with EBLN5012 before
				// any user data is copied into the context.
				controlSms(request,context,simpleRequest);
				this.addBusinessInfo(request, context, simpleRequest);
				
				// 保存或校验交易的防篡改数据
				this.SaveOrVerifyTransData(request, context, simpleRequest);
				
				if("true".equals(simpleRequest.getSecurityVerify()))
				{
					LifeStandard.getBankSettingsValue("productMode");
				}

				if("true".equals(simpleRequest.getVerifySmsCode()))
				{
					LifeStandard.getBankSettingsValue("productMode");
				}
			} else {
				// Without session checking there is no user entity to read, so the bank id comes
				// from the request through PlatformUtil.
				String bankId = PlatformUtil.getBankId(request);
				context.put(TEntity.bankIdFieldName, bankId);
			}
		}
	}

	/**
	 * 校验客户端IP和客户端信息是否与会话中的用户信息一致
	 * 
	 * @param clientIp
	 *            ， 客户端IP
	 * @param clientInfo
	 *            ，客户端信息
	 * @param mvcEntity
	 *            ，用户信息
	 */
	private void checkClient(String clientIp, String clientInfo,MVCEntity mvcEntity)
			throws TranFailException {

		// The client IP must match exactly; a null clientIp argument throws NullPointerException
		// rather than the MVC error.
		if (!clientIp.equals(mvcEntity.getClientIp())) {
			throw TEntity.MVC_ERROR_EXCEPTION;
		}
		// Client info is compared ignoring case, so "abc" and "ABC" match.
		if (!clientInfo.equalsIgnoreCase(mvcEntity.getClientInfo())) {
			throw TEntity.MVC_ERROR_EXCEPTION;
		}

	}

	/**
	 * @todo 保存或校验交易的防篡改数据
	 * @param request
	 * @param context
	 * @param simpleRequest
	 * @throws TranFailException 
	 */
	private void SaveOrVerifyTransData(HttpServletRequest request,
			Context context, SimpleRequest simpleRequest) throws TranFailException{
		Trace.logInfo("LifeAction",
				"======开始处理交易数据 ===========simpleRequest.getTranFields()="+ simpleRequest.getTranFields());
		Trace.logInfo("LifeAction",
				"======开始处理交易数据 ===========simpleRequest.getVerifyFields()="+ simpleRequest.getVerifyFields());

		// With neither tranFields nor verifyFields, only the JRB-field path applies, and it stores
		// data through the servlet HttpSession rather than the platform Session.
		if (simpleRequest.getTranFields() == null
				&& simpleRequest.getVerifyFields() == null) {

			if(simpleRequest.getJrbFields()!=null)
			{
				HttpSession session = request.getSession();
				PBAccessControl.jrbEncryptData(context,simpleRequest,session);
			}
			return;
		}

		String appKey = request
				.getParameter(TEntity.appKeyFieldname);

		// An unknown appKey gives a null session, and the next statement then throws
		// NullPointerException.
		Session session = (Session) sessionManager.getSessions()
				.get(appKey);
		Context sessionContext = (Context) session
				.getAttribute(GENEConstance.ATTR_CONTEXT);
		
		Trace.logInfo("LifeAction",
				"======开始处理交易数据 ===========simpleRequest.getTranFields()="+ simpleRequest.getTranFields());

		// tranFields take precedence: when both lists are set, data is encrypted into the session
		// context and verifyFields are not checked.
		if (simpleRequest.getTranFields() != null) {
			PBAccessControl.encryptData(context, sessionContext, simpleRequest);
		} else {
			PBAccessControl.verifyData(context, sessionContext, simpleRequest);
		}

	}

	/**
	 * @todo 公共代码处理
	 * 
	 * @param context
	 * @param tranCode
	 * @param accessCode
	 * @return 流程执行结果，出错时为"-1"
	 */
	public static String exePublicSwitch(Context context, String tranCode,
			String accessCode) {
		String result;
		Context subContext = (Context) context.clone();
		GENEFlowComponentFactory gffactory = GENEFlowComponentFactory
				.getComponentFactory("perbank");
		// Any exception thrown by getGENEFlow or execute becomes "-1", so a caller cannot tell it
		// apart from a flow that itself returns "-1".
		try {
			GENEFlow geneFlow = gffactory.getGENEFlow(tranCode);
			result = geneFlow.execute(subContext, accessCode);
		} catch (Exception ex) {
			result = "-1";
		}
		return result;

	}

	/**
	 * Writes back only when the context holds MODIFY_CACHE_OR_SESSION_FALG equal to "true" and
	 * cacheServiceFlag is exactly "false"; a null or any other flag value skips the write.
	 */
	private void synCacheOrSessionData(Context context) throws TranFailException {
		try  {

			// 判断本次处理是否需要同步缓存中的数据
			if (context == null
					|| !context.containsKey(TEntity.MODIFY_CACHE_OR_SESSION_FALG)) {
				return;
			}

			String flag = (String) context
					.getDataValue(TEntity.MODIFY_CACHE_OR_SESSION_FALG);
			if (!"true".equals(flag)) {
				return;
			}

			String cacheServiceFlag = LifeStandard
					.getSelfDefineSettingsValue("cacheServiceFlag");

			if(!"false".equals(cacheServiceFlag))
			{
				return;
			}
			
			String appKey = (String) context
					.getDataValue(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions()
					.get(appKey);
			// 获取业务数据
			Map bsnDataMap = (Map) context
					.getDataValue(TEntity.BSN_DATA_MAP);
			if (bsnDataMap != null) {
				session.setAttribute(TEntity.BSN_DATA_MAP, bsnDataMap);
			}
			// 获取会话对象
			MVCEntity mvcEntity = (MVCEntity) session
					.getAttribute(appKey);

			// cacheField holds setter names separated by '|'; a failed read is treated as no list.
			String methods = null;
			try {
				methods = (String) context
						.getDataValue(TEntity.cacheField);
			} catch (Exception e) {
				methods = null;
			}
			if (!StringUtils.isEmpty(methods)) {

				String[] methodArray = methods.split("\\|");

				for (int i = 0; i < methodArray.length; i++) {

					String methodName = methodArray[i];
					String methodValue = (String) context
							.getDataValue(methodArray[i]);
					// Each name is capitalised and prefixed with set: the entry
					// userPhone|branchName calls setUserPhone and setBranchName with the context
					// values stored under userPhone and branchName. An empty entry, as in a||b,
					// throws StringIndexOutOfBoundsException here.
					methodName = methodName.substring(0, 1).toUpperCase()
							+ methodName.substring(1, methodName.length());

					// getDeclaredMethod finds only setters declared on the entity's own runtime
					// class, not inherited ones; a missing setter throws NoSuchMethodException.
					Method method = mvcEntity.getClass().getDeclaredMethod(
							"set" + methodName, String.class);

					method.invoke(mvcEntity, methodValue);
				}

				session.setAttribute(appKey, mvcEntity);

			}
			
			((LifeSessionManager)sessionManager).cacheSession(session);
			

		} catch (Exception e) {
			e.printStackTrace();
			throw new TranFailException(e);
		}
	}
	
	

	/**
	 * Loads the user's MVCEntity for the appKey request parameter. It comes from sessionData_cache
	 * when cacheServiceFlag is "true"; otherwise it is the platform session attribute whose name
	 * is the appKey itself. Its identity, role and branch fields, plus appKey, are then copied
	 * into the context. A missing session or entity ends in NullPointerException, which is
	 * rethrown as TranFailException.
	 */
	private void addBusinessInfo(HttpServletRequest request,Context context, SimpleRequest simpleRequest) throws TranFailException {

		try {
			String tranCode = request.getParameter("trxCode");
			String serviceId = simpleRequest.getId();

			if (tranCode == null) {
				Trace.logInfo("LifeAction", "前端请求" + serviceId + "没有标识交易码");
			}
			
			if (simpleRequest == null) {
				return;
			}
			
			String appKey = request
					.getParameter(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions()
					.get(appKey);
			
			String cacheServiceFlag = LifeStandard
					.getSelfDefineSettingsValue("cacheServiceFlag");

			// 获取用户信息，如果不存在，抛错
			MVCEntity mvcEntity = null;
			if("true".equals(cacheServiceFlag))
			{
				Cache sessionCache = null;
				try {
					sessionCache = LifeStandard.getCache("sessionData_cache");
				} catch (TranFailException e) {
					e.printStackTrace();
					throw new TranFailException(e);
				}
				mvcEntity = (MVCEntity) sessionCache.get(appKey);
			}else {
				mvcEntity = (MVCEntity)session.getAttribute(appKey);
			}
			String bankId = mvcEntity.getBankId();
			// The request's bank id is the fallback when the entity holds none.
			if (bankId == null) {
				bankId = PlatformUtil.getBankId(request);
			}

			String dataSourceName = LifePlatManager.getBankDBSource(bankId);
			String channel = mvcEntity.getChannel();
			/** ****************放置一笔交易的背景对象******************** */

			context.put(TEntity.LOGIN_ID, mvcEntity.getLogonId());
			context.put(TEntity.USER_NAME, mvcEntity.getUserName());
			context.put(TEntity.USER_BELONGS_BRANCH, mvcEntity.getUserBelongsBranch());
			context.put(TEntity.USER_BRANCH_ID, mvcEntity.getUserBranchId());
			context.put(TEntity.USER_PHONE, mvcEntity.getUserPhone());
			context.put(TEntity.ROLE_ID, mvcEntity.getRoleId());
			context.put(TEntity.ROLE_TYPE, mvcEntity.getRoleType());
			context.put(TEntity.USER_ID, mvcEntity.getUserId());
			context.put(TEntity.COR_ORECODE, mvcEntity.getSession_orgCode());
			context.put(TEntity.CLASSNO, mvcEntity.getClassNo());
			context.put(TEntity.REGIONS_IDS, mvcEntity.getRegionIds());

			context.put(TEntity.appKeyFieldname, appKey);

			context.put(TEntity.BRANCHNAME, mvcEntity.getBranchName());

		} catch (Exception e) {
			e.printStackTrace();
			throw new TranFailException(e);
		}
	}

	
	
	
	/**
	 * 
	 * 验证码超时校验 * @param request * @return
	 */
	private boolean canPassTimeOut(HttpServletRequest request,String checkCodeValue) {
		
		String productMode=LifeStandard
				.getBankSettingsValue("productMode");
		// Outside product mode every code passes the time check.
		if(!"true".equals(productMode))
		{
			return true;
		}
		
		HttpSession session = request.getSession();
		Long session_verifyObjTime = (Long) session.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		long currentTime = System.currentTimeMillis();
		// No stored time means no code was issued, or an earlier check already removed it, so the
		// check fails.
		if (session_verifyObjTime == null) {
			return false;
		}
		// isTimeout is true while the code is still fresh: issued at 1000 ms and checked at 50000
		// ms gives 49000 < 60000, which passes, while a check at 61001 ms fails.
		boolean isTimeout = (currentTime - session_verifyObjTime) < verifyObjTimeOut;
		// The timestamp survives only for a value of the form code,_abc (exactly two comma parts,
		// the second being _abc). Any other value, or null, removes it so the code cannot be
		// reused.
		if(checkCodeValue!=null)
		{
			String[] verifyCodes = checkCodeValue.split(","); 
			if(verifyCodes.length != 2 || !verifyCodes[1].equals("_abc")){
				session.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
			}
		}else{
			session.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		}
		return isTimeout;
	}

	
	/**
	 * 验证码校验 * @param request * @return
	 */
	private boolean canPass(HttpServletRequest request,String checkCodeValue) {

		String productMode=LifeStandard
				.getBankSettingsValue("productMode");
		if(!"true".equals(productMode))
		{
			return true;
		}
		
		String verifyCode = checkCodeValue;
		HttpSession session = request.getSession();
		String verifyStr = (String) session
				.getAttribute(PARAM_SESSION_OBJECT_NAME);
		// A value like 7K3Q,_abc is compared as 7K3Q and keeps the stored code. Any other value is
		// compared whole, and the stored code, already read into verifyStr, is removed.
		if(checkCodeValue!=null)
		{
			String[] verifyCodes = checkCodeValue.split(","); 
			if(verifyCodes.length == 2 && verifyCodes[1].equals("_abc")){
				verifyCode = verifyCodes[0];
			}else{
				session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
			}
		}else{
			session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		}
		
		// The comparison ignores case, so 7k3q matches a stored 7K3Q. A missing stored code, a
		// null value or a mismatch removes the stored code and fails.
		if (verifyStr == null || verifyCode == null
				|| !verifyCode.equalsIgnoreCase(verifyStr)) {
			session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
			return false;
		}
		return true;
	}

	
	/**
	 * 
	 * 短信发送频率控制 * @param request
	 * @throws TranFailException 
	 */
	private void controlSms(HttpServletRequest request,Context context,SimpleRequest simpleRequest) throws TranFailException {

		// Only requests flagged for SMS control are limited; trxCode must be present and defined
		// in PBStandard, or EBLN5013 or EBLN5014 is thrown.
		if(simpleRequest.isSmsControl())
		{	
		

			String tranCode = request.getParameter("trxCode");
			if(StringUtils.isEmpty(tranCode))
			{
				throw new TranFailException("EBLN5013","发送短信交易中未包含交易码!");
			}
			
			PBBusinessInfo businessInfo =  PBStandard
					.getBusinessInfo(tranCode);
			if(businessInfo==null)
			{
				throw new TranFailException("EBLN5014","发送短信交易码未定义!");
			}
			
			
			
			String appKey = request
					.getParameter(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions()
					.get(appKey);
			
			String cacheServiceFlag = LifeStandard
					.getSelfDefineSettingsValue("cacheServiceFlag");
			
			// Limiting applies only when cacheServiceFlag is not "true". The last send time is
			// kept in the platform session's BSN_DATA_MAP under SMS_ plus trxCode.
			if(!"true".equals(cacheServiceFlag))
			{
				Map bsnDataMap = (Map)session.getAttribute(TEntity.BSN_DATA_MAP);
				long currentTime = System.currentTimeMillis();
				// With no BSN_DATA_MAP in the session, nothing is recorded and the send is not
				// limited.
				if(bsnDataMap!=null)
				{
				    if(bsnDataMap.get("SMS_".concat(tranCode))!=null)
				    {
				        long smsLastTime = (Long)bsnDataMap.get("SMS_".concat(tranCode));
				        // Example: last send at 10000 ms and now 13000 ms gives 3000 < 5000, which
				        // fails. At 15000 ms the gap equals 5000, so the send passes and the
				        // stored time is refreshed.
				        if(currentTime-smsLastTime < smsObjTimeOut){
				        	throw new TranFailException("EBLN5012","请不要频繁获取验证码!");
				        }else{
				        	bsnDataMap.put("SMS_".concat(tranCode), System.currentTimeMillis());
				        }
					}else {
						bsnDataMap.put("SMS_".concat(tranCode), System.currentTimeMillis());
					}
				}
				
				session.setAttribute(TEntity.BSN_DATA_MAP, bsnDataMap);
			}

		}
	}
	
	/**
	 * 
	 * 清除短信发送时间记录 * @param request
	 * @throws TranFailException 
	 */
	private void clearSms(HttpServletRequest request,Context context,SimpleRequest simpleRequest) throws TranFailException {

		// Counterpart of controlSms for requests flagged isSmsClaer: it removes the SMS_ plus
		// trxCode entry so the next send for that code is not limited. It uses EBLN5015 and
		// EBLN5016 for the same trxCode failures.
		if(simpleRequest.isSmsClaer())
		{	
		

			String tranCode = request.getParameter("trxCode");
			if(StringUtils.isEmpty(tranCode))
			{
				throw new TranFailException("EBLN5015","发送短信交易中未包含交易码!");
			}
			
			PBBusinessInfo businessInfo =  PBStandard
					.getBusinessInfo(tranCode);
			if(businessInfo==null)
			{
				throw new TranFailException("EBLN5016","发送短信交易码未定义!");
			}
			
			
			
			String appKey = request
					.getParameter(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions()
					.get(appKey);
			Map bsnDataMap = null;
			
			String cacheServiceFlag = LifeStandard
					.getSelfDefineSettingsValue("cacheServiceFlag");
			
			if(!"true".equals(cacheServiceFlag))
			{
				bsnDataMap = (Map)session.getAttribute(TEntity.BSN_DATA_MAP);
				if(bsnDataMap!=null)
				{
				    if(bsnDataMap.containsKey("SMS_".concat(tranCode)))
				    {
				        bsnDataMap.remove("SMS_".concat(tranCode));
					}
				}
			}
			
			// This runs whatever cacheServiceFlag is, so when the flag is "true" BSN_DATA_MAP is
			// set to null on the session.
			session.setAttribute(TEntity.BSN_DATA_MAP, bsnDataMap);
		}
	}
	
}
