/*
 * Manages sessions the same way as the memcached variant: it resolves ids from a request parameter
 * or a string and applies per-session timeouts. On removal, when the "cacheServiceFlag" setting is
 * "true", it also clears the session's entries from the named caches. Cache entries are cleared
 * first, then the base manager removes the session.
 */
package com.aldarex.life.base.session;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.GENESessionManager;
import com.aldarex.gene.session.Session;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * session缓存管理
 */
public class LifeSessionAndCacheManager extends GENESessionManager {
    HttpServletRequest resquest;
    HttpServletResponse response;
    /**
     * Session attribute with a Long millisecond timeout overriding the manager default.
     */
    public static final String SESSION_TIMEOUT = "sessionTimeout";

    @SuppressWarnings({ "unchecked"  })
    @Override
    public Session getSession(Object requestObj, Object responseObj, boolean createWhenNotCreate) {
        // The id starts as null, so an argument that is neither a String nor a request looks up
        // the null key.
        String sessionId = null;
        HttpServletRequest request = null;
        if (requestObj instanceof String) {
            sessionId = (String) requestObj;
        } else if (requestObj instanceof HttpServletRequest) {
            request = (HttpServletRequest) requestObj;
            sessionId = request.getParameter(TEntity.appKeyFieldname);
        }

        Session session = (Session) getSessions().get(sessionId);
        if (session == null) {
            if (request != null) {
                // Passes the resolved id to the base manager through this request attribute before
                // it creates or finds the session.
                request.setAttribute(GENEConstance.GENE_SESSION_ID_LABEL, sessionId);
            }
            return super.getSession(requestObj, responseObj, createWhenNotCreate);
        } else {
            return session;
        }
    }

    protected boolean checkTimeout(GENESession session) {
        Long userSetTimeout = (Long) session.getAttribute(SESSION_TIMEOUT);
        long timeout = userSetTimeout == null ? getSessionTimeOut() : userSetTimeout.longValue();
        // Compared in milliseconds; equal to the limit still counts as live.
        boolean isTimeout = System.currentTimeMillis() - session.getLastAccessTime() > timeout;
        return isTimeout;
    }

    public HashMap getAppendPostFieldMap(HttpServletRequest request) {
        HashMap resultMap = new HashMap();
        // Adds the session id under its label only when session tracing is on (nonzero).
        if (getSessionTraceType() != 0) {
            Session session = (Session) request.getAttribute(GENEConstance.ATTR_SESSION);
            resultMap.put(getSessionIdLabel(), session.getId());
        }
        return resultMap;
    }

    @Override
    public void removeSession(Session session) {
        if (session == null){
            return;
        }
        String sessionId = session.getId();
        // Cache cleanup runs only when this setting equals "true" exactly; any other value, or
        // none, skips straight to the base removal.
        String cacheServiceFlag=LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
        if("true".equals(cacheServiceFlag)){
            Cache sessionDatacache = null; 
            Cache bsnDataCache = null;
            // If either cache lookup throws, the trace is printed and the unresolved caches stay
            // null; the null checks below then skip their removals.
            try {
                sessionDatacache = LifeStandard.getCache("sessionData_cache");
                bsnDataCache = LifeStandard.getCache("bsnData_cache");
            } catch (TranFailException e) {
                e.printStackTrace();
            }
            // The entry under the session id is expected to be an MVCEntity, whose bank and logon
            // ids build the related keys.
            Object mvcEntity = sessionDatacache == null ? null : sessionDatacache.get(sessionId);
            if (mvcEntity != null) {
                String singleKey = (String)getSingleDataKey(mvcEntity);
                // The single-data key goes to the session data cache, while the customer-info key
                // goes to the business data cache.
                sessionDatacache.remove(singleKey);
                String cusInfoKey = (String) getCacheCustomerInfoKey(mvcEntity);
                if (bsnDataCache != null) {
                    bsnDataCache.remove(cusInfoKey);
                }
                // The session's own entry is removed only when an entity was found for it.
                sessionDatacache.remove(sessionId);
            }
        }
        super.removeSession(session);
    }
    
    //bankId+"_"+logonId
    public Object getSingleDataKey(Object obj){
        String key = null;
        if(obj != null){
            MVCEntity mvcEntity = (MVCEntity)obj;
            String bankId = mvcEntity.getBankId();
            String logonId = mvcEntity.getLogonId();
            String reqAppFlag = mvcEntity.getReqAppFlag();
            
            if(TEntity.REQ_APP_JRB.equals(reqAppFlag)){//金融版
                key = new StringBuilder().append(bankId).append("_").append(logonId).toString();
            }
        }
        return key;
    }

    /**
     * Same bankId_logonId key and flag rule as getSingleDataKey.
     */
    public Object getCacheCustomerInfoKey(Object obj) {
        String key = null;
        if(obj != null){
            MVCEntity mvcEntity = (MVCEntity)obj;
            String bankId = mvcEntity.getBankId();
            String logonId = mvcEntity.getLogonId();
            mvcEntity.getChannel();
            String reqAppFlag = mvcEntity.getReqAppFlag();
            
            if(TEntity.REQ_APP_JRB.equals(reqAppFlag)){//金融版
                key = new StringBuilder().append(bankId).append("_").append(logonId).toString();
            }
        }
        return key;
    }

}
