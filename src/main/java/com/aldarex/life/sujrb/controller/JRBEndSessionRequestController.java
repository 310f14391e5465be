/*
 * Ends the platform session when a request finishes. The request first runs through the parent
 * controller. The session found for it is then removed from sessionManager, its context unchained
 * and its attributes cleared. The model's separate context is terminated, and an expired
 * Authorization cookie is sent. Before the action, preContextWork puts bank id, data source,
 * channel, URI, appKey and client IP from the user's entity into the context.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;
import com.aldarex.life.platform.util.PlatformUtil;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRBEndSessionRequestController extends XMLViewRequestController {

	/**
	 * 当前请求是否检查Session
	 */
	private boolean checkSession = true;
	
	/**
	 * Cleanup and cookie clearing happen only when super.doRequest returns; an exception is
	 * rethrown before them and the session stays in place.
	 */
	@Override
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mv = null;
		long start = System.currentTimeMillis();

		try {
			mv = super.doRequest(request, response);
		} catch (Exception ex) {
			throw ex;
		}

		endRequest(mv, request, System.currentTimeMillis() - start);

		// 清除授权cookie
		Cookie cook = new Cookie("Authorization",null);  
		cook.setMaxAge(0);  
		cook.setPath("/");  
		response.addCookie(cook);

		return mv;
	}

	public void endRequest(ModelAndView mv, HttpServletRequest request,long time) {

		
		if (openMonitor)
			accessInfo.endAccess(time);

		// Looks up the session without creating one; when none is found, the session id request
		// parameter is used as a key into the session map.
		Session s = sessionManager.getSession(request, null, false);
		
		if(s==null)
		{
			// 按请求参数中的会话ID查询session
			String appKey = request
					.getParameter(GENEConstance.GENE_SESSION_ID_LABEL);
			if(appKey!=null)
			    s = (Session) sessionManager.getSessions()
					.get(appKey);
		
		}
		
		if(s==null)
		{
			return;
		}
		
		sessionManager.removeSession(s);

		Context ms = (Context) s.getAttribute(GENEConstance.ATTR_CONTEXT);
		if (ms != null) {
			ms.unChain();
		}
		Enumeration<String> names = (Enumeration<String>) s
				.getAttributeNames();

		while (names.hasMoreElements()) {
			String attrName = names.nextElement();
			s.removeAttribute(attrName);
		}
		if (mv == null) {
			return;
		}
		Map<String, Object> modelMap = mv.getModel();
		try {
			if (modelMap != null) {
				Context mc = (Context) modelMap
						.get(GENEConstance.ATTR_CONTEXT);

				// The model context is terminated only when it is a different object from the
				// session context, which was already unchained above; failures here are logged,
				// not thrown.
				if (mc != null && mc != ms) {
					mc.terminate();
				}
			}
		} catch (Exception ex) {
			Trace.logError("LifeSession", "Failed to end request of "
					+ this.toString(), ex);
		}

	}

	/**
	 * Uses the same user lookup as addBusinessInfo: the cache when cacheServiceFlag is "true",
	 * otherwise the session attribute named by appKey. A missing session or entity ends in
	 * TranFailException.
	 */
	protected void preContextWork(HttpServletRequest request, Context context,
			SimpleRequest simpleRequest) throws TranFailException {
		try  {

			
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
				mvcEntity =(MVCEntity)session.getAttribute(appKey);
			}
			String bankId = mvcEntity.getBankId();
			if (bankId == null) {
				bankId = PlatformUtil.getBankId(request);
			}

			String dataSourceName = LifePlatManager.getBankDBSource(bankId);
			String channel = mvcEntity.getChannel();
			/** ****************放置一笔交易的背景对象******************** */

			context.put(TEntity.bankIdFieldName, bankId);

			context.put(TEntity.dataSourceName, dataSourceName);

			context.put(TEntity.channelFieldname, channel);

			context.put(TEntity.uriFieldname, request.getRequestURI());

			context.put(TEntity.appKeyFieldname, appKey);

			context.put(TEntity.CLIENTIP, mvcEntity.getClientIp());

		} catch (Exception e) {
			e.printStackTrace();
			throw new TranFailException(e);
		}
	}

}
