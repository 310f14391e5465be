/*
 * Handles multipart upload requests for actions registered in mvcMap under the action id request
 * attribute. doRequest checks the request is multipart, and resolverMultipart parses it, writes
 * each non-empty file part under a generated name and wraps fields and files in a
 * GENEMultipartHttpServletRequest. If the action asks for it, a session check supplies a context.
 * executeGENELogic then runs the configured flow operation on a cloned context chained to that
 * context, committing or rolling back the transaction manager. Every outcome returns a model
 * rendered by UploadView, with failures in the error code and message fields.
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
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.newmvc.InChargeOfMoreActions;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.exception.UploadFileFailedException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/*******************************************************************************
 * 文件上传控制服务器组件
 * 
 */
public class UploadController extends GENERequestController implements InChargeOfMoreActions {
    /**
     * Model key for the error code on every failure path of doRequest.
     */
    private static final String ERROR_CODE_FIELD = "errorCodeField";

    /**
     * Model key for the error text. The session failure paths set only the code, not this field.
     */
    private static final String ERROR_MSG_FIELD = "errorMsgField";

    /**
     * 异常处理时使用的默认错误码
     */
    private static final String DEFAULT_ERROR_CODE = "EBLN0000";

    /**
     * Fallback size limit in bytes for the whole request, used when an action's own limit is not
     * positive. The default 512000 is reported as 500 KB.
     */
    private long maxFileSize = 512000; // 500k

    /**
     * Threshold in bytes given to DiskFileItemFactory. Parts larger than this are buffered in the
     * temp upload directory while being parsed.
     */
    private int bufferSize = 1024 * 10;

    /**
     * Folder under the temp root, used only for the parser's buffer files.
     */
    private String tempFileFolder; // 相对临时文件根目录的路径

    /**
     * Folder under the file root or temp root, depending on tmpFile, where uploaded files are
     * finally written.
     */
    private String uploadFileFolder;

    /**
     * 是否保存在临时目录
     */
    private boolean tmpFile = true;

    /**
     * Maps action id to UploadRequest. It is filled by addUploadRequest and read by doRequest,
     * executeGENELogic, resolverMultipart and isInCharge.
     */
    private Map mvcMap = new HashMap();

