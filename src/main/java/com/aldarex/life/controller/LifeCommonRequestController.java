/*
 * Runs a fixed chain of LifeAccessCenter checks before each action, then hands the action's
 * outcome to the action logger. Each check reports failure by throwing TranFailException, which
 * stops the checks after it.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.log.LifeActionLoggerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <p>Description: LifeCommonRequestController</p>
 */
public class LifeCommonRequestController extends LifeRequestController {
	@Override
	protected void preActionWork(HttpServletRequest request, Context context) throws TranFailException {
		/*
		 * 用户权限检查
		 */
		LifeAccessCenter.checkUserPrivilege(request, super.getName(), context);
		
		/*
		 * 对交易是否重复提交进行检查
		 */
		LifeAccessCenter.checkSubmitTimestamp(request, context);
		
		/*
		 * 对sessionId是否与GENE生成的Session对应的sessionId是否匹配检查。
		 */
		LifeAccessCenter.checkHttpGENESID(request, context);
		
		/* 对客户端IP进行校验 */
		LifeAccessCenter.checkClientIP(request, context);
		
		/*
		 * 对数据的完整性进行检查。GET请求且inputView不为空时不检查
		 */
		if (!"GET".equalsIgnoreCase(request.getMethod())
				||(inputView == null)) {
			// Form validation is skipped only for a GET with an inputView. A POST, or a GET
			// without an inputView, is checked.
			LifeAccessCenter.checkFormValidation(super.getName(), request);
		}
		
		/*
		 * 检查是否合法交易
		 */
		LifeAccessCenter.verifFormData(super.getName(), request, context);
	}

	@Override
	protected void pstActionWork(HttpServletRequest request, Context context, Throwable e) throws TranFailException {
		// Passes the flow definition, the context and the action's throwable to the logger.
		LifeActionLoggerFactory.checkActionLogger(flowDef,context,e);
	}
}
