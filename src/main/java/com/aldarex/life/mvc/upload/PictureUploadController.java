/*
 * Handles multipart picture uploads and then runs a business flow on them. doRequest first rejects
 * requests that are not multipart. resolverMultipart then parses the body with Commons FileUpload,
 * checks file sizes and the verification code, writes each file into a freshly named folder and
 * wraps everything in a GENEMultipartHttpServletRequest. executeGENELogic runs the flow registered
 * for the request's action id against a cloned flow context, committing or rolling back the
 * context's transaction manager. Parse and flow failures become an error code and message in the
 * view model instead of propagating. resolverMultipart, executeGENELogic and isInCharge all look
 * up the same UploadRequest in mvcMap by the request's action id.
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.multipart.GENEMultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.UploadStatusListener;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.exception.UploadFileFailedException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.util.RadomUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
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

public class PictureUploadController extends UploadController {
	/**
	 * Model keys under which doRequest reports a failure; DEFAULT_ERROR_CODE is used whenever the
	 * exception carries no error code of its own.
	 */
	private static final String ERROR_CODE_FIELD = "errorCodeField";// 上传过程中发生的错误代码。
	private static final String ERROR_MSG_FIELD = "errorMsgField";// 上传过程中发生的错误文本信息。
	private static final String DEFAULT_ERROR_CODE = "EBLN0000";
	
	/** 最大文件的大小 */
	private long maxFileSize = 1024L * 1024L * 10L;
	/** 文件缓存的大小 */
	private int bufferSize = 1024 * 10;

    private String tempFileFolder = null;// 上传文件临时存放地
    private String uploadFileFolder = null;// 上传文件存放目录
    /**
     * When true, getUploadDirectory places files under the temp root plus a per-day subfolder;
     * when false, under the permanent file root.
     */
    private boolean tmpFile = true; // 是否是临时文件

    /**
     * Maps an UploadRequest id to its configuration; it is filled by addUploadRequest and read
     * concurrently by every request.
     */
    private Map mvcMap = new HashMap();

    private static final String PARAM_CHECK_CODE_NAME = "checkCode";
    private static final String PARAM_SESSION_OBJECT_NAME = "verifyObj";
    private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";
    private static final String dynamicFolderName = "remoteFilePath";
    /**
     * Milliseconds (two minutes) that canPassTimeOut allows between the stored session timestamp
     * and the current check.
     */
    long verifyObjTimeOut = 120000;

    public  ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // the model is the request's own
        Map<String,Serializable> model = new HashMap<String, Serializable>();
    	//网络监控：开始计时
		if (openMonitor) {
			// Starts the access count before any validation, so rejected requests are counted as
			// well.
			accessInfo.newAccess();
		}
        UploadView view = new UploadView();
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        GENEMultipartHttpServletRequest multipartRequest;
        try {
            // A non-multipart request gets an error model at once and never reaches the parser or
            // the flow.
            if (!isMultipart(request)) {
                Trace.logError("LifeFile", mvcName + "没有文件上传权限");
                model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE);
				model.put(ERROR_MSG_FIELD, mvcName + "没有文件上传权限");
                return new ModelAndView(model, view);
            }

            // Files are already written to disk by the time this returns, so a later flow failure
            // does not remove them.
            multipartRequest = resolverMultipart(request, null);
        }catch (Exception e) {
            Trace.logError("LifeFile", e.getMessage());
            String errorCode;
            String errorMsg;
				// GENEException supplies its own code and display message; an empty message is
				// looked up in the error table by code, and an unknown code gives an empty
				// message.
				if (e instanceof GENEException) {
					errorCode = ((GENEException) e).getErrorCode();
					errorMsg = ((GENEException) e).getShowMessage();
					if (errorMsg == null || "".equals(errorMsg)) {
						LifeErrorInfo info = LifeStandard.getErrorInfo(errorCode);
						errorMsg = info != null ? info.getShowMsg() : "";
					}
				} else {
					errorCode = DEFAULT_ERROR_CODE;
					errorMsg = e.getMessage();
				}

				model.put(ERROR_CODE_FIELD, errorCode);
				model.put(ERROR_MSG_FIELD, errorMsg);
            return new ModelAndView(model, view);
        }

        // Cannot be null here, because resolverMultipart throws when no UploadRequest is
        // registered for this action id.
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
        try {
            // Passing a null session context means the flow context is never chained to a session
            // and executeGENELogic logs a warning.
            GENEFlowExecuteResult result = executeGENELogic(null, multipartRequest, response);//context == null
            Context context = result.context;
			// the path of the picture this request stored (resolverMultipart), null without one
			if (context != null) {
				context.setDataValue("fcf_attpath", request.getAttribute("finalPictureName"));
			}
            // result.flow stays null only when fetching the flow from the factory failed, and then
            // there is no output to read.
            KeyedCollection output = result.flow == null ? null : (KeyedCollection) result.flow.getOutput(mvc.getOpId());
            ((Map) model).put(GENEConstance.ATTR_CONTEXT, context);
            ((Map) model).put(GENEConstance.ATTR_FLOW_OUTPUT, output);

            // executeGENELogic reports flow failures in result.e rather than throwing, so they are
            // mapped to the error fields here while the context and output stay in the model.
            if (result.e != null) {
                Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(),
						result.e);

                // build model
				String errorCode;
				String errorMsg;
				if (result.e instanceof GENEException) {
					errorCode = ((GENEException) result.e).getErrorCode();
					errorMsg = ((GENEException) result.e).getShowMessage();
					if (errorMsg == null || "".equals(errorMsg)) {
						LifeErrorInfo info = LifeStandard.getErrorInfo(
								errorCode);
						errorMsg = info != null ? info.getShowMsg() : "";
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
            String errorCode;
            String errorMsg;
            if (ex instanceof GENEException) {
                errorCode = ((GENEException) ex).getErrorCode();
                errorMsg = ((GENEException) ex).getShowMessage();
                if(errorMsg==null || "".equals(errorMsg)){
                    LifeErrorInfo info = LifeStandard.getErrorInfo(errorCode);
                    errorMsg = info==null ?"" : info.getShowMsg();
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
     * Outside product mode this always passes. In product mode a missing session timestamp fails,
     * and otherwise the check passes only if less than verifyObjTimeOut ms have elapsed. For
     * example, 119999 ms passes and 120000 ms fails. The timestamp is removed afterwards, so a
     * second call fails.
     */
    private boolean canPassTimeOut(HttpServletRequest request, String verifyCode ){
        boolean isOk = true;
        String productMode = LifeStandard.getBankSettingsValue("productMode");
        if (!"true".equals(productMode)) {
            return isOk;
        }
        HttpSession session = request.getSession();
        Long timeLong = (Long)session.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
        long nowLong = System.currentTimeMillis();
        if(timeLong == null ){
            //超时拒绝进入
            isOk = false;
            return isOk;
        }
        isOk = (nowLong - timeLong < verifyObjTimeOut);
        session.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
        return isOk;
    }

    /**
     * Outside product mode this always passes. In product mode the session code is removed before
     * the case-insensitive comparison, so each stored code can be matched at most once and a
     * failed attempt also consumes it.
     */
    private boolean canPass(HttpServletRequest request, String verifyCode )
    {
        boolean canPass = true;
        String productMode = LifeStandard.getBankSettingsValue("productMode");
		if (!"true".equals(productMode)) {
			return canPass;
		}
		System.out.println("===============" + verifyCode);
        String formId = request.getParameter("formId");
        HttpSession session = request.getSession();
        String verifyStr = (String)session.getAttribute(PARAM_SESSION_OBJECT_NAME);
        Object compareObj = session.getAttribute("session_formid");
        //清空验证码
        session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
        if(verifyStr != null && verifyCode!= null && verifyCode.equalsIgnoreCase(verifyStr))
        {
            return canPass;//验证通过
        }else{
            canPass = false;
            return canPass;
        }

    }

    /**
     * Clones the flow's configured context so that each request works on its own copy. The context
     * is filled from the request in this order: doUpdateModel, doPreprocessModelData, the servlet
     * request itself, then preContextWork. The flow operation runs after that. On success the
     * transaction manager commits; on any exception it rolls back and the exception is stored in
     * result.e instead of being thrown.
     */
    protected GENEFlowExecuteResult executeGENELogic( Context sessionContext,GENEMultipartHttpServletRequest request,  HttpServletResponse response){
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);

		UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager transactionManager = null;

		String flowId;
		String opId = null;

		flowId = mvc.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "begin to execute flow " + flowId + " ...");
		opId = mvc.getOpId();
		try {
			Context context;
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + flowId + "  from factory...");
			//获取Flow
			GENEFlow flow = geneFactory.getGENEFlow(flowId);
			result.flow = flow;
			
			//创建一个基于Flow配置的Context作为这次业务请求交易的专用Context
			context = (Context) flow.getContext().clone();
			result.context = context;
			//链接到会话上下文
			if ((sessionContext != null ) && context.getParentContextName() == null)
				context.chainedTo(sessionContext);
			else
				GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "The sessionContext is null , maybe a unvalid session request ...");
			
			//获取事务管理Service
			transactionManager = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");
			//使用请求数据填充Context对象
			doUpdateModel(request, context, flow, opId);
			doPreprocessModelData(request, context, flow, opId);
			//把request放入Context
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);
			
			//准备就绪，开始执行
			String retValue;
			preContextWork(request, sessionContext, context, mvc);
			retValue = flow.execute(context, opId);
			// The transaction service may be absent from the context, so commit and rollback are
			// both guarded.
			if (transactionManager!=null)
				transactionManager.commit();
			result.result = retValue;
		} catch (Exception ex) {
			//执行失败，记录异常信息并回滚
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + flowId, ex);
			result.e = ex;
			if (transactionManager!= null )
				transactionManager.rollback();			
		}
		return result;
    }

    /**
     * Registers an upload configuration under its id; a second registration with the same id
     * replaces the first.
     */
    public void addUploadRequest(UploadRequest mvc) {
        mvcMap.put(mvc.getId(), mvc);
    }

    public boolean isMultipart(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }

    /**
     * Throws TranFailException when the action id has no registered UploadRequest. The whole
     * request body is limited by getMaxFileSize, and SizeLimitExceededException is turned into
     * UploadFileFailedException. checkFile runs over all items before any file is written, so an
     * oversized file or a wrong code stops the upload without touching the final folder.
     */
    public  GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request,
                                                                 UploadStatusListener listener) throws GENEException{
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);

        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
        if (mvc == null) {
            Trace.logError("LifeFile", mvcName + "没有文件上传权限");
            throw new TranFailException(DEFAULT_ERROR_CODE, mvcName + "没有文件上传权限");
        }

        DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize,
                new File(getTempUploadDir()));
        ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
        servletFileUpload.setSizeMax(getMaxFileSize(mvc));

        List<FileItem> items = null;

        try {
            items = servletFileUpload.parseRequest(request);
        } catch (FileUploadBase.SizeLimitExceededException e) {
            // Integer division in megabytes, so a 1572864-byte limit is reported as 1M.
            String msg = "文件上传大小超过" + (getMaxFileSize(mvc) / 1024 / 1024L) + "M";
            Trace.logError("LifeFile", msg, e);
            throw new UploadFileFailedException(msg);
        } catch (FileUploadException e) {
            String msg = "文件上传请求处理失败";
            Trace.logError("LifeFile", msg, e);
            throw new TranFailException(DEFAULT_ERROR_CODE, msg, e);
        }

        Map<String, String[]> parameters = new HashMap<String, String[]>();
        Map fileMap = new HashMap();

		String filePathTemp = "";
        try{
            // 校验文件大小及验证码
            checkFile(items, request);
        }catch (IOException e) {

        }

        //生成文件存放的目录
        String fileFolder = RadomUtil.generateString(5);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		fileFolder += formatter.format(new Date());
		String fileFloderTemp = fileFolder;
		System.out.println("=========================fileFolder:" + fileFolder);
        this.addParameter(dynamicFolderName, fileFolder, parameters);

        for (Iterator<FileItem> iter = items.iterator(); iter.hasNext(); ) {
            FileItem item = iter.next();
            String fieldName = item.getFieldName();

            if (!item.isFormField()) {
                String fileName = item.getName();
                // A file part with an empty name aborts the whole request; a name that only
                // becomes empty after stripping is skipped by the length check below.
                if (fileName.equals("")) {
                    String msg = "上传文件为空。";
                    Trace.logError("LifeFile", msg);
                    throw new TranFailException(DEFAULT_ERROR_CODE, msg);
                } else {
                    // Keeps only the part after the last backslash and then after the last slash.
                    // For example, C:\pics\a.png and x/y/a.png both become a.png.
                    if (StringUtils.isNotEmpty(fileName) && fileName.indexOf("\\") >= 0) {
                        fileName = StringUtils.substringAfterLast(fileName, "\\");
                    }
                    // 只保留文件名，防止路径穿越
                    if (fileName.indexOf("/") >= 0) {
                        fileName = StringUtils.substringAfterLast(fileName, "/");
                    }
                }

                if (fileName.length() > 0) {
                    // 验证文件类型
                    mvc.validateType(item);
                    // filePathTemp remembers the upload directory of the last file written, and is
                    // used for the filePath entry after the loop.
                    String finalPath = filePathTemp = getUploadDirectory();
                    String finalFileName = getFileName(fileName);
					String finalFolder = finalPath + fileFolder;
					// The file keeps its client-supplied name inside the generated folder, so two
					// parts with the same name in one request write to the same path.
					String finalFilePathName = finalPath + fileFolder + LifeFile.DIR_SEPARATOR + fileName;

                    //创建存放文件的文件夹
					File folder = new File(finalFolder);
                    if(!folder.exists()){
                    	folder.mkdirs();
                    }
                    try {
                        File f = new File(finalFilePathName);
                        item.write(f);
						// Holds the path of the last file written in this request; doRequest
						// copies it into the context as fcf_attpath.
						request.setAttribute("finalPictureName", finalFilePathName);
                        Trace.logDebug("LifeFile", "文件[" + finalFilePathName + "]上传成功");
                    } catch (Exception e) {
                        Trace.logError("LifeFile", "文件[" + finalFilePathName + "]上传失败", e);
                        throw new TranFailException(DEFAULT_ERROR_CODE, "文件[" + finalFilePathName + "]上传失败", e);
                    }

                    // Absolute mode records the full disk path; otherwise only the path relative
                    // to the upload directory, as folder plus separator plus name.
                    if (mvc.isAbsoluteFile()) {
                        fileMap.put(fieldName, new GENEMultipartFile(fieldName, finalFilePathName, fileName));
                    } else {
                        fileMap.put(fieldName, new GENEMultipartFile(fieldName, fileFolder + LifeFile.DIR_SEPARATOR + fileName, fileName));
                    }

                    this.addParameter(fieldName, fileName, parameters);
                }
            }
            if (item.isFormField()) {
                try {
                    // Form fields are decoded as UTF-8; on an unsupported encoding the field is
                    // dropped with a warning.
                    String fieldValue = item.getString("UTF-8");
                    this.addParameter(fieldName, fieldValue, parameters);
                } catch (UnsupportedEncodingException e) {
                    Trace.logWarning("LifeFile", "不支持的编码", e);
                    // ignore
                }
            }
        }
		
        // With no file written, filePathTemp stays empty and filePath is just the folder name.
        fileMap.put("fileFolder", fileFloderTemp);
		fileMap.put("filePath", filePathTemp+fileFloderTemp);

        return new GENEMultipartHttpServletRequest(
                request, parameters, fileMap);
    }

    /**
     * The size rule depends on the extension after the last dot, compared case-insensitively. jpg,
     * jpeg and png may be up to 1024000 bytes and anything else up to 2097152 bytes. So a
     * 1500000-byte PNG is rejected while a PDF of the same size passes. A name without a dot is
     * treated as its own extension and gets the 2M limit.
     */
    public  boolean checkFile(List<FileItem> items, HttpServletRequest request) throws IOException, TranFailException {
            for (Iterator<FileItem> iter = items.iterator(); iter.hasNext(); ) {
                FileItem item = iter.next();
                String fieldName = item.getFieldName();

                if (!item.isFormField()) {
                    String fileName = item.getName();
                    if (fileName.length() > 0) {
                        long size = item.getSize();
                        String filetype = fileName.substring(fileName.lastIndexOf(".") + 1);
                        if(filetype.equalsIgnoreCase("jpg") || filetype.equalsIgnoreCase("jpeg") || filetype.equalsIgnoreCase("png")){
                            if (size > 1024000L) {
                                throw new TranFailException("fileError", fileName+" 过大，图片最大只能支持1M" );
                            }
                        }else{
                            if (size > 2097152L) {
                                throw new TranFailException("fileError", fileName+" 过大，最大只能支持2M" );
                            }
                        }
                    }
                }

                // The checkCode field is verified against the session only in product mode, and a
                // mismatch aborts the upload with EBLN5006.
                if (item.isFormField() && fieldName.equals(PARAM_CHECK_CODE_NAME))
				{
					//验证码
                    String fieldValue = item.getString("UTF-8");
                    //如果是校验码，则需要跟Session中的进行对比，否则拒绝进入
                    String productMode = LifeStandard.getBankSettingsValue("productMode");
                    if("true".equals(productMode) && (!(canPass(request, fieldValue))))
                    {
                        throw new TranFailException("EBLN5006", "验证码输入有误，请重新输入验证码");
                    }
                }
            }
        return true;
    }

    public  void cleanup(MultipartHttpServletRequest request) {

    }

    /**
     * A positive per-request limit wins; zero or a negative value falls back to the controller
     * default.
     */
    private  long getMaxFileSize(UploadRequest mvc) {
        long result = mvc.getMaxFileSize();
        if (result > 0) {
            return result;
        } else {
            return this.maxFileSize;
        }
    }

    /**
     * Anything that is not an existing directory, including a missing path, is logged and then
     * created with all its parents.
     */
    private  void checkFolder(String folder) {
        File tmpFile = new File(folder);
        if (!tmpFile.isDirectory()) {
            Trace.logError("LifeFile", "本地目录--->" + folder + " 不可用");
            LifeFile.makeMultiDirectory(folder);
        }
    }

    /**
     * Values are trimmed and appended, so repeated names accumulate. For example, name=a then
     * name=b gives [a, b]. A null value fails on trim.
     */
    private  void addParameter(String name, String value, Map params) {
        String[] pValues = (String[]) params.get(name);
        if (pValues == null) {
            pValues = new String[]{value.trim()};
            params.put(name, pValues);
        } else {
            String[] npValues = new String[pValues.length + 1];
            System.arraycopy(pValues, 0, npValues, 0, pValues.length);
            // 去除上传参数值两端的空白字符
            npValues[pValues.length] = value.trim();
            pValues = npValues;
            params.put(name, pValues);
        }
    }

    /**
     * With tmpFile set the path ends in a server-date yyyyMMdd folder, so uploads are grouped by
     * day. The directory is created on demand at each call.
     */
    protected String getUploadDirectory() {
        //返回上传目录
		String result;
        if(!tmpFile){
            result = LifeFile.getFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR;
        }else{
            result = LifeFile.getTempFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR +
                    LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
        }
        checkFolder(result);
        return result;
    }

    protected String getTempUploadDir() {
        //返回临时上传目录
        String result = LifeFile.getTempFileRootPath() + tempFileFolder + LifeFile.DIR_SEPARATOR;
        checkFolder(result);
        return result;
    }

    /**
     * Builds a name from a millisecond timestamp followed by a random number from 0 to 999, then
     * the original extension from the last dot. For example, a.png ends in .png, while .profile
     * and a name without a dot get no extension because pos must be greater than 0.
     */
    protected String getFileName(String fileName) {
        String result = LifeStandard.getServerTime("yyyyMMddHHmmssSSS");
        result += (new Random()).nextInt(1000);

        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            String extend = fileName.substring(pos);
            result += extend;
        }
        return result;
    }

    /**
     * Parses the configured string, so a non-numeric value throws NumberFormatException.
     */
    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = Long.parseLong(maxFileSize);
    }

    public void setBufferSize(String bufferSize) {
        this.bufferSize = Integer.parseInt(bufferSize);
    }


    public void setTempFileFolder(String tempFileFolder) {
        this.tempFileFolder = tempFileFolder;
    }


    public void setUploadFileFolder(String uploadFileFolder) {
        this.uploadFileFolder = uploadFileFolder;
    }

    /**
     * The controller handles only action ids registered through addUploadRequest.
     */
    @Override
    public boolean isInCharge(HttpServletRequest request) {
        String mvcId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        if(mvcMap != null && mvcMap.get(mvcId) != null){
            return true;
        }
        return false;

    }

    @Override
    protected void preActionWork(HttpServletRequest request, Context sessionContext, UploadRequest mvc) throws TranFailException {

    }

    @Override
    protected void pstActionWork(HttpServletRequest request, Context sessionContext, UploadRequest mvc, Throwable throwable) throws TranFailException {

    }

    /**
     * Runs just before the flow executes and puts the data source name into the context under
     * TEntity.dataSourceName.
     */
    @Override
	protected void preContextWork(HttpServletRequest request, Context sessionContext, Context context, UploadRequest mvc) throws TranFailException {
    	String dsName = LifePlatManager.getBankDBSource("060000");
        context.put(TEntity.dataSourceName, dsName);
        mvc.getUploadFileNameFiled();
    }

    public boolean isTmpFile() {
        return tmpFile;
    }

    public void setTmpFile(boolean tmpFile) {
        this.tmpFile = tmpFile;
    }

    /**
     * The model carries only the exception under ATTR_EXCEPTION and no error code or message
     * fields.
     */
    public ModelAndView handleException(HttpServletRequest request,
                                              HttpServletResponse response, Exception ex){
        Map model = new HashMap();
        model.put(GENEConstance.ATTR_EXCEPTION, ex);
        UploadView view = new UploadView();

        return new ModelAndView(model, view);
    }


}