    /**
     * 文件上传请求工作逻辑
     * 
     * @throws Exception
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // 开始处理文件上传请求
        if (openMonitor) {
            // Counts one access in the inherited monitor, only when monitoring is switched on.
            accessInfo.newAccess();
        }

        // The same model and view are used on every return path below, so errors and flow results
        // all reach UploadView.
        Map model = new HashMap();
        UploadView view = new UploadView();

        // The action id is read from a request attribute and is the key for every mvcMap lookup in
        // this class.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        GENEMultipartHttpServletRequest theRequest = null;

        try {
            // 检查是否为multipart请求
            if (!isMultipart(request)) {
                // The request is rejected before any parsing, so no files have been written and
                // nothing needs deleting.
                Trace.logError("LifeFile", mvcName + "没有文件上传权限");
                model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE);
                model.put(ERROR_MSG_FIELD, mvcName + "没有文件上传权限");

                return new ModelAndView(model, view);
            }

            // 解析文件上传请求
            theRequest = resolverMultipart(request, null);
        } catch (Exception e) {
            // Catches failures from resolverMultipart: an unregistered action, the size limit, a
            // parse or write error, or a rejected file type. A GENEException supplies its own code
            // and show message. If that message is empty, the text comes from LifeErrorInfo for
            // the code, or an empty string. Any other exception keeps DEFAULT_ERROR_CODE and its
            // plain message.
            Trace.logError("LifeFile", e.getMessage());
            String errorCode = DEFAULT_ERROR_CODE;
            String errorMsg = e.getMessage();
            if (e instanceof GENEException) {
                errorCode = ((GENEException) e).getErrorCode();
                errorMsg = ((GENEException) e).getShowMessage();
                if (errorMsg == null || "".equals(errorMsg)) {
                    LifeErrorInfo errInfo = LifeStandard.getErrorInfo(errorCode);
                    errorMsg = (errInfo != null ? errInfo.getShowMsg() : "");
                }
            }

            model.put(ERROR_CODE_FIELD, errorCode);
            model.put(ERROR_MSG_FIELD, errorMsg);

            return new ModelAndView(model, view);
        }

        // This is non-null here, because resolverMultipart throws when the action id is not
        // registered.
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);

        Context sessionContext = null;
        // When the session check is off, sessionContext stays null. Pre-work and post-work are
        // then skipped, and the flow context is not chained.
        if (mvc.isCheckSession()) {
            Session session;
            try {
                // A thrown exception and a null session are both treated as a missing or expired
                // session.
                session = doSessionCheck(theRequest, response);
            } catch (Exception e) {
                // session不存在或已失效
                Trace.logError("LifeSession", "Session not exist or timeout");
                // Removes the files resolverMultipart already wrote, because the request is
                // rejected.
                deleteUploadedFiles(theRequest, mvc);
                model.put(ERROR_CODE_FIELD, "EBLN1000");
                return new ModelAndView(model, view);
            }

            if (session == null) {
                // session不存在或已失效
                Trace.logError("LifeSession", "Session not exist or timeout");
                deleteUploadedFiles(theRequest, mvc);
                model.put(ERROR_CODE_FIELD, "EBLN1000");
                return new ModelAndView(model, view);
            }

            // The context stored in the session becomes the parent of the flow context in
            // executeGENELogic.
            sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
            // Stores the session on the wrapped request so that later steps can read it from
            // there.
            theRequest.setAttribute(GENEConstance.GENE_SESSION, session);
        }

        // 执行前处理,在调用服务之前进行的处理
        if (sessionContext != null) {
            try {
                // The hook does nothing in this class. An override that throws stops the request
                // before the flow runs, with the error mapped as for parsing.
                preActionWork(theRequest, sessionContext, mvc);
            } catch (Exception e) {
                Trace.logError("LifeFile", e.getMessage());
                String errorCode = DEFAULT_ERROR_CODE;
                String errorMsg = e.getMessage();
                if (e instanceof GENEException) {
                    errorCode = ((GENEException) e).getErrorCode();
                    errorMsg = ((GENEException) e).getShowMessage();
                    if (errorMsg == null || "".equals(errorMsg)) {
                        LifeErrorInfo errInfo = LifeStandard.getErrorInfo(errorCode);
                        errorMsg = (errInfo != null ? errInfo.getShowMsg() : "");
                    }
                }

                model.put(ERROR_CODE_FIELD, errorCode);
                model.put(ERROR_MSG_FIELD, errorMsg);

                return new ModelAndView(model, view);
            }
        }

        // 执行具体的服务，过程中记录服务的执行情况
        Exception actionEx = null;
        // actionEx is set only when executeGENELogic itself throws. Flow failures come back in
        // result.e instead, so pstActionWork receives null for them.
        try {
            // executeGENELogic catches errors from its own try block. The outer catch handles
            // anything thrown outside that block.
            GENEFlowExecuteResult result = executeGENELogic(sessionContext, theRequest, response);

            // 返回视图的模型
            Context context = result.context;
            // The output is read by opId even after a failed flow. It is null only when the flow
            // could not be obtained.
            KeyedCollection output = result.flow != null ? (KeyedCollection) result.flow.getOutput(mvc.getOpId()) : null;

            // Context and output go into the model even on failure, next to the error fields.
            model.put(GENEConstance.ATTR_CONTEXT, context);
            model.put(GENEConstance.ATTR_FLOW_OUTPUT, output);
            // 这里判断有没有异常
            if (result.e != null) {
                // A failed flow does not return early here. It falls through to the final return
                // with the error fields added.
                Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);

                String errorCode = DEFAULT_ERROR_CODE;
                String errorMsg = result.e.getMessage();
                if (result.e instanceof GENEException) {
                    errorCode = ((GENEException) result.e).getErrorCode();
                    errorMsg = ((GENEException) result.e).getShowMessage();
                    if (errorMsg == null || "".equals(errorMsg)) {
                        LifeErrorInfo errInfo = LifeStandard.getErrorInfo(errorCode);
                        errorMsg = (errInfo != null ? errInfo.getShowMsg() : "");
                    }
                }

                model.put(ERROR_CODE_FIELD, errorCode);
                model.put(ERROR_MSG_FIELD, errorMsg);
            }
        } catch (Exception e) {
            // Kept for the finally block, so that post-work can see the exception.
            actionEx = e;
            Trace.logError("LifeFile", e.getMessage());
            String errorCode = DEFAULT_ERROR_CODE;
            String errorMsg = e.getMessage();
            if (e instanceof GENEException) {
                errorCode = ((GENEException) e).getErrorCode();
                errorMsg = ((GENEException) e).getShowMessage();
                if (errorMsg == null || "".equals(errorMsg)) {
                    LifeErrorInfo errInfo = LifeStandard.getErrorInfo(errorCode);
                    errorMsg = (errInfo != null ? errInfo.getShowMsg() : "");
                }
            }

            model.put(ERROR_CODE_FIELD, errorCode);
            model.put(ERROR_MSG_FIELD, errorMsg);

            return new ModelAndView(model, view);
        } finally {
            // 执行后处理,服务执行后进行的某些处理
            if (sessionContext != null) {
                // Runs on both the early error return and the normal return, but only when a
                // session context exists. An exception thrown here escapes doRequest.
                pstActionWork(theRequest, sessionContext, mvc, actionEx);
            }
        }

        return new ModelAndView(model, view);
    }

    /**
     * 执行相应的GENE逻辑
     * 
     * @param sessionContext
     *            Session中的Context
     * @param request
     *            多页文件的HTTP请求
     * @param response
     *            HTTP响应
     * @return FlowExecuteResult GENE执行结果
     */
    protected GENEFlowExecuteResult executeGENELogic(Context sessionContext,
            GENEMultipartHttpServletRequest request, HttpServletResponse response) {
        // Looks the action up again from the request attribute instead of taking it as an
        // argument.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);

        GENEFlowExecuteResult result = new GENEFlowExecuteResult();
        GENETransactionManager trxManager = null;
        // bizId names the flow to load, and opId names the operation executed within it.
        String flowId = mvc.getBizId();

        GENELog.log(GENEConstance.GENE_MVC,
                GENELog.DEBUG,
                0,
                new StringBuilder("begin to execute flow ").append(flowId).append(" ...").toString());

        String opId = mvc.getOpId();
        try {
            // 配置文件中获取Flow
            GENELog.log(GENEConstance.GENE_MVC,
                    GENELog.DEBUG,
                    0,
                    new StringBuilder("Get flow ").append(flowId).append("  from factory...").toString());
            GENEFlow flow = geneFactory.getGENEFlow(flowId);
            // The flow is stored in the result before the context is cloned, so doRequest can read
            // its output even if later steps fail.
            result.flow = flow;

            // 从Flow中取得上下文
            Context context = (Context) (flow.getContext().clone());
            result.context = context;

            // 全局session级的上下文作一个约束
            if (sessionContext != null && context.getParentContextName() == null) {
                // 定义上下文的继承关系
                context.chainedTo(sessionContext);
            } else {
                // This warning is logged both when there is no session context and when the flow
                // context already names a parent. In the second case the session context is not
                // chained.
                GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0,
                        "The sessionContext is null , " + "maybe a unvalid session request ...");
            }

            // 获得事务管理器
            trxManager = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);

