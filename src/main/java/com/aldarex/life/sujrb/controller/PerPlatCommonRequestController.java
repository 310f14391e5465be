/*
 * Guards and maintains the per-request context for platform requests. preContextWork refuses a
 * request that lacks bank id or channel parameters, then stores both in the context along with the
 * data source mapped to the bank. Depending on the IS_LOGIN parameter, it then requires either a
 * customer id with a non-empty cache entry or an app key. pstContextWork does the writing: on a
 * login request (IS_LOGIN equal to isSign_OK) it saves the configured context fields to the cache,
 * and otherwise it refreshes an existing entry. Both hooks build the cache key as
 * bank_channel_customer, so the entry written at login is the one later requests check; for
 * example, bank B1, channel C2 and customer 77 give B1_C2_77.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.log.LifeActionLoggerFactory;
import com.aldarex.life.mvc.PlatXMLViewRequestController;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.sujrb.base.PBStandard;
import com.aldarex.life.sujrb.memcached.PBMemCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PerPlatCommonRequestController extends PlatXMLViewRequestController {

    @Override
    protected void preActionWork(HttpServletRequest req, SimpleRequest request) throws TranFailException {
    }

    @Override
    protected void pstActionWork(HttpServletRequest req, Context ctx, Throwable throwable, SimpleRequest request) throws TranFailException {
        // Hands the finished context and any thrown error to the action logger factory; this hook
        // does no other post-action work.
        LifeActionLoggerFactory.checkActionLogger(ctx, throwable);
    }

    @Override
    protected void preContextWork(HttpServletRequest req, Context ctx, SimpleRequest request) throws TranFailException {
        String isLogin = req.getParameter(TEntity.IS_LOGIN);
        //关键参数
        String bankIdFieldname = req.getParameter(TEntity.bankIdFieldName);
        String channelFieldname = req.getParameter(TEntity.channelFieldname);
        //判断bankId,channel
        if (bankIdFieldname == null || "".equals(bankIdFieldname)) {
            throw TEntity.BIZ_EXCEPTION_TRAN;
        }
        if (channelFieldname == null || "".equals(channelFieldname)) {
            throw TEntity.BIZ_EXCEPTION_TRAN;
        }
        //主要机构放入context
        ctx.put(TEntity.bankIdFieldName, bankIdFieldname);
        ctx.put(TEntity.channelFieldname, channelFieldname);
        //db source数据源
        String dataSource = (String) LifePlatManager.BANK_DBSOURCE_MAP.get(bankIdFieldname);
        ctx.put(TEntity.dataSourceName, dataSource);
        // Only an IS_LOGIN that is present and differs from isSign_OK takes the cache branch; an
        // absent value or the login value itself falls to the app key branch, so a login request
        // is validated by app key.
        if (isLogin != null && !isLogin.equals(TEntity.isSign_OK)) {
            PBMemCacheManager cacheManager = new PBMemCacheManager();
            // The connection is checked before any cache read so that an unreachable cache raises
            // BIZ_EXCEPTION_MEMCACHED, which is distinct from the BIZ_EXCEPTION_TRAN raised for a
            // missing entry.
            boolean isconn = cacheManager.isConnServer();
            if (isconn == false) {
                Trace.log(this.getClass().getName(), "memcached不能连通服务端");
                throw TEntity.BIZ_EXCEPTION_MEMCACHED;
            }
            String customerFieldname = req.getParameter(TEntity.customerIdFieldname);
            if (customerFieldname == null || "".equals(customerFieldname)) {
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
            ctx.put(TEntity.customerIdFieldname, customerFieldname);
            String loginkey = bankIdFieldname + "_" + channelFieldname + "_" + customerFieldname;
            // A null or empty map under the key means no saved login exists for this bank, channel
            // and customer, and the request is refused.
            Map<String, Object> customerinfo = cacheManager.get(loginkey);
            if (customerinfo == null || customerinfo.size() == 0) {
                Trace.log(this.getClass().getName(), "memcacahed is null ::" + loginkey);
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
        } else {
            String appKey = req.getParameter(TEntity.appKeyFieldname);
            if (appKey == null || "".equals(appKey)) {
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
            ctx.put(TEntity.appKeyFieldname, appKey);
        }
        String businessRequestId = request.getBizId() + "|" + request.getOpId();
        // For bizId A and opId B, with bank B1 and channel C2, trxSeqNo becomes B1#C2#A|B.
        String trxSeqNo = bankIdFieldname + "#" + channelFieldname + "#" + businessRequestId;
    }

    @Override
    protected void pstContextWork(HttpServletRequest req, Context ctx, SimpleRequest request) throws TranFailException, ObjectNotFoundException, InvalidArgumentException {
        String isLogin = req.getParameter(TEntity.IS_LOGIN);
        // preContextWork stores customerId in the context only on its cache branch, while bank id
        // and channel are re-read here from the request rather than from the context.
        String customerId = (String) ctx.getDataValue(TEntity.customerIdFieldname);
        String bankId = req.getParameter(TEntity.bankIdFieldName);
        String channel = req.getParameter(TEntity.channelFieldname);
        PBMemCacheManager cacheManager = new PBMemCacheManager();
        if (isLogin != null && isLogin.equals(TEntity.isSign_OK)) {
            boolean isconn = cacheManager.isConnServer();
            if (isconn == false) {
                Trace.log(this.getClass().getName(), "memcached不能连通服务端");
                throw TEntity.BIZ_EXCEPTION_MEMCACHED;
            }
            //判断客户号不能为空
            if (customerId == null || "".equals(customerId)) {
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
            //判断bankId,channel
            if (bankId == null || "".equals(bankId)) {
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
            if (channel == null || "".equals(channel)) {
                throw TEntity.BIZ_EXCEPTION_TRAN;
            }
            //设置context缓存
            ctx.put(TEntity.customerIdFieldname, customerId);
            ctx.put(TEntity.bankIdFieldName, bankId);
            ctx.put(TEntity.channelFieldname, channel);
            String loginkey = bankId + "_" + channel + "_" + customerId;
            Map<String, Object> customerinfo = new HashMap<String, Object>();
            // The cast requires getCacheConList to return an ArrayList; any other List type fails
            // with ClassCastException.
            List<String> targetList = PBStandard.getCacheConList();
            //同步context到memcached
            customerinfo = cacheManager.synchrMemcachedFromContext(ctx, customerinfo, (ArrayList<String>) targetList);
            cacheManager.saveOrupdate(loginkey, customerinfo);
        } else {
            //获取memcached交易的userId，此userId就是customerId
            if (customerId == null || "".equals(customerId)) {
                // Without a customer id there is no key to refresh, so the method returns without
                // error.
                return;
            }
            String loginkey = bankId + "_" + channel + "_" + customerId;
            Map<String, Object> customerinfo = cacheManager.get(loginkey);
            // A missing entry ends quietly here, while an empty map is still synced and saved;
            // preContextWork, by contrast, refuses both.
            if (customerinfo == null) {
                return;
            }
            List<String> targetList = PBStandard.getCacheConList();
            customerinfo = cacheManager.synchrMemcachedFromContext(ctx, customerinfo, (ArrayList<String>) targetList);
            cacheManager.saveOrupdate(loginkey, customerinfo);
        }
    }

    /**
     * 加入业务逻辑标示
     */
    private void addBusinessInfo(HttpServletRequest req, Context ctx, SimpleRequest request) {
        // Only the timezone parameter reaches the context, under the key timezone; any exception
        // is logged under LifeAction and swallowed, so the caller never sees a failure.
        try {
            String trxCode = req.getParameter("trxCode");
            Object srcChannel = req.getAttribute("srcChannel");
            String opid = request.getId();
            //回写请求中的时区值
            ctx.put("timezone", req.getParameter("timezone"));
        } catch (Exception e) {
            Trace.logError("LifeAction", e.getMessage());
        }
    }
}
