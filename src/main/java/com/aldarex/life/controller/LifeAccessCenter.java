package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description: LifeAccessCenter</p>
 * <p>访问控制中心</p>　
 */
public class LifeAccessCenter {
	/**
	 * 访问控制策略接口
	 */
	private static LifeAccessInterface ACCESS = null;
	
	/**
	 * LifeAccessCenter 私有构造方法, 避免初始化
	 */
	private LifeAccessCenter() {
		// do nothing
	}
	
	/**
	 * 初始化访问控制中心
	 * @param access
	 */
	public static void initialize(LifeAccessInterface access) {
		ACCESS = access;
	}
	
	/**
	 * 提交时间戳检查(Token)
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public static void checkSubmitTimestamp(HttpServletRequest request, Context context) throws TranFailException {

		ACCESS.checkSubmitTimestamp(request, context);
	}
	
	/**
	 * 用户权限检查(Access Control)
	 * @param request
	 * @param mvcName
	 * @param context
	 * @throws TranFailException
	 */
	public static void checkUserPrivilege(final HttpServletRequest request, final String mvcName, Context context) throws TranFailException {

		ACCESS.checkUserPrivilege(request, mvcName, context);
	}
	
	/**
	 * 流程控制检查(Flow Control)
	 * @param mvcName
	 * @param context
	 * @throws TranFailException
	 */
	public static void checkFlowTrace(final String mvcName, Context context) throws TranFailException {

		ACCESS.checkFlowTrace(mvcName, context);
	}
	
	/**
	 * 对MVCEntity进行检查
	 * @param mvcName
	 * @param request
	 * @throws TranFailException
	 */
	public static void checkFormValidation(final String mvcName, HttpServletRequest request) throws TranFailException {

		ACCESS.checkFormValidation(mvcName, request);
	}
	
	/**
	 * 检查Http的SessionId
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public static void checkHttpGENESID(final HttpServletRequest request, Context context) throws TranFailException {

		ACCESS.checkHttpGENESID(request, context);
	}
	
	/**
	 * 检查ClientIP
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public static void checkClientIP(final HttpServletRequest request, Context context) throws TranFailException {
		
		ACCESS.checkClientIP(request, context);
	}
	
	/**
	 * 验证提交信息
	 * @param mvcName
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public static void verifFormData(final String mvcName, final HttpServletRequest request, Context context) throws TranFailException {

		ACCESS.verifFormData(mvcName, request, context);
	}
}