            // 获得Http中的参数域值
            GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");

            // Request data is loaded after chaining and before the request is added and
            // preContextWork runs, so the hook sees the filled context.
            doUpdateModel(request, context, flow, opId);

            doPreprocessModelData(request, context, flow, opId);

            // 放入HttpServletRequest
            addDataField(context, GENEConstance.SERVLET_REQUEST, request);

            // 上下文前处理
            preContextWork(request, sessionContext, context, mvc);

            // 执行业务逻辑
            String retValue = flow.execute(context, opId);

            // 提交事务
            if (trxManager != null) {
                // Commit happens only after execute returns. If commit throws, control goes to the
                // catch and triggers a rollback.
                trxManager.commit();
            }

            // 无错时返回值
            result.result = retValue;
        } catch (Exception e) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "Failed to execute flow " + flowId, e);
            // The exception is recorded instead of rethrown, and result.result stays unset.
            // doRequest reports it through result.e.
            result.e = e;
            // 回滚事务
            if (trxManager != null) {
                // trxManager is still null if the failure came before it was obtained, for example
                // during flow lookup or cloning, so nothing is rolled back.
                trxManager.rollback();
            }
        }

        return result;
    }

    public void addUploadRequest(UploadRequest mvc) {
        // Keyed by the request id. Registering the same id again replaces the earlier entry.
        mvcMap.put(mvc.getId(), mvc);
    }

    /**
     * 是否是由文件上传的Servlet请求
     */
    public boolean isMultipart(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }

    /**
     * 根据文件上传的Servlet请求创建GENE多页文件请求封装，并处理文件上传请求
     */
    public GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener)
            throws GENEException {

        // Unregistered actions are refused here, before any bytes are parsed.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        UploadRequest mvc;
        if ((mvc = (UploadRequest) mvcMap.get(mvcName)) == null) {
            Trace.logError("LifeFile", mvcName + "没有文件上传权限");
            throw new TranFailException(DEFAULT_ERROR_CODE, mvcName + "没有文件上传权限");
        }

        // The temp directory is created if it is missing, before parsing starts.
        DiskFileItemFactory diskFactory = new DiskFileItemFactory(bufferSize, new File(getTempUploadDir()));
        ServletFileUpload upload = new ServletFileUpload(diskFactory);
        // setSizeMax limits the whole request body, form fields included, not each file
        // separately.
        upload.setSizeMax(getMaxFileSize(mvc));

        List items;
        try {
            items = upload.parseRequest(request);
        } catch (FileUploadBase.SizeLimitExceededException ex) {
            // Integer division gives whole KB. For example, 512000 / 1024 = 500 and 100000 / 1024
            // = 97.
            Trace.logError("LifeFile", "文件上传大小超过[" + getMaxFileSize(mvc) / 1024 + " KB]限制", ex);
            throw new UploadFileFailedException("文件上传大小超过[" + getMaxFileSize(mvc) / 1024 + " KB]限制");
        } catch (FileUploadException ex) {
            Trace.logError("LifeFile", "文件上传请求处理失败", ex);
            throw new TranFailException(DEFAULT_ERROR_CODE, "文件上传请求处理失败", ex);
        }

        Map parameters = new HashMap();
        Map fileMap = new HashMap();
        Iterator itr = items.iterator();
        while (itr.hasNext()) {
            FileItem item = (FileItem) itr.next();

            // Both file parts and form fields are stored under their field names.
            String fieldName = item.getFieldName();

            if (!item.isFormField()) {
                // The client may send a name that includes a path. It is used only for the type
                // check, the extension and the parameter value.
                String originalFileName = item.getName();
                // An empty name means the file input was left blank, so the part is skipped and no
                // parameter is added.
                if (originalFileName.length() > 0) {

                    // 检查文件类型
                    mvc.validateType(originalFileName);
                    // 取得文件名
                    String uploadPath = getUploadDirectory();
                    // The stored name is generated. Only the extension of the client name is kept.
                    String finalFileName = getFileName(originalFileName);
                    // uploadPath already ends with the separator, so a plain concatenation gives a
                    // valid path.
                    String finalFilePathName = uploadPath + finalFileName;

                    // 执行文件上传
                    File uploadedFile = new File(finalFilePathName);
                    try {
                        // Files are written to their final place while the loop is still running.
                        // If a later part fails, files written earlier stay on disk.
                        item.write(uploadedFile);
                        Trace.logDebug("LifeFile", "文件[" + finalFilePathName + "]上传成功");
                    } catch (Exception ex) {
                        Trace.logError("LifeFile", "文件[" + finalFilePathName + "]上传失败", ex);
                        throw new TranFailException(DEFAULT_ERROR_CODE, "文件[" + finalFilePathName + "]上传失败", ex);
                    }

                    // 将文件加入显示在视图信息
                    if (mvc.isAbsoluteFile()) {
                        // The stored name is the full path or just the file name, depending on
                        // absoluteFile. deleteUploadedFiles rebuilds the path by the same rule.
                        // Only one file is kept per field name, so a later file in the same field
                        // replaces the earlier one.
                        fileMap.put(
                                fieldName,
                                new GENEMultipartFile(fieldName, finalFilePathName, originalFileName));
                    } else {
                        fileMap.put(fieldName,
                                new GENEMultipartFile(fieldName, finalFileName, originalFileName));
                    }

                    // The client file name also appears as a request parameter under the same
                    // field.
                    addParameter(fieldName, originalFileName, parameters);
                }
            }

            if (item.isFormField()) {
                try {
                    // Form values are decoded as UTF-8. If that encoding is unsupported, the field
                    // is skipped with a warning.
                    String value = item.getString("UTF-8");
                    addParameter(fieldName, value, parameters);
                } catch (UnsupportedEncodingException e) {
                    Trace.logWarning("LifeFile", "不支持的编码", e);
                }
            }
        }

        return new GENEMultipartHttpServletRequest(request, parameters, fileMap);
    }

    /**
     * Nothing is released here. Written files stay in the upload directory.
     */
    public void cleanup(MultipartHttpServletRequest request) {
    }

    /**
     * 删除本次请求已写入的上传文件（会话校验未通过时）
     */
    protected void deleteUploadedFiles(GENEMultipartHttpServletRequest request, UploadRequest mvc) {
        // Rebuilds each path: the stored full path when absoluteFile is set, otherwise the stored
        // name appended to the current upload directory.
        for (Iterator it = request.getFiles().values().iterator(); it.hasNext();) {
            Object file = it.next();
            if (file instanceof GENEMultipartFile) {
                String path = ((GENEMultipartFile) file).getTempFileName();
                new File(mvc.isAbsoluteFile() ? path : getUploadDirectory() + path).delete();
            }
        }
    }

    /**
     * An action limit that is not positive, such as the default -1, falls back to the controller's
     * 512000. An action limit of 1048576 is used as given.
     */
    private long getMaxFileSize(UploadRequest mvc) {
        long mvcMaxSize = mvc.getMaxFileSize();
        if (mvcMaxSize > 0) {
            return mvcMaxSize;
        }
        return maxFileSize;
    }

    /**
     * 检查本地目录是否可用，如果不可用，则自动创建
     * 
     * @param folderPath
     */
    private void checkFolder(String folderPath) {
        // isDirectory is also false when the path exists as a plain file. The error is logged and
        // directory creation is attempted anyway.
        File f = new File(folderPath);
        if (!f.isDirectory()) {
            Trace.logError("LifeFile", "本地目录--->" + folderPath + " 不可用");
            LifeFile.makeMultiDirectory(folderPath);
        }
    }

    /**
     * Collects multiple values per key as String arrays, as servlet parameters do. Adding "a" and
     * then "b" under one key gives {"a"} and then {"a","b"}. Each later value copies the array
     * once.
     */
    private void addParameter(String key, String value, Map map) {
        Object preValueObj = map.get(key);
        if (preValueObj == null) {
            map.put(key, new String[] { value });
            return;
        }
        int len = ((String[]) preValueObj).length;
        String[] sArr = new String[len + 1];
        System.arraycopy(preValueObj, 0, sArr, 0, len);
        sArr[len] = value;

        map.put(key, sArr);
    }

    /**
     * 得到文件上传目标目录路径
     */
    protected String getUploadDirectory() {
        // The folder check runs for every file written.
        String dir;
        // 非临时文件
        if (!tmpFile) {
            // Without tmpFile, files go straight into one flat folder under the file root.
            dir = LifeFile.getFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR;
        } else {
            // With tmpFile, files go under the temp root in a subfolder named by the server date
            // in yyyyMMdd format.
            dir = LifeFile.getTempFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR
                    + LifeStandard.getServerTime("yyyyMMdd")
                    + LifeFile.DIR_SEPARATOR;
        }
        checkFolder(dir);

        return dir;
    }

    /**
     * 得到文件上传临时目录路径
     */
    protected String getTempUploadDir() {
        // The parser's buffer directory is always under the temp root, whatever tmpFile is set to.
        String dir = LifeFile.getTempFileRootPath() + tempFileFolder + LifeFile.DIR_SEPARATOR;
        checkFolder(dir);
        return dir;
    }

    /**
     * 生成文件名称
     * 
     * @param fileName
     */
    protected String getFileName(String fileName) {
        // The name is the time in milliseconds followed by a random 0 to 999 without padding. Two
        // uploads in the same millisecond can get the same name if the random parts match.
        String generateName = LifeStandard.getServerTime("yyyyMMddHHmmssSSS")
                + new Random().nextInt(1000);

        // 截取文件后缀
        int dotPos = fileName.lastIndexOf(".");
        // dotPos > 0 keeps the last extension only. "a.tar.gz" gives ".gz", while ".bashrc" and
        // "readme" get no extension.
        if (dotPos > 0) {
            return generateName + fileName.substring(dotPos);
        }

        return generateName;
    }

    public void setMaxFileSize(String maxFileSize) {
        // Throws NumberFormatException if the configured text is not a whole number.
        this.maxFileSize = Long.parseLong(maxFileSize);
    }

    public void setBufferSize(String bufferSize) {
        // Same parsing rule as the size limit. The value goes to DiskFileItemFactory.
        this.bufferSize = Integer.parseInt(bufferSize);
    }

    public void setTempFileFolder(String tempFileFolder) {
        this.tempFileFolder = tempFileFolder;
    }

    public void setUploadFileFolder(String uploadFileFolder) {
        this.uploadFileFolder = uploadFileFolder;
    }

    public boolean isInCharge(HttpServletRequest request) {
        String actionId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        // True only for action ids registered through addUploadRequest.
        if (mvcMap != null && mvcMap.get(actionId) != null) {
            return true;
        }
        return false;
    }

    /**
     * 
     * 执行前处理.在调用服务之前进行的某些处理
     * 
     * @param request
     * @param sessionContext
     * @param mvc
     * @throws TranFailException
     */
    protected void preActionWork(HttpServletRequest request, Context sessionContext,
            UploadRequest mvc) throws TranFailException {

    }

    /**
     * 
     * 执行后处理.在服务执行后进行的某些处理
     * 
     * @param request
     * @param sessionContext
     * @param mvc
     * @param e
     *            服务执行中出现的异常
     * @throws TranFailException
     */
    protected void pstActionWork(HttpServletRequest request, Context sessionContext,
            UploadRequest mvc, Throwable e) throws TranFailException {
    }

    /**
     * 
     * 上下文前处理.在流执行前进行的某些处理
     * 
     * 例如：设置属性在上下文中 ctx.setData(key,session);
     * 
     * @param request
     * @param sessionContext
     * @param context
     * @param mvc
     * @throws TranFailException
     */
    protected void preContextWork(HttpServletRequest request, Context sessionContext, Context context,
            UploadRequest mvc) throws TranFailException {
    }

    /**
     * Decides which root getUploadDirectory uses.
     */
    public boolean isTmpFile() {
        return tmpFile;
    }

    /**
     * Changes where later uploads are written, and also where deleteUploadedFiles looks for
     * relative names.
     */
    public void setTmpFile(boolean tmpFile) {
        this.tmpFile = tmpFile;
    }

    /**
     * 异常处理：将异常放入模型，在视图中展示
     */
    public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response,
            Exception e) {
        // The exception object is put into the model under ATTR_EXCEPTION, without the error code
        // or message fields that doRequest uses.
        Map model = new HashMap();
        model.put(GENEConstance.ATTR_EXCEPTION, e);
        UploadView view = new UploadView();
        return new ModelAndView(model, view);
    }
}
