/*
 * Serves file downloads. The request's action runs a business flow that leaves a file path in its
 * context under downloadFile. The controller checks that the file exists, passes it to a validator
 * and streams it to the response as an attachment. The validator class comes from the
 * downloadValidatorClass setting and is built once per controller. Before the flow runs,
 * preContextWork fills the context with user and branch details from the session's MVCEntity, read
 * from the session cache or the session itself, when session checking applies.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.download.FileAccessValidator;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 文件下载控制器
 *
 */
public class FileDownLoadController extends XMLViewRequestController {

    /**
     * 文件下载访问验证器
     */
    private volatile FileAccessValidator validator = null;


    /**
     * Writes the file straight to the response and returns null. An exception is printed and
     * rethrown, so the caller writes the error reply.
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The action id set on the request selects the SimpleRequest configured for it.
		String actionId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		// An unknown actionId gives null here, and the next check then throws
		// NullPointerException, which the outer catch rethrows.
		SimpleRequest simpleRequest = (SimpleRequest) simpleRequests.get(actionId);
        // With monitoring on, every request is counted before any check, including requests that
        // then fail.
        if (openMonitor)
            accessInfo.newAccess();
        Session session = null;
        try {
            // The session is checked only when both this action and the controller require it;
            // otherwise session stays null for the steps below.
            if (simpleRequest.isCheckSession() && isCheckSession()) {
                // 验证session
                session = doSessionCheck(request, response);
                if (session == null) {
                    Trace.logError("LifeSession", "Session not exist or timeout");
                    throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
                }
            }
            // 前置处理
            preActionWork(request, session, simpleRequest);
            // 执行业务流程
            GENEFlowExecuteResult result = executeGENELogicBizFlow(request, response, session);
            // A failure inside the flow comes back in result.e rather than being thrown, so it is
            // logged and wrapped here.
            if (result.e != null) {
				Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);
                throw new GENEException(result.e);
            }

            Context context = result.context;
            try {
                // A null path makes new File throw NullPointerException, which is rethrown like
                // any other failure.
                String downloadFile = (String) context.get("downloadFile");
                File theFile = new File(downloadFile);
                // A missing file is rejected before the validator sees the path and the flow
                // context.
                if (!theFile.exists()) {
					Trace.logError(GENEConstance.GENE_MVC, "文件[" + downloadFile + "]不存在");
                    throw LifeConstants.EXCEPTION_FILE_NOT_FOUND;
                } else {
                    // 验证文件访问权限
                    getValidator().validate(downloadFile, context);
                }

                FileInputStream inToUser = null;
                ServletOutputStream outToUser = null;

                try {
                    inToUser = new FileInputStream(theFile);

                    // The attachment name is only the last path segment, and the length header is
                    // the file size at this moment.
                    response.setHeader("Content-disposition", "attachment; filename=\"" + theFile.getName() + "\"");
                    response.setHeader("Content-Length", String.valueOf(theFile.length()));
                    outToUser = response.getOutputStream();
                    // Flushing before the body commits the status and the headers set above.
                    outToUser.flush();
					int aRead;
                    // Copies one byte per read call until read returns -1 at end of file.
                    while ((aRead = inToUser.read()) != -1) {
                        outToUser.write(aRead);
                    }
                    outToUser.flush();
                } catch (IOException ex) {
					// An I/O error during the copy is logged only, so doRequest still returns null
					// after a partial body.
					Trace.logError(GENEConstance.GENE_MVC, "文件下载异常", ex);
                } finally {
                    try {
                        if (inToUser != null) {
                            inToUser.close();
                        }
                        if (outToUser != null) {
                            outToUser.close();
                        }
                    } catch (IOException e) {
						Trace.logWarning(GENEConstance.GENE_MVC, "文件对象关闭异常");
                    }
                }
            } finally {
                // The context is terminated whether the download succeeded or any step above
                // threw.
                context.terminate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

    /**
     * 获取验证器
     * 
     * @return
     * @throws GENEException
     */
    public FileAccessValidator getValidator() throws GENEException {
        // Double-checked locking on the volatile field builds the validator once per controller;
        // the inner check stops a thread that waited on the lock from building a second one.
        if (this.validator == null) {
            synchronized (this) {
                if (this.validator == null) {
                    try {

                        String validatorClass = LifeStandard.getSelfDefineSettingsValue("downloadValidatorClass");
                        // With no setting the default validator class is used; any class named
                        // here needs a public no-argument constructor for newInstance.
                        if (validatorClass == null) {
                            validatorClass = "com.aldarex.life.file.download.DefaultFileAccessValidator";
                        }
                        this.validator = (FileAccessValidator) Class.forName(validatorClass).newInstance();
                    } catch (Exception e) {
                        // On failure the field stays null, so the next call tries again.
                        Trace.logError("LifeFile", "instantiate download file validator failed.", e);
                        throw new GENEException("instantiate download file validator failed.", e);
                    }
                }
            }
        }
        return this.validator;
    }



