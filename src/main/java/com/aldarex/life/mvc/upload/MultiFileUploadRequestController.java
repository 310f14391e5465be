/*
 * Handles multipart uploads for actions registered as UploadRequest entries: the body is parsed
 * with commons-fileupload, checked, and each file is written under a day folder. The result is a
 * wrapped request carrying the form values and file descriptors, which is then run through a GENE
 * flow. doRequest fixes the order: resolverMultipart (parse, checkFile, write files), then the
 * optional session check, then executeGENELogic, which builds the flow context from the request
 * and commits or rolls back. Failures are turned into an error code and message in the model
 * rather than thrown, and the registry mvcMap, filled by addUploadRequest, is looked up by the
 * request's action id at each step.
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.multipart.GENEMultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.UploadStatusListener;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.exception.UploadFileFailedException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.util.RadomUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

public class MultiFileUploadRequestController extends UploadController {
    /**
     * Model keys under which doRequest's failure paths store the error code and, on all but the
     * session failure, the message.
     */
    private static final String ERROR_CODE_FIELD = "errorCodeField";// 错误代码字段名称.
    private static final String ERROR_MSG_FIELD = "errorMsgField";// 错误信息字段名称.
    private static final String DEFAULT_ERROR_CODE = "EBLN0000";// 默认的错误代码.

    /**
     * Fallback limit in bytes, 10 * 1024 * 1024 = 10485760, used by getMaxFileSize only when the
     * UploadRequest gives a non-positive limit; setMaxFileSize replaces it and throws
     * NumberFormatException on a non-numeric string.
     */
    private long maxFileSize = 10 * 1024 * 1024;// 允许上传文件的最大长度 10M
    /**
     * Threshold passed to DiskFileItemFactory: parts up to 10240 bytes stay in memory, larger ones
     * spill to the directory from getTempUploadDir.
     */
    private int bufferSize = 10240;// 10K
    private String tempFileFolder = null;
    private String uploadFileFolder = null;
    /**
     * Chooses the root in getUploadDirectory: true writes under the temp root with an extra
     * server-time day folder, false under the permanent file root.
     */
    private boolean tmpFile = true;
    /**
     * UploadRequest configs keyed by their id; doRequest, resolverMultipart, executeGENELogic and
     * isInCharge all read it with the request's action-id attribute, so an id missing here means
     * the action is refused.
     */
    private Map mvcMap = new HashMap();

    /** session校验值 */
    private static final String PARAM_CHECK_CODE_NAME = "checkCode";

    private static final String PARAM_SESSION_OBJECT_NAME = "verifyObj";

    /**
     * HTTP session attribute holding the timestamp that canPassTimeOut reads and then removes.
     */
    private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";

    /**
     * Parameter name under which resolverMultipart publishes the yyyyMMdd day folder that the
     * files are written into.
     */
    private static final String dynamicFolderName = "remoteFilePath";


    /**
     * Window for canPassTimeOut: a stored time less than 120000 ms old passes.
     */
    long verifyObjTimeOut = 2 * 60 * 1000;// 2分钟 毫秒

    /**
     * Runs one upload end to end and always answers with an UploadView model. Each stage that
     * fails returns early with error fields, except a flow failure, which keeps the context and
     * output in the model beside the error. Files are written during resolverMultipart, before the
     * session check, which is why a failed session check deletes them.
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (openMonitor) {
            accessInfo.newAccess();
        }
        Map model = new HashMap();
        UploadView view = new UploadView();

        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        String sessionId = request.getParameter(TEntity.appKeyFieldname);

        GENEMultipartHttpServletRequest multipartRequest = null;

        try {
            // Non-multipart requests are refused before any parsing, reusing the no-permission
            // message.
            if (!isMultipart(request)) {
                Trace.logError("LifeFile", mvcName + "没有文件上传权限");
                model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE);
                model.put(ERROR_MSG_FIELD, mvcName + "没有文件上传权限");
                return new ModelAndView(model, view);
            } else {
                // Parses the body and writes files now; an action id not in mvcMap surfaces here
                // as a TranFailException and lands in the catch below.
                multipartRequest = resolverMultipart(request, null);
            }
        } catch (Exception e) {
            Trace.logError("LifeFile", e.getMessage());
            String errorCode = DEFAULT_ERROR_CODE;
            String errorMsg = "";
            // Translation used by every catch in this method: a GENEException supplies its own
            // code and show message, an empty message is looked up in LifeStandard by code and
            // otherwise becomes "", and any other exception gets EBLN0000 with its raw message.
            if (e instanceof GENEException) {
                errorCode = ((GENEException) e).getErrorCode();
                errorMsg = ((GENEException) e).getShowMessage();
                if (errorMsg == null || "".equals(errorMsg)) {
                    LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
                    if (errorInfo != null) {
                        errorMsg = errorInfo.getShowMsg();
                    } else {
                        errorMsg = "";
                    }
                }
            } else {
                errorCode = DEFAULT_ERROR_CODE;
                errorMsg = e.getMessage();
            }
            model.put(ERROR_CODE_FIELD, errorCode);
            model.put(ERROR_MSG_FIELD, errorMsg);
            return new ModelAndView(model, view);
        }
        // resolverMultipart has already thrown for an id not in mvcMap, so this lookup finds the
        // same entry it used.
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
        Context sessionContext = null;
        /**
         * 文件上传的session校验，首先appkey是否存在
         */
        if (mvc.isCheckSession()) {
            Session session;
            try {
                // A thrown exception and a null session are treated alike as missing or expired:
                // the uploaded files are removed and only the code EBLN1000 is set, with no
                // message.
                session = doSessionCheck(multipartRequest, response);
            } catch (Exception e) {
                Trace.logError("LifeSession", "Session not exist or timeout");
                deleteUploadedFiles(multipartRequest, mvc);
                model.put(ERROR_CODE_FIELD, "EBLN1000");
                return new ModelAndView(model, view);
            }
            if (session == null) {
                Trace.logError("LifeSession", "Session not exist or timeout");
                deleteUploadedFiles(multipartRequest, mvc);
                model.put(ERROR_CODE_FIELD, "EBLN1000");
                return new ModelAndView(model, view);
            }
            // The session's GENE context becomes the parent of the flow context; the session is
            // also stored on the wrapped request for the later steps.
            sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
            multipartRequest.setAttribute(GENEConstance.GENE_SESSION, session);
        }
        // ------session检查------结束
        if (sessionContext != null) {
            try {
                preActionWork(multipartRequest, sessionContext, mvc);
            } catch (Exception e) {
                Trace.logError("LifeFile", e.getMessage());
                String errorCode = DEFAULT_ERROR_CODE;
                String errorMsg = "";
                if (e instanceof GENEException) {
                    errorCode = ((GENEException) e).getErrorCode();
                    errorMsg = ((GENEException) e).getShowMessage();
                    if (errorMsg == null || "".equals(errorMsg)) {
                        LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
                        if (errorInfo != null) {
                            errorMsg = errorInfo.getShowMsg();
                        } else {
                            errorMsg = "";
                        }
                    }
                } else {
                    errorCode = DEFAULT_ERROR_CODE;
                    errorMsg = e.getMessage();
                }
                model.put(ERROR_CODE_FIELD, errorCode);
                model.put(ERROR_MSG_FIELD, errorMsg);
                return new ModelAndView(model, view);
            }
        }

        try {
            /** 有session的处理，增加业务信息 */
            GENEFlowExecuteResult result = executeGENELogic(sessionContext, multipartRequest, response); // 执行规则
            Context context = result.context;
            // result.flow is null when the flow lookup itself failed, and the output is then null
            // too.
            KeyedCollection output = result.flow == null ? null : (KeyedCollection) result.flow.getOutput(mvc.getOpId());

            model.put(GENEConstance.ATTR_CONTEXT, context);
            model.put(GENEConstance.ATTR_FLOW_OUTPUT, output);
            // On a flow error the context and output already placed stay in the model, the error
            // fields are added beside them, and the method falls through to the normal return.
            if (result.e != null) {
                Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);
                String errorCode = DEFAULT_ERROR_CODE;
                String errorMsg = "";
                if (result.e instanceof GENEException) {
                    errorCode = ((GENEException) result.e).getErrorCode();
                    errorMsg = ((GENEException) result.e).getShowMessage();
                    if (errorMsg == null || "".equals(errorMsg)) {
                        LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
                        if (errorInfo != null) {
                            errorMsg = errorInfo.getShowMsg();
                        } else {
                            errorMsg = "";
                        }
                    }
                } else {
                    errorCode = DEFAULT_ERROR_CODE;
                    errorMsg = result.e.getMessage();
                }
                model.put(ERROR_CODE_FIELD, errorCode);
                model.put(ERROR_MSG_FIELD, errorMsg);
            }

        } catch (Exception ex) {
            Trace.logError("LifeFile", ex.getMessage());
            String errorCode = DEFAULT_ERROR_CODE;
            String errorMsg = "";
            if (ex instanceof GENEException) {
                errorCode = ((GENEException) ex).getErrorCode();
                errorMsg = ((GENEException) ex).getShowMessage();
                if (errorMsg == null || "".equals(errorMsg)) {
                    LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
                    if (errorInfo != null) {
                        errorMsg = errorInfo.getShowMsg();
                    } else {
                        errorMsg = "";
                    }
                }
            } else {
                errorCode = DEFAULT_ERROR_CODE;
                errorMsg = ex.getMessage();
            }
            model.put(ERROR_CODE_FIELD, errorCode);
            model.put(ERROR_MSG_FIELD, errorMsg);
            return new ModelAndView(model, view);
        }
        return new ModelAndView(model, view);
    }

    /**
     * Outside production mode (productMode not "true") it passes; otherwise it needs a timestamp
     * stored in the HTTP session and passes when fewer than verifyObjTimeOut ms have elapsed, e.g.
     * stored 90000 ms ago gives true, 130000 ms ago gives false. The timestamp is removed after
     * the check, so a second call returns false.
     */
    private boolean canPassTimeOut(HttpServletRequest request, String code) {
        String productMode = LifeStandard.getBankSettingsValue("productMode");
        if (!"true".equals(productMode)) {
            return true;
        }
        HttpSession cSession = request.getSession();
        Long session_verifyObjTime = (Long) cSession.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
        long currentTime = System.currentTimeMillis();
        if (session_verifyObjTime == null) {
            return false;
        }
        boolean isTimeout = (currentTime - session_verifyObjTime < verifyObjTimeOut);
        cSession.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
        return isTimeout;
    }

    /**
     * In production mode, compares the submitted code with the one stored under verifyObj in the
     * HTTP session, ignoring case. The stored code is removed before the comparison, so it can be
     * matched only once and a retry needs a new one. Outside production mode every code passes.
     */
    private boolean canPass(HttpServletRequest request, String code) {
        String productMode = LifeStandard.getBankSettingsValue("productMode");
        if (!"true".equals(productMode)) {
            return true;
        }
        // 验证码校验
        String verifyCode = code;
        System.out.println("===============" + verifyCode);
        String formId = request.getParameter("formId");
        HttpSession cSession = request.getSession();
        String verifyStr = (String) cSession.getAttribute(PARAM_SESSION_OBJECT_NAME);
        String verifySesionId = (String) cSession.getAttribute("session_formid");
        cSession.removeAttribute(PARAM_SESSION_OBJECT_NAME);
        if ((verifyStr == null) || (verifyCode == null) || (!verifyCode.equalsIgnoreCase(verifyStr))) {
            return false;
        }
        return true;
    }

    /**
     * 执行规则，返回引擎执行结果
     */
    @Override
    protected GENEFlowExecuteResult executeGENELogic(Context sessionContext,
        GENEMultipartHttpServletRequest request, HttpServletResponse response) {
        // Runs the flow named by the UploadRequest's bizId with operation opId and never throws:
        // success stores the flow's return value, failure stores the exception in result.e after a
        // rollback. The order is fixed: clone the flow's context, chain it to the session context,
        // load request-scope data and request parameters, add the request object, add session user
        // data, then execute and commit.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
        GENEFlowExecuteResult result = new GENEFlowExecuteResult();
        GENETransactionManager transactionManager = null;
        String flowId = mvc.getBizId();
        GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "begin to execute flow " + flowId + " ...");
        String opId = mvc.getOpId();
        try {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + flowId + "  from factory...");
            GENEFlow flow = geneFactory.getGENEFlow(flowId);
            result.flow = flow;
            Context context = (Context) flow.getContext().clone();
            result.context = context;
            // Chains only when the clone has no parent yet; a null session context just logs a
            // warning and the flow runs unchained.
            if ((sessionContext != null) && (context.getParentContextName() == null)) {
                context.chainedTo(sessionContext);
            } else {
                GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0,
                    "The sessionContext is null , maybe a unvalid session request ...");
            }
            // May be null, in which case neither commit nor rollback happens.
            transactionManager = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);
            GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");
            // 执行requscope配置节点数据初始化
            doUpdateModel(request, context, flow, opId);

            // 获取request中数据到context
            doPreprocessModelData(request, context, flow, opId);

            // 把file数据添加到context中
            addDataField(context, GENEConstance.SERVLET_REQUEST, request);

            // 前置任务处理
            preContextWork(request, sessionContext, context, mvc);

            // 执行业务处理
            String retValue = flow.execute(context, opId);
            // Commit happens only after flow.execute returns; an exception from execute or from
            // commit goes to the rollback below.
            if (transactionManager != null) {
                transactionManager.commit();
            }
            result.result = retValue;
        } catch (Exception e) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, 
                "Failed to execute flow ".concat(String.valueOf(flowId)), e);
            result.e = e;
            if (transactionManager != null)
                transactionManager.rollback();
        }
        return result;
    }

    @Override
    public void addUploadRequest(UploadRequest mvc) {
        // Registers by id, so a second request with the same id replaces the first.
        mvcMap.put(mvc.getId(), mvc);
    }

    @Override
    public boolean isMultipart(HttpServletRequest request) {
        // Delegates to commons-fileupload, which looks for a POST with a multipart content type.
        return ServletFileUpload.isMultipartContent(request);
    }

    @Override
    public GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request,
        UploadStatusListener listener) throws GENEException {
        // Parses the body, validates it, writes every file with a non-empty name into the day
        // folder and returns a request wrapper whose parameters are String arrays and whose file
        // map holds GENEMultipartFile objects keyed by field name. Any failure throws a GENE-level
        // exception instead of returning.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        UploadRequest mvc;
        if ((mvc = (UploadRequest) mvcMap.get(mvcName)) == null) {
            Trace.logError("LifeFile", mvcName + "没有文件上传权限");
            throw new TranFailException("EBLN0000", mvcName + "没有文件上传权限");
        }

        DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize, new File(getTempUploadDir()));
        ServletFileUpload upload = new ServletFileUpload(factory);
        // setSizeMax caps the whole request body; the error message divides the limit by 1024
        // twice with integer division, so a 5767168-byte limit (5.5M) reads as 5M.
        upload.setSizeMax(getMaxFileSize(mvc));

        List items = null;
        try {
            items = upload.parseRequest(request);
        } catch (FileUploadBase.SizeLimitExceededException ex) {
            Trace.logError("LifeFile",
                "文件上传大小超过" + ((getMaxFileSize(mvc) / 1024) / 1024) + "M", ex);
            throw new UploadFileFailedException("文件上传大小超过" + ((getMaxFileSize(mvc) / 1024) / 1024) + "M");
        } catch (FileUploadException ex) {
            Trace.logError("LifeFile", "文件上传请求处理失败", ex);
            throw new TranFailException("EBLN0000", "文件上传请求处理失败", ex);
        }

        Map parameters = new HashMap();
        Map fileMap = new HashMap();

        String filePathTemp = "";

        // 未通过check的话直接由异常抛出
        try {
            // Runs before any file reaches the upload directory, so an oversized file or a wrong
            // verification code leaves none of this request's files there.
            checkFile(items, request);
        } catch (IOException e) {
        }

        String fileFolder = "";
        // This day folder uses the JVM's local clock, while getUploadDirectory's day folder comes
        // from LifeStandard server time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        fileFolder += sdf.format(new Date());
        String fileFloderTemp = fileFolder;

        System.out.println("=========================fileFolder:" + fileFolder);
        addParameter(dynamicFolderName, fileFolder, parameters);

        String multiFileName = "";
        String multiModifyFileName = "";
        // Items are handled in body order; a file field and a form field with the same name both
        // add to parameters.
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            FileItem item = (FileItem) iterator.next();
            String fieldName = item.getFieldName();
            if (!item.isFormField()) {
                String originalFileName = item.getName();
                
                // 兼容IE
                if (StringUtils.isNotEmpty(originalFileName) && originalFileName.indexOf("\\") >= 0) {
                    // Only the part after the last backslash is kept, e.g. "C:\docs\a.png" becomes
                    // "a.png".
                    originalFileName = StringUtils.substringAfterLast(originalFileName, "\\");
                }
                // 去掉路径部分，防止写出上传目录
                if (StringUtils.isNotEmpty(originalFileName) && originalFileName.indexOf("/") >= 0) {
                    // The same trim for forward slashes, so "dir/sub/a.png" keeps only "a.png".
                    originalFileName = StringUtils.substringAfterLast(originalFileName, "/");
                }
                
                // A file input left empty arrives with an empty name and is skipped without
                // writing anything.
                if (originalFileName.length() <= 0) {
                    continue;
                }
                // Called before anything is written for this item.
                mvc.validateType(item);
                // getUploadDirectory ends with a separator and creates the directory if missing,
                // so the day folder can be appended directly.
                String filePath = getUploadDirectory();
                filePathTemp = filePath;
                String fileName = getFileName(originalFileName);
                String filePath_path = filePath + fileFolder;
                String filePathName = filePath + fileFolder + LifeFile.DIR_SEPARATOR + originalFileName;
                File path = new File(filePath_path);
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(filePathName);
                try {
                    int n = 0;
                    // 文件已存在时在文件名中加随机后缀，最多尝试99次
                    while (n < 99) {
                        if (!file.exists()) {
                            break;
                        }
                        String preString = "_" + RadomUtil.generateString(5);
                        String originalFileTemp = originalFileName.lastIndexOf(".") >= 0
                            ? originalFileName.substring(0, originalFileName.lastIndexOf("."))
                            : originalFileName;
                        String newExtensionTemp = originalFileName.substring(originalFileName
                            .lastIndexOf(".") + 1);

                        if (originalFileTemp != originalFileName && newExtensionTemp != originalFileName) {
                            originalFileName = originalFileTemp + preString + "." + newExtensionTemp;
                        } else {
                            originalFileName = preString + originalFileName;
                        }
                        filePathName = filePath + fileFolder + LifeFile.DIR_SEPARATOR + originalFileName;
                        file = new File(filePathName);
                        n++;
                    }
                    // fileSize below is the uploaded size, taken before any compression.
                    item.write(file);
                    long fileSize = item.getSize();
                    String newExtension = originalFileName.substring(originalFileName.lastIndexOf(".") + 1);
                    if (newExtension.equalsIgnoreCase("jpg") || newExtension.equalsIgnoreCase("jpeg")
                        || newExtension.equalsIgnoreCase("png")) {
                        int stute = 0;
                        // 当进入接口的文件大小大于2M时，压缩 2 * 1024 * 1024
                        if (fileSize > 2097152) {
                            float rate = 2097152 / (float) fileSize;
                            stute = ReduceImg
                                .reduceImg(filePathName, filePathName, 500, 500, rate);
                        }
                        if (stute < 0) {
                            if (stute == -1) {
                                throw new Exception("不支持此格式的压缩,请压缩至2M以下再上传");
                            } else if (stute == -2) {
                                throw new Exception("压缩失败");
                            } else {
                                throw new Exception("压缩失败");
                            }
                        }

                    }
                    Trace.logDebug("LifeFile", "文件[" + filePathName + "]上传成功");
                } catch (Exception ex) {
                    // A failure removes the written file and tries to remove the day folder;
                    // File.delete leaves a folder that still holds other files in place. The error
                    // is rethrown as TranFailException with EBLN0000.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (path.exists()) {
                        path.delete();
                    }
                    Trace.logError("LifeFile", "文件[" + filePathName + "]上传失败,"
                        + ex.getMessage(), ex);
                    throw new TranFailException("EBLN0000", "文件[" + originalFileName + "]上传失败,"
                        + ex.getMessage(), ex);
                }
                // isAbsoluteFile picks the stored path: the full path on disk, or day folder,
                // separator and name. A second file in the same field replaces the first in
                // fileMap, though both names go into parameters.
                if (mvc.isAbsoluteFile()) {
                    fileMap.put(fieldName, new GENEMultipartFile(fieldName, filePathName, originalFileName));

                } else {
                    fileMap.put(fieldName, new GENEMultipartFile(fieldName, fileFolder + LifeFile.DIR_SEPARATOR + originalFileName, originalFileName));
                }
                addParameter(fieldName, originalFileName, parameters);

                // Collects the final, possibly renamed, names in upload order, comma-joined, for
                // the merge below.
                multiFileName = multiFileName + (multiFileName == "" ? "" : ",") + originalFileName;
                System.out.println("=========================multiFileName:" + multiFileName);

            }
            if (item.isFormField()) {
                try {
                    // Form values are decoded as UTF-8; "TempPathList.path" is held back rather
                    // than added, because it is rewritten below.
                    String formValue = item.getString("UTF-8");
                    if (fieldName.equals("TempPathList.path")) {
                        multiModifyFileName = formValue;
                    } else {
                        addParameter(fieldName, formValue, parameters);
                    }

                } catch (UnsupportedEncodingException e) {
                    Trace.logWarning("LifeFile", "不支持的编码", e);
                }
            }
        }

        // 用本次上传的文件名替换原文件名序列的末尾部分，再进行文件名的拼接
        if (!multiFileName.equals("")) {
            // Runs only when at least one file was written. With TempPathList.path "a,b,c" and
            // uploads "x,y", the result is "a,x,y". When there are more uploads than entries, the
            // earliest uploads are dropped; with no such field the split gives one empty entry, so
            // only the last uploaded name remains.
            String[] mmfArr = multiModifyFileName.split(",");
            String[] mfnArr = multiFileName.split(",");
            String[] newArr = new String[mmfArr.length];
            if (mmfArr.length > 0) {
                for (int i = 0; i < mmfArr.length; i++) {
                    if (i + mfnArr.length >= mmfArr.length) {
                        newArr[i] = mfnArr[i + mfnArr.length - mmfArr.length];
                    } else {
                        newArr[i] = mmfArr[i];
                    }
                }
            }
            multiFileName = "";
            for (int i = 0; i < newArr.length; i++) {
                multiFileName = multiFileName
                    + (multiFileName.equals("") ? newArr[i] : "," + newArr[i]);
            }
            addParameter("TempPathList.path", multiFileName, parameters);
        }

        // filePathTemp stays empty when no file was written, and filePath is then only the day
        // folder.
        fileMap.put("fileFolder", fileFloderTemp);
        fileMap.put("filePath", filePathTemp + fileFloderTemp);

        return new GENEMultipartHttpServletRequest(request,
            parameters, fileMap);
    }

    /**
     * 文件上传校验 true:通过
     */
    public boolean checkFile(List items, HttpServletRequest request) throws IOException,
        TranFailException {
        // Throws TranFailException for any file that is not jpg, jpeg or png and exceeds 5 * 1024
        // * 1024 = 5242880 bytes, and for a checkCode form field that fails canPass in production
        // mode; otherwise returns true. Images of any size pass here and are left to the
        // compression step in resolverMultipart.
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            FileItem item = (FileItem) iterator.next();
            String fieldName = item.getFieldName();
            if (!item.isFormField()) {
                String originalFileName = item.getName();
                if (originalFileName.length() > 0) {

                    long fileSize = item.getSize();

                    // The extension is the text after the last dot; a name without a dot yields
                    // the whole name and so counts as a non-image.
                    String newExtension = originalFileName.substring(originalFileName.lastIndexOf(".") + 1);
                    if (!newExtension.equalsIgnoreCase("jpg") && !newExtension.equalsIgnoreCase("jpeg")
                        && !newExtension.equalsIgnoreCase("png") && fileSize > 5 * 1024 * 1024) {
                        throw new TranFailException("fileError", originalFileName + " 过大，最大只能支持5M");
                    }
                }
            }
            if (item.isFormField() && fieldName.equals(PARAM_CHECK_CODE_NAME)) {
                String formValue = item.getString("UTF-8");
                // productMode为"true"时校验验证码
                String productMode = LifeStandard.getBankSettingsValue("productMode");
                if ("true".equals(productMode)) {
                    boolean pass = canPass(request, formValue);
                    if (!pass) {
                        throw new TranFailException("EBLN5006", "验证码输入有误，请重新输入验证码");
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void cleanup(MultipartHttpServletRequest request) {
    }

    /**
     * A positive per-action limit wins; zero or a negative value falls back to maxFileSize, e.g. 0
     * gives 10485760.
     */
    private long getMaxFileSize(UploadRequest mvc) {
        long mvcMaxSize = mvc.getMaxFileSize();
        if (mvcMaxSize > 0) {
            return mvcMaxSize;
        } else {
            return maxFileSize;
        }
    }

    /**
     * 检查文件目录是否可用，不可用时创建
     */
    private void checkFolder(String path) {
        // Logs an error when the path is not a directory and creates it with
        // LifeFile.makeMultiDirectory; both directory getters call this on every call.
        File folder = new File(path);
        if (!folder.isDirectory()) {
            Trace.logError("LifeFile", "本地目录--->" + path + " 不可用");
            LifeFile.makeMultiDirectory(path);
        }
    }

    private void addParameter(String name, String value, Map target) {
        // Repeated names build growing String arrays: adding "x" then "y" under "f" gives
        // {"x","y"}, and duplicates are kept.
        Object currentObject = target.get(name);
        if (currentObject == null) {
            target.put(name, new String[] { value });
        } else {
            int originalLength = ((String[]) currentObject).length;
            String allParamValues[] = new String[originalLength + 1];
            System.arraycopy(currentObject, 0, allParamValues, 0, originalLength);
            allParamValues[originalLength] = value;
            target.put(name, allParamValues);
        }
    }

    @Override
    protected String getUploadDirectory() {
        // With tmpFile true the path is temp root, uploadFileFolder, separator, server-time
        // yyyyMMdd, separator; with false it is file root, uploadFileFolder, separator.
        String path = null;
        if (!tmpFile) {
            path = LifeFile.getFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR;
        } else {
            path = LifeFile.getTempFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR
                + LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
        }
        checkFolder(path);
        return path;
    }

    @Override
    protected String getTempUploadDir() {
        // Where commons-fileupload spills parts larger than bufferSize; created on demand.
        String path = LifeFile.getTempFileRootPath() + tempFileFolder + LifeFile.DIR_SEPARATOR;
        checkFolder(path);
        return path;
    }

    @Override
    protected String getFileName(String originalFileName) {
        // Joins a yyyyMMddHHmmssSSS server timestamp, a random number from 0 to 999 and the
        // original extension with its dot; a name whose only dot is the first character, as in
        // ".env", or with no dot gets no extension.
        StringBuilder sb = new StringBuilder();
        sb.append(LifeStandard.getServerTime("yyyyMMddHHmmssSSS")).append(
            new Random().nextInt(1000));
        int position = originalFileName.lastIndexOf(".");
        if (position > 0) {
            sb.append(originalFileName.substring(position));
        }
        return sb.toString();

    }

    @Override
    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = Long.parseLong(maxFileSize);
    }

    @Override
    public void setBufferSize(String bufferSize) {
        this.bufferSize = Integer.parseInt(bufferSize);
    }

    @Override
    public void setTempFileFolder(String tempFileFolder) {
        this.tempFileFolder = tempFileFolder;
    }

    @Override
    public void setUploadFileFolder(String uploadFileFolder) {
        this.uploadFileFolder = uploadFileFolder;
    }

    @Override
    public boolean isInCharge(HttpServletRequest request) {
        // Claims the request only when an UploadRequest is registered under its action id.
        String actionId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        return ((mvcMap != null) && mvcMap.get(actionId) != null);
    }

    /**
     * No work for this controller; doRequest calls it only when a session context exists.
     */
    @Override
    protected void preActionWork(HttpServletRequest request, Context sessionContext, UploadRequest mvc)
        throws TranFailException {

    }

    /**
     * Also empty, and doRequest does not call it.
     */
    @Override
    protected void pstActionWork(HttpServletRequest request, Context sessionContext, UploadRequest mvc,
        Throwable throwable) throws TranFailException {

    }

    @Override
    protected void preContextWork(HttpServletRequest request, Context sessionContext, Context context,
        UploadRequest mvc) throws TranFailException {
        // Session user data is added only for actions that check the session, since
        // addBusinessInfo reads it from the session store.
        if (mvc != null && mvc.isCheckSession()) {
            addBusinessInfo(request, context, mvc);
        }
    }

    @Override
    public boolean isTmpFile() {
        return tmpFile;
    }

    @Override
    public void setTmpFile(boolean tmpFile) {
        this.tmpFile = tmpFile;
    }

    @Override
    public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
        // Returns only the exception in the model, with no error code fields, in an UploadView.
        Map model = new HashMap();
        model.put(GENEConstance.ATTR_EXCEPTION, e);
        UploadView view = new UploadView();
        return new ModelAndView(model, view);
    }

    /**
     * 增加session中用户信息到context
     */
    private void addBusinessInfo(HttpServletRequest request, Context context, UploadRequest mvc) throws TranFailException {
        // Finds the session by the appKey request parameter; the user entity comes from the
        // "sessionData_cache" cache when cacheServiceFlag is "true", otherwise from that session's
        // attribute keyed by the same id. The entity's user, branch, role and region fields are
        // then copied into the flow context.
        if (mvc != null) {
            String sessionId = request.getParameter(TEntity.appKeyFieldname);
    
            MVCEntity mvcEntity = null;
    
            Session session = (Session) sessionManager.getSessions().get(sessionId);
    
            String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
            if ("true".equals(cacheServiceFlag)) {
                Cache sessionDataCache = null;
                try {
                    sessionDataCache = LifeStandard.getCache("sessionData_cache");
                } catch (TranFailException e) {
                    e.printStackTrace();
                    throw new TranFailException(e);
                }
    
                mvcEntity = (MVCEntity) sessionDataCache.get(sessionId);
            } else {
                mvcEntity = (MVCEntity) session.getAttribute(sessionId);
            }
    
            String bankid = mvcEntity.getBankId(); // 机构ID
            String channel = mvcEntity.getChannel(); // 渠道
            String responseFormat = request.getParameter(TEntity.responseFormat);
            String resource = request.getRequestURI(); // 请求路径
            String reqType = request.getMethod(); // 请求类型
    
            // 将登录ID放入Context中
            context.put(TEntity.LOGIN_ID, mvcEntity.getLogonId());
            // 将用户姓名放入Context中
            context.put(TEntity.USER_NAME, mvcEntity.getUserName());
            // 将用户所属归属机构放入Context中
            context.put(TEntity.USER_BELONGS_BRANCH, mvcEntity.getUserBelongsBranch());
            // 将用户所属机构放入Context中
            context.put(TEntity.USER_BRANCH_ID, mvcEntity.getUserBranchId());
            // 将机构名称放入Context中
            context.put(TEntity.BRANCHNAME, mvcEntity.getBranchName());
            // 将用户所属区域ID放入Context中
            context.put(TEntity.REGIONS_IDS, mvcEntity.getRegionIds());
            // 将用户名手机号放入Context中
            context.put(TEntity.USER_PHONE, mvcEntity.getUserPhone());
            // 将角色ID放入Context中
            context.put(TEntity.ROLE_ID, mvcEntity.getRoleId());
            // 将角色类型放入Context中
            context.put(TEntity.ROLE_TYPE, mvcEntity.getRoleType());
            // 将用户ID放入Context中
            context.put(TEntity.USER_ID, mvcEntity.getUserId());
            // 将用户所属机构码放入Context中
            context.put(TEntity.COR_ORECODE, mvcEntity.getSession_orgCode());
            // 将用户所属管辖分行放入Context中
            context.put(TEntity.CLASSNO, mvcEntity.getClassNo());
    
            // The appKey value also goes into the context under its own field name.
            context.put(TEntity.appKeyFieldname, sessionId);
    
        }
    }

}
