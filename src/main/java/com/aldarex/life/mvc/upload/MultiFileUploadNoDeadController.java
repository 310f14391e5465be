/*
 * Handles multipart upload requests whose action id is registered in mvcMap. doRequest checks the
 * content type and calls resolverMultipart, which parses the items with commons-fileupload, checks
 * a verification code in production mode, writes each file into one per-request folder and wraps
 * form values and file descriptors in a GENEMultipartHttpServletRequest. It then optionally checks
 * the session, runs the preActionWork hook and calls executeGENELogic, which runs the configured
 * flow on a cloned context and commits or rolls back its transaction. A failure at any stage
 * becomes error code and message entries in the model rendered by UploadView.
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

public class MultiFileUploadNoDeadController extends UploadController {

	/**
	 * Model keys under which every failure path of doRequest reports its code and message.
	 */
	private static final String ERROR_CODE_FIELD = "errorCodeField";
	private static final String ERROR_MSG_FIELD = "errorMsgField";
	/**
	 * Used whenever the caught exception is not a GENEException and so carries no code of its own.
	 */
	private static final String DEFAULT_ERROR_CODE = "EBLN0000";
	
	/**
	 * Controller-wide limit of 10485760 bytes, used only when the UploadRequest's own limit is not
	 * positive.
	 */
	private long maxFileSize = 10 * 1024 * 1024;
	/**
	 * Size threshold for DiskFileItemFactory: items larger than 10240 bytes are buffered in the
	 * temp directory rather than in memory.
	 */
	private int bufferSize = 10 * 1024;
	
	/**
	 * Folder names appended to the LifeFile root paths by getTempUploadDir and getUploadDirectory.
	 */
	private String tempFileFolder = null;
	private String uploadFileFolder = null;
	
	/**
	 * Selects the dated temp location (true) or the permanent file root (false) in
	 * getUploadDirectory.
	 */
	private boolean tmpFile = true;

	/**
	 * Maps action id to UploadRequest; filled by addUploadRequest and read by isInCharge,
	 * doRequest, resolverMultipart and executeGENELogic.
	 */
	private Map mvcMap = new HashMap();
	
	private static final String PARAM_CHECK_CODE_NAME="checkCode";
	private static final String PARAM_SESSION_OBJECT_NAME = "verifyObj";	
	/**
	 * Session key of a Long millisecond time that canPassTimeOut reads and then removes.
	 */
	private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";
	/**
	 * Parameter name under which the generated per-request folder name is published.
	 */
	private static final String dynamicFolderName="remoteFilePath";
	/**
	 * Two minutes, that is 120000 ms.
	 */
	long verifyObjTimeOut = 1000 * 60 * 2;

    /**
	 * 处理请求<br/>
	 * 1，判断请求合法性（是否有权限），若不合法则返回<br/>
	 * 2，若有权限，则尝试取得文件上传请求，处理上传的文件以及表单中的请求信息，并存放在文件表中，若文件上传请求解析失败，则返回<br/>
	 * 3，获得MVC请求，判断是否需要校验session信息，若需要则进行session校验，若校验通过，则将session放入处理请求中<br/>
	 * 4，调取预处理请求方法，此方法只对请求中带的session进行处理，可以用于增加会话校验信息，若出现异常，则返回<br/>
	 * 5，执行customize的逻辑，并将结果返回<br/>
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            回应
	 * @return ModelAndView
	 * 
	 */
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		if(openMonitor) {
			accessInfo.newAccess();
		}
		Map model = new HashMap();
		UploadView view = new UploadView();
        // The action id selects the UploadRequest configuration in mvcMap for this whole request.
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
   	 
        request.getParameter(TEntity.appKeyFieldname);
        //1，判断请求合法性（是否有权限），若不合法则返回
    	GENEMultipartHttpServletRequest multipartRequest = null;
    	UploadRequest mvc = null;
        try {
        	// A non-multipart request is answered with DEFAULT_ERROR_CODE before any parsing or
        	// disk writes happen.
        	boolean isMultipart = isMultipart(request);
        	if (!isMultipart) {
        		Trace.logError("LifeFile", mvcName + "没有文件上传权限");
        		model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE);
        		model.put(ERROR_MSG_FIELD, mvcName + "没有文件上传权限");
        		return new ModelAndView(model, view);
        	}
	        //2，若有权限，则尝试取得文件上传请求，处理上传的文件以及表单中的请求信息，并存放在文件表中，若文件上传请求解析失败，则返回
	        multipartRequest = resolverMultipart(request,null);
        } catch (Exception e) {
        	// Reached on an unmapped action id, a size limit breach, a parse failure, a wrong
        	// check code, a rejected file type or a failed write.
        	Trace.logError("LifeFile", e.getMessage());
        	String errorCode = null;
        	String errorMsg = null;
        	// For a GENEException its code and show message are used, and an empty message is
        	// replaced by the LifeStandard error info for that code, or by "" when none exists;
        	// the same mapping is repeated for every later stage.
        	if(e instanceof GENEException) {
    			errorCode = ((GENEException)e).getErrorCode();
    			errorMsg = ((GENEException)e).getShowMessage();
    			if(errorMsg == null || "".equals(errorMsg)) {
    				LifeErrorInfo lei = LifeStandard.getErrorInfo(errorCode);
    				errorMsg = (lei == null) ?"":lei.getShowMsg();
    			}
    		} else {
    			errorCode = DEFAULT_ERROR_CODE;
    			errorMsg = e.getMessage();
    		}
        	model.put(ERROR_CODE_FIELD, errorCode);
        	model.put(ERROR_MSG_FIELD, errorMsg);
        	return new ModelAndView(model, view);
        }

        //3，获得MVC请求，判断是否需要校验session信息，若需要则进行session校验，若校验通过，则将session放入处理请求中
        mvc = (UploadRequest) mvcMap.get(mvcName);
        // Stays null when no session check is configured, which later skips preActionWork and
        // context chaining.
        Context sessionContext = null;
        // mvc is set here because resolverMultipart throws for action ids missing from mvcMap.
        if (mvc.isCheckSession()) {
        	Session session = null;
        	try {
	        	session = doSessionCheck(multipartRequest, response);
        	} catch(Exception e) {
        		// A session failure removes the files already written by resolverMultipart and
        		// reports only the code EBLN1000, with no message.
        		Trace.logError("LifeSession", "Session not exist or timeout");
	    		deleteUploadedFiles(multipartRequest, mvc);
	    		model.put(ERROR_CODE_FIELD, "EBLN1000");
	    		return new ModelAndView(model, view);
        	}
    		if(session==null){
    			Trace.logError("LifeSession", "Session not exist or timeout");
	    		deleteUploadedFiles(multipartRequest, mvc);
	    		model.put(ERROR_CODE_FIELD, "EBLN1000");
	    		return new ModelAndView(model, view);
	    	}
        	// The session's Context becomes the parent of the flow context in executeGENELogic.
        	sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
        	multipartRequest.setAttribute(GENEConstance.GENE_SESSION, session);
        }
        
        //4，调取预处理请求方法，此方法只对请求中带的session进行处理，可以用于增加会话校验信息，若出现异常，则返回
        try {
        	// preActionWork only runs when a session context was obtained.
        	if (sessionContext != null)
        		preActionWork(multipartRequest, sessionContext, mvc);
        } catch(Exception e) {
        	Trace.logError("LifeFile", e.getMessage());
        	String errorCode = null;
        	String errorMsg = null;
        	if(e instanceof GENEException) {
    			errorCode = ((GENEException)e).getErrorCode();
    			errorMsg = ((GENEException)e).getShowMessage();
    			if(errorMsg == null || "".equals(errorMsg)) {
    				LifeErrorInfo lei = LifeStandard.getErrorInfo(errorCode);
    				errorMsg = (lei == null) ?"":lei.getShowMsg();
    			}
    		} else {
    			errorCode = DEFAULT_ERROR_CODE;
    			errorMsg = e.getMessage();
    		}
        	model.put(ERROR_CODE_FIELD, errorCode);
        	model.put(ERROR_MSG_FIELD, errorMsg);
        	return new ModelAndView(model, view);
        }

        //5，执行customize的逻辑，并将结果返回
        try {
        	// executeGENELogic catches failures inside its own try and reports them in result.e,
        	// so this catch only sees exceptions raised outside that try.
        	GENEFlowExecuteResult result = executeGENELogic(sessionContext, multipartRequest, response);
        	Context context = result.context;
        	// result.flow is null when the factory lookup failed, in which case no output is read.
        	KeyedCollection kcOutput = (result.flow == null) ? null : (KeyedCollection) result.flow.getOutput(mvc.getOpId());
        	// Context and output go into the model even when the flow failed, alongside the error
        	// fields added below.
        	model.put(GENEConstance.ATTR_CONTEXT, context);
        	model.put(GENEConstance.ATTR_FLOW_OUTPUT, kcOutput);
        	if (null != result.e) {
        		Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);
        		String errorCode = null;
        		String errorMsg = null;
        		if(result.e instanceof GENEException) {
        			errorCode = ((GENEException)result.e).getErrorCode();
        			errorMsg = ((GENEException)result.e).getShowMessage();
        			if(errorMsg == null || "".equals(errorMsg)) {
        				LifeErrorInfo lei = LifeStandard.getErrorInfo(errorCode);
        				errorMsg = (lei == null) ?"":lei.getShowMsg();
        			}
        		} else {
        			errorCode = DEFAULT_ERROR_CODE;
        			errorMsg = result.e.getMessage();
        		}
	        	model.put(ERROR_CODE_FIELD, errorCode);
	        	model.put(ERROR_MSG_FIELD, errorMsg);
	        }
        } catch (Exception e) {
        	Trace.logError("LifeFile", e.getMessage());
        	String errorCode = null;
        	String errorMsg = null;
        	if(e instanceof GENEException) {
    			errorCode = ((GENEException)e).getErrorCode();
    			errorMsg = ((GENEException)e).getShowMessage();
    			if(errorMsg == null || "".equals(errorMsg)) {
    				LifeErrorInfo lei = LifeStandard.getErrorInfo(errorCode);
    				errorMsg = (lei == null) ?"":lei.getShowMsg();
    			}
    		} else {
    			errorCode = DEFAULT_ERROR_CODE;
    			errorMsg = e.getMessage();
    		}
        	model.put(ERROR_CODE_FIELD, errorCode);
        	model.put(ERROR_MSG_FIELD, errorMsg);
        	return new ModelAndView(model, view);
        }
        
		return new ModelAndView(model, view);
	}
	
	/**
	 * Outside production mode this always passes. Otherwise it is true only when the stored time
	 * lies less than verifyObjTimeOut in the past, e.g. stored 1000 and now 100000 gives 99000 <
	 * 120000, so true. The attribute is removed after the check, so a second call in the same
	 * session returns false.
	 */
	private boolean canPassTimeOut(HttpServletRequest request, String code){
		//非生产模式，不开启验证码验证
		String productMode = LifeStandard.getBankSettingsValue("productMode");
    	
    	if(!"true".equals(productMode))
    		return true;
     	HttpSession cSession = request.getSession();
     	Long session_verifyObjTime = (Long) cSession.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);   
	        long currentTime = System.currentTimeMillis();
	        if(null==session_verifyObjTime)
	           {return false;} 
	        boolean isTimeout = (currentTime-session_verifyObjTime)<verifyObjTimeOut;
	        cSession.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME); 
       
        return isTimeout;
  	}
	
	/**
	 * Outside production mode this always passes. Otherwise the code is compared
	 * case-insensitively with the session string under verifyObj. That string is removed before
	 * the comparison, so each stored code can be checked only once, and a null on either side
	 * fails.
	 */
	private boolean canPass(HttpServletRequest request, String code){
		//非生产模式，不开启验证码验证
		String productMode = LifeStandard.getBankSettingsValue("productMode");
    	
    	if(!"true".equals(productMode))
    		return true;
        String verifyCode = code;
        System.out.println("==============="+verifyCode);
        String formId = request.getParameter("formId");
        
    	boolean isMatch;
     	HttpSession cSession = request.getSession();
     	String verifyStr = (String) cSession.getAttribute(PARAM_SESSION_OBJECT_NAME);
     	Object sesionFormId = cSession.getAttribute("session_formid");
     	cSession.removeAttribute(PARAM_SESSION_OBJECT_NAME); 
        
        if(verifyStr!=null&&verifyCode!=null&& verifyCode.equalsIgnoreCase(verifyStr))
        	isMatch=true;
        else
            isMatch=false;
        
        return isMatch;
  	}
	/**
	 * Looks up the flow by the UploadRequest's bizId and runs operation opId on a per-request
	 * clone of the flow's context. The request data, the servlet request and, via preContextWork,
	 * the user data are loaded into it before execution. Success commits the context's transaction
	 * manager, and any exception is stored in result.e with a rollback.
	 */
	protected GENEFlowExecuteResult executeGENELogic(Context sessionContext, GENEMultipartHttpServletRequest request, HttpServletResponse response) {
		
        String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
        UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
        
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager transactionManager = null;
		String flowId = mvc.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,	"begin to execute flow " + flowId + " ..."); 
        String opId = mvc.getOpId();
        
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow "+ flowId + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(flowId);
			result.flow = flow;
			// Each request works on a clone, so request data is written to that copy rather than
			// to the context the flow returned.
			Context context = (Context) flow.getContext().clone();
			result.context = context;
			
			// Chaining happens only when the clone has no parent yet; the warning is logged in
			// every other case, including a non-null sessionContext when a parent already exists.
			if (sessionContext != null && (context.getParentContextName() == null))
				context.chainedTo(sessionContext);
			else
				GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "The sessionContext is null , maybe a unvalid session request ...");
			// The transaction service may be absent, so commit and rollback are both guarded.
			transactionManager = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);			

			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");

			doUpdateModel(request, context, flow, opId);
			doPreprocessModelData(request, context, flow, opId);
			
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);

			preContextWork(request, sessionContext, context, mvc);			
			
			// result.result is set only when execute and commit both succeed.
			String retValue = flow.execute(context, opId);
			if(transactionManager != null) 
				transactionManager.commit();
			result.result = retValue;
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to execute flow " + flowId, e);
			result.e = e;

			if(transactionManager != null)
				transactionManager.rollback();
		}

		return result;
	}

	/**
	 * A second UploadRequest with the same id replaces the first.
	 */
	public void addUploadRequest(UploadRequest mvc) {
		 mvcMap.put(mvc.getId(), mvc);
	}

	/**
	 * commons-fileupload accepts only POST requests whose content type starts with multipart/.
	 */
	public boolean isMultipart(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }
	
    public GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener) throws GENEException {
    	String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
    	UploadRequest mvc = null;
    	if ((mvc = (UploadRequest) mvcMap.get(mvcName)) == null) {
    		Trace.logError("LifeFile", mvcName + "没有文件上传权限");
    		throw new TranFailException("EBLN0000", mvcName + "没有文件上传权限");
    	}
    	
    	// getTempUploadDir creates the buffering directory if it is missing.
    	DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize, new File(getTempUploadDir()));
        ServletFileUpload upload = new ServletFileUpload(factory);
        // setSizeMax limits the size of the complete request, all files and fields together, not
        // each single file.
        upload.setSizeMax(getMaxFileSize(mvc));
        
        List items;
        try {
			items = upload.parseRequest(request);
		} catch (FileUploadBase.SizeLimitExceededException ex) {
			// Integer division rounds the limit down to whole megabytes, e.g. 1572864 bytes is
			// shown as 1M.
			Trace.logError("LifeFile", "文件上传大小超过" + (getMaxFileSize(mvc)/1024/1024) + "M", ex);
			throw new UploadFileFailedException("文件上传大小超过" + (getMaxFileSize(mvc)/1024/1024) + "M");
		} catch (FileUploadException ex) {
			Trace.logError("LifeFile", "文件上传请求处理失败", ex);
			throw new TranFailException("EBLN0000", "文件上传请求处理失败", ex);
		}
	    
	    Map parameters = new HashMap();
	    
	    Map fileMap = new HashMap();
	    String fileFloderTemp="";
	    String filePathTemp="";
	    try {
	    	// The check code is verified before any file is written, so a wrong code aborts with
	    	// no disk writes; an IOException from it is ignored.
	    	this.checkFile(items, request);
		} catch (IOException e1) {
		}
	    // One folder per request: RadomUtil.generateString(5) followed by a 14-digit
	    // yyyyMMddHHmmss timestamp, shared by all files of the request.
	    String fileFolder=RadomUtil.generateString(5);
	    SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
	    fileFloderTemp=fileFolder=fileFolder+sdf.format(new Date());
	    System.out.println("=========================fileFolder:"+fileFolder);
	    this.addParameter(dynamicFolderName, fileFolder,parameters);
	    Iterator i = items.iterator();
	    while (i.hasNext()) {
	        FileItem item = (FileItem) i.next();
	        String fieldName = item.getFieldName();
	        
	        if (!item.isFormField()) {	        	
	        	String fileName = item.getName();
	        	String fileNameShort = fileName;
	        	if (StringUtils.isNotEmpty(fileName)) {
	        		// Strips any client path with either separator, e.g. C:\docs\a.txt becomes
	        		// a.txt.
	        		int sepPos = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
	        		if (sepPos >= 0) {
	        			fileNameShort = fileName.substring(sepPos + 1);
	        		}
	        	}
	        	// File inputs left empty arrive with an empty name and are skipped.
	        	if (fileNameShort.length() > 0) {
	        		//验证文件格式
	        		mvc.validateType(fileNameShort);
	        		
	        		String uploadPath = getUploadDirectory();
	        		filePathTemp=uploadPath;
	        		// finalFileName is relative to the upload directory, finalFilePathName is
	        		// absolute; two files with the same short name in one request get the same
	        		// path, so the later write replaces the earlier.
	        		String finalFileName = fileFolder + LifeFile.DIR_SEPARATOR + fileNameShort;
	        		String fileFloder=uploadPath+fileFolder;
	        		String finalFilePathName = uploadPath + fileFolder+ LifeFile.DIR_SEPARATOR+ fileNameShort;
	        		
	        		File floder;
	        		if(!(floder=new File(fileFloder)).exists()){
	        			floder.mkdirs();
	        		}
	        		try {
	        			File file = new File(finalFilePathName);
	        			item.write(file);
	        			Trace.logDebug("LifeFile", "文件[" + finalFilePathName + "]上传成功");
					} catch (Exception ex) {
						Trace.logError("LifeFile", "文件[" + finalFilePathName + "]上传失败", ex);
			        	// Write failures become TranFailException with code EBLN0000, which
			        	// doRequest maps to its error fields.
			        	throw new TranFailException("EBLN0000", "文件[" + finalFilePathName + "]上传失败", ex);
					}
					//判断是否本地绝对路径，是否需要格式化路径
					if (mvc.isAbsoluteFile()) {
						// fileMap keeps only the last file per field name, while parameters
						// collects every short name of that field.
						fileMap.put(fieldName, new GENEMultipartFile(fieldName, finalFilePathName, fileNameShort));
					} else {
						fileMap.put(fieldName, new GENEMultipartFile(fieldName, finalFileName, fileNameShort));
					}
					this.addParameter(fieldName, fileNameShort, parameters);
	        	}
	        }
	        // Form values are decoded as UTF-8; a field whose encoding is rejected is logged and
	        // left out.
	        if (item.isFormField()) {
	        	String fieldValue;
				try {
					fieldValue = item.getString("UTF-8");
					this.addParameter(fieldName, fieldValue, parameters);
				} catch (UnsupportedEncodingException e) {
					Trace.logWarning("LifeFile", "不支持的编码", e);
				}
	        }
	    }
	    // Extra fileMap entries; when no file was written, filePathTemp is still "", so filePath
	    // holds only the folder name.
	    fileMap.put("fileFolder", fileFloderTemp);
	    fileMap.put("filePath", filePathTemp+fileFloderTemp);
    	return new GENEMultipartHttpServletRequest(request, parameters, fileMap);
    }
    /**
     * Only a form field named checkCode is examined, and only in production mode, where a mismatch
     * throws EBLN5006. Because canPass removes the session code, a second checkCode field in the
     * same request fails. File items are passed over.
     */
    public boolean  checkFile(List items,HttpServletRequest request) throws IOException, TranFailException
    {
	    Iterator i = items.iterator();
	    while (i.hasNext()) {
	        FileItem item = (FileItem) i.next();
	        String fieldName = item.getFieldName();
	        if (!item.isFormField()) {
	        	fieldName = item.getName();
	            if (fieldName.length() > 0) {
	            	
	                 long fileSize = item.getSize();

	            }
	            continue;
	        }
	        if (item.isFormField() ) {
	        	if(fieldName.equals(PARAM_CHECK_CODE_NAME)) {
		        	String fieldValue = item.getString("UTF-8");
		        	String productMode = LifeStandard.getBankSettingsValue("productMode");
		        boolean canPass = false;
		    	if("true".equals(productMode))
		          {
		        	  canPass = canPass(request, fieldValue);
		        	  if(canPass == false ){
		        		  throw new TranFailException("EBLN5006", "验证码输入有误，请重新输入验证码");  
		        	  }
		          }
	        }
	       }
	    }
		return true; 
    }
    /**
     * Left empty: uploaded files are not removed here.
     */
    public void cleanup(MultipartHttpServletRequest request) {
    	
    }
    
    //文件上传大小优先取MVC配置中的值，未配置时取控制器的配置
    private long getMaxFileSize(UploadRequest mvc) {
    	// E.g. a configured limit of 0 or less falls back to the controller's 10 MB default.
    	long mvcMaxSize = mvc.getMaxFileSize();
    	if(mvcMaxSize > 0)
    		return mvcMaxSize;
    	else
    		return maxFileSize;
    }
    
    /**
     * A missing directory is logged as an error, then created with all its parents.
     */
    private void checkFolder(String folderPath) {
    	File file = new File(folderPath);
    	if (!file.isDirectory()) {
    		Trace.logError("LifeFile", "本地目录--->" + folderPath + " 不可用");
    		LifeFile.makeMultiDirectory(folderPath);
    	}
    }
    
    /**
     * Builds the servlet-style String[] parameter shape: adding a then b under one key yields {a,
     * b}.
     */
    private void addParameter(String key, String value, Map map) {
    	Object preValueObj = map.get(key);
		if (preValueObj == null) {
			map.put(key, new String[] {value});
		} else {
			int len = ((String[]) preValueObj).length;
			String[] sArr = new String[len + 1];
			System.arraycopy(preValueObj, 0, sArr, 0, len);
			sArr[len] = value;
			map.put(key, sArr);
		}
    }
    
    /**
     * With tmpFile true the result is tempRoot + uploadFileFolder + / + yyyyMMdd + /; otherwise
     * fileRoot + uploadFileFolder + /. The trailing separator lets callers append the folder name
     * directly, and the directory is created if it is absent.
     */
    protected String getUploadDirectory() {
    	String dir = null;
    	if (!tmpFile) {
    		dir = LifeFile.getFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR;
    	} else {
    		dir = LifeFile.getTempFileRootPath() + uploadFileFolder + LifeFile.DIR_SEPARATOR + LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
    	}
    	checkFolder(dir);
    	return dir;
    }
	
	/**
	 * Buffer directory for DiskFileItemFactory, created on demand.
	 */
	protected String getTempUploadDir() {
		String dir = LifeFile.getTempFileRootPath() + tempFileFolder + LifeFile.DIR_SEPARATOR;
		checkFolder(dir);
		return dir;
	}
	
	/**
	 * Builds a name from the server time down to milliseconds plus a random 0 to 999 and keeps the
	 * extension from the last dot, e.g. report.pdf keeps .pdf. A name whose only dot is the first
	 * character, such as .cfg, gets no extension because dotPos must be above 0.
	 */
	protected String getFileName(String fileName) {
		String generateName = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000);
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos > 0)
			return generateName + fileName.substring(dotPos);
		else
			return generateName;
	}
	
	/**
	 * Non-numeric input throws NumberFormatException; the value is in bytes.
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
	 * True only for action ids registered through addUploadRequest.
	 */
	public boolean isInCharge(HttpServletRequest request) {
		
		String actionId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);

		if (mvcMap != null && mvcMap.get(actionId) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Empty hook for subclasses; doRequest calls it only when a session context exists.
	 */
	protected void preActionWork(HttpServletRequest request,
			Context sessionContext, UploadRequest mvc) throws TranFailException {
	}
	
	protected void pstActionWork(HttpServletRequest request,
			Context sessionContext, UploadRequest mvc, Throwable throwable) throws TranFailException {
	}

	/**
	 * Session user data is added only for UploadRequests that require a session check.
	 */
	protected void preContextWork(HttpServletRequest request,
			Context sessionContext, Context context, UploadRequest mvc) throws TranFailException {
		if (mvc != null && mvc.isCheckSession()) {
			addBusinessInfo(request, context, mvc);
		}
	}

	public boolean isTmpFile() {
		return tmpFile;
	}

	public void setTmpFile(boolean tmpFile) {
		this.tmpFile = tmpFile;
	}

	/**
	 * Puts the exception into the model under ATTR_EXCEPTION and renders it with UploadView.
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Exception e) {
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		UploadView view = new UploadView();
		return new ModelAndView(model, view);
	}
	
	/**
	 * The appKey request parameter selects both the Session and the MVCEntity. The entity comes
	 * from the sessionData_cache cache when cacheServiceFlag is "true", and otherwise from the
	 * session attribute named by appKey. Its user, branch and role fields are copied into the flow
	 * context.
	 */
	private void addBusinessInfo(HttpServletRequest request, Context context, UploadRequest mvc) throws TranFailException {
		
		if (mvc != null) {
		
			String appKey = request.getParameter(TEntity.appKeyFieldname);		
			Session session = (Session) sessionManager.getSessions().get(appKey);
			
			MVCEntity mvcEntity = null;
			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
			if ("true".equals(cacheServiceFlag)) {
				Cache cache;
				try {
					cache = LifeStandard.getCache("sessionData_cache");
				} catch (TranFailException e) {
					e.printStackTrace();
					// A cache lookup failure is rethrown as TranFailException, which
					// executeGENELogic records in result.e.
					throw new TranFailException(e);
				}

				mvcEntity = (MVCEntity) cache.get(appKey);
			} else {
				mvcEntity = (MVCEntity) session.getAttribute(appKey);
			}
			String bankId =  mvcEntity.getBankId();
			String channel = mvcEntity.getChannel();
			String responseFormat = request.getParameter(TEntity.responseFormat);
			
			String actionId = request.getRequestURI();
			String method = request.getMethod();			
			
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
			context.put(TEntity.appKeyFieldname, appKey);

		}
		
	}
	
}