    /**
     * 前置执行
     * 
     * @param request HttpServletRequest
     * @param context GENE Context
     * @param simpleRequest SimpleRequest
     * @throws TranFailException 交易异常
     */
    @Override
    protected void preContextWork(HttpServletRequest request, Context context,
            SimpleRequest simpleRequest) throws TranFailException {
        // Business details are added only when the action and the controller both check sessions,
        // matching the check made in doRequest.
        if (simpleRequest == null || !simpleRequest.isCheckSession() || !isCheckSession()) {
            return;
        }
        addBusinessInfo(request, context, simpleRequest);
    }

    /**
     * 补充内容到Context中
     * 
     * @param request HttpServletRequest
     * @param context GENE Context
     * @param simpleRequest SimpleRequest
     * @throws TranFailException 交易异常
     */
    private void addBusinessInfo(HttpServletRequest request, Context context, SimpleRequest simpleRequest)
            throws TranFailException {
        if (simpleRequest == null) {
            return;
        }
        // The application-key request parameter serves as the session id for the lookup and for
        // both the session id and application key context entries.
        String sessionId = request.getParameter(TEntity.appKeyFieldname);
        Session session = (Session) sessionManager.getSessions().get(sessionId);
        MVCEntity mvcEntity = null;
        // With cacheServiceFlag set to exactly "true", the MVCEntity is read from
        // sessionData_cache by session id; any other value reads it from the session attribute of
        // the same name.
        String cacheFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
        if ("true".equals(cacheFlag)) {// 缓存服务标识
            Cache sessionCache = null;
            try {
                sessionCache = LifeStandard.getCache("sessionData_cache");
            } catch (TranFailException e) {
                // A cache lookup failure is printed and rethrown wrapped, so no context values are
                // added.
                e.printStackTrace();
                throw new TranFailException(e);
            }
            mvcEntity = (MVCEntity) sessionCache.get(sessionId);
        } else {
            mvcEntity = (MVCEntity) session.getAttribute(sessionId);
        }

        // No stored MVCEntity for the id makes this line throw NullPointerException before any
        // context value is put.
        String bankCode = mvcEntity.getBankId();
        mvcEntity.getChannel();
        String responseFormat = request.getParameter(TEntity.responseFormat);
        String uri = request.getRequestURI();
        String method = request.getMethod();

        context.put(TEntity.sessionIdFieldName, sessionId);
        context.put(TEntity.bankIdFieldName, bankCode);
        context.put(TEntity.appKeyFieldname, sessionId);
        context.put(TEntity.uriFieldname, uri);
        context.put(TEntity.responseFormat, responseFormat);
        context.put(TEntity.requestMethod, method);
        // The login flag is always set to the not-signed value here, whatever the session holds.
        context.put(TEntity.IS_LOGIN, TEntity.isSign_NO);
        context.put(TEntity.language, mvcEntity.getLanguage());
        context.put(TEntity.LOGIN_ID, mvcEntity.getLogonId());
        context.put(TEntity.USER_NAME, mvcEntity.getUserName());
        context.put(TEntity.USER_BELONGS_BRANCH, mvcEntity.getUserBelongsBranch());
        context.put(TEntity.USER_BRANCH_ID, mvcEntity.getUserBranchId());
        context.put(TEntity.BRANCHNAME, mvcEntity.getBranchName());
        context.put(TEntity.REGIONS_IDS, mvcEntity.getRegionIds());
        context.put(TEntity.USER_PHONE, mvcEntity.getUserPhone());
        context.put(TEntity.ROLE_ID, mvcEntity.getRoleId());
        context.put(TEntity.ROLE_TYPE, mvcEntity.getRoleType());
        context.put(TEntity.USER_ID, mvcEntity.getUserId());
        context.put(TEntity.COR_ORECODE, mvcEntity.getSession_orgCode());
        context.put(TEntity.CLASSNO, mvcEntity.getClassNo());
    }


}
