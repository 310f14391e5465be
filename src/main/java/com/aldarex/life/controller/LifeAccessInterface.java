package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description: LifeAccessInterface</p>
 * <p>访问策略控制</p>　
 */
public interface LifeAccessInterface {
	
	/**
	 * 提交时间戳检查(Token)
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public void checkSubmitTimestamp(HttpServletRequest request, Context context) throws TranFailException;
	
	/**
	 * 用户权限检查(Access Control)
	 * @param request
	 * @param mvcName
	 * @param context
	 * @throws TranFailException
	 */
	public void checkUserPrivilege(final HttpServletRequest request, final String mvcName, Context context) throws TranFailException;
	
	/**
	 * 流程控制检查(Flow Control)
	 * @param mvcName
	 * @param context
	 * @throws TranFailException
	 */
	public void checkFlowTrace(final String mvcName, Context context) throws TranFailException;
	
	/**
	 * 对MVCEntity进行检查
	 * @param mvcName
	 * @param request
	 * @throws TranFailException
	 */
	public void checkFormValidation(final String mvcName, HttpServletRequest request) throws TranFailException;
	
	/**
	 * 检查Http的SessionId
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public void checkHttpGENESID(final HttpServletRequest request, Context context) throws TranFailException;

	/**
	 * 检查ClientIP
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public void checkClientIP(final HttpServletRequest request, Context context) throws TranFailException;
	
	/**
	 * 验证提交信息
	 * @param mvcName
	 * @param request
	 * @param context
	 * @throws TranFailException
	 */
	public void verifFormData(final String mvcName, final HttpServletRequest request, Context context) throws TranFailException;
}
