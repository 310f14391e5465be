/*
 * Prepares the request context from bank and channel only. preContextWork refuses a request whose
 * bank id or channel parameter is missing or empty, then stores both in the context along with the
 * data source mapped to the bank. No login, customer, app key or cache check is made, and the post
 * hooks change no state.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.PlatXMLViewRequestController;
import com.aldarex.life.mvc.SimpleRequest;

import javax.servlet.http.HttpServletRequest;

public class PerPlatSpecialRequestController extends PlatXMLViewRequestController {

    @Override
    protected void preActionWork(HttpServletRequest req, SimpleRequest request) throws TranFailException {
    }

    @Override
    protected void pstActionWork(HttpServletRequest req, Context ctx, Throwable throwable, SimpleRequest request)throws TranFailException {
    }

    @Override
    protected void preContextWork(HttpServletRequest req, Context ctx, SimpleRequest request) throws TranFailException {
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
    }

    @Override
    protected void pstContextWork(HttpServletRequest req, Context ctx, SimpleRequest request) throws TranFailException, ObjectNotFoundException, InvalidArgumentException {
        String bankId = req.getParameter(TEntity.bankIdFieldName);
        String channel = req.getParameter(TEntity.channelFieldname);
    }

    /**
     * 加入业务逻辑标示
     */
    private void addBusinessInfo(HttpServletRequest req, Context ctx, SimpleRequest request) {
        // Only the timezone parameter is copied into the context; any exception is logged under
        // LifeAction and not rethrown.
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
