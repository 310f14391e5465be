/*
 * Handles multipart upload requests end to end. resolverMultipart checks that the action id is
 * registered, parses the body with Commons FileUpload, enforces size and check-code rules in
 * checkFile, writes each file into a per-request folder and wraps the form fields and stored files
 * in a new request. doRequest then optionally checks the session, runs the configured flow through
 * executeGENELogic and turns failures into error code and message entries in the view model.
 * Upload definitions live in mvcMap, filled by addUploadRequest, so they must be registered before
 * requests arrive.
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
import com.aldarex.life.log.LifeActionLoggerFactory;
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

/**
 * Every entry point finds its upload definition in mvcMap using the action id request attribute,
 * so all of them share that one lookup.
 */
public class MultiFileUploadViewRequestController extends
		UploadController {
	
	/**
	 * Model keys under which doRequest stores the error code and the message to show for a
	 * failure.
	 */
	private static final String ERROR_CODE_FIELD = "errorCodeField";
	
	private static final String ERROR_MSG_FIELD = "errorMsgField";
	
	/**
	 * Error code used when a failure is not a GENEException and so carries no code of its own.
	 */
	private static final String DEFAULT_ERROR_CODE = "EBLN0000";	
	
	/**
	 * Default limit for the whole request, 10 * 1024 * 1024 = 10,485,760 bytes, used only when the
	 * upload definition gives no positive limit.
	 */
	private long maxFileSize = 10 * 1024 * 1024;
	
	/**
	 * Threshold in bytes (10 * 1024 = 10,240) passed to DiskFileItemFactory: items up to this size
	 * stay in memory, larger ones are spooled to the temporary directory.
	 */
	private int bufferSize = 10 * 1024;
	
	/**
	 * Folder names appended to the temporary or permanent file root by getTempUploadDir and
	 * getUploadDirectory.
	 */
	private String tempFileFolder = null;
	
	private String uploadFileFolder = null;
	
	/*使用临时目录*/
	private boolean tmpFile = true;
	
	/**
	 * Upload definitions keyed by id; addUploadRequest writes them and each request only reads
	 * them.
	 */
	private Map mvcMap = new HashMap();
		
	/**
	 * 表单中的验证码名称
	 */
	private static final String PARAM_CHECK_CODE_NAME = "checkCode";

	/**
	 * session中的验证对象名
	 */
	private static final String PARAM_SESSION_OBJECT_NAME = "verifyObj";
	
	/**
	 * Session attribute holding a Long time in milliseconds, compared by canPassTimeOut against
	 * verifyObjTimeOut.
	 */
	private static final String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";
	
	/**
	 * Parameter name under which resolverMultipart publishes the generated per-request folder name
	 * to the flow.
	 */
	private static final String dynamicFolderName = "remoteFilePath";
	
	/**
	 * 2 * 60 * 1000 = 120,000 ms.
	 */
	long verifyObjTimeOut = 2*60*1000;//验证码有效期2分钟
	
	public MultiFileUploadViewRequestController() {
	}

	@Override
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {	
		if (openMonitor) {
			accessInfo.newAccess();
		}
		GENEMultipartHttpServletRequest theRequest = null;
		Map model = new HashMap();
		UploadView view = new UploadView();
		// The action id selects the upload definition here and again inside resolverMultipart and
		// executeGENELogic.
		String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		//文件解析
		try {
			// A non-multipart request gets an error model rather than an exception, so the view
			// still renders.
			if (!isMultipart(request)) {
				Trace.logError("LifeFile", mvcName+"没有文件上传权限");
				model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE);
				model.put(ERROR_MSG_FIELD, mvcName+"没有文件上传权限");
				return new ModelAndView(model, view);
			}
			// resolverMultipart throws when no definition is registered for mvcName, so mvc read
			// below is non-null once this succeeds.
			theRequest = resolverMultipart(request, null);
		} catch(Exception e) {
			Trace.logError("LifeFile", e.getMessage());
			String errorCode = DEFAULT_ERROR_CODE;
			String showMsg = e.getMessage();
			// A GENEException supplies its own code and message; when its message is empty the
			// code is looked up in LifeStandard's error table, falling back to an empty string if
			// no entry exists.
			if (e instanceof GENEException) {
				errorCode = ((GENEException)e).getErrorCode();	
				showMsg = ((GENEException)e).getShowMessage();
				if (showMsg ==null || "".equals(showMsg)) {	
					LifeErrorInfo erInfo = LifeStandard.getErrorInfo(errorCode);				
					showMsg = (erInfo != null) ? erInfo.getShowMsg() : "";
				}
			}
			model.put(ERROR_CODE_FIELD, errorCode);
			model.put(ERROR_MSG_FIELD, showMsg);
			return new ModelAndView(model, view);
		}
		
		UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
		
		/*session验证*/
		Session session = null;
		Context sessionContext = null;
		// On a failed or missing session the files already written for this request are deleted
		// before returning the fixed session error code, so nothing is left on disk.
		if (mvc.isCheckSession()) {
			try {
				session = doSessionCheck(theRequest, response);
			} catch (Exception e1) {
				Trace.logError("LifeSession", "Session not exist or timeout");
				deleteUploadedFiles(theRequest, mvc);
				model.put(ERROR_CODE_FIELD, "EBLN1000");
				return new ModelAndView(model, view);
			}
			if (session == null) {
				Trace.logError("LifeSession", "Session not exist or timeout");
				deleteUploadedFiles(theRequest, mvc);
				model.put(ERROR_CODE_FIELD, "EBLN1000");
				return new ModelAndView(model, view);
			}	
			// The session's context is passed to executeGENELogic so the flow context can be
			// chained to it.
			sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);		
			theRequest.setAttribute(GENEConstance.GENE_SESSION, session);			
		}
		
		Context context = null;
		Exception actionEx = null;
		try {
			// the session context is passed, so the flow context is chained to it
			GENEFlowExecuteResult result = executeGENELogic(sessionContext, theRequest, response);
			context = result.context;
			// Flow output is read only when the flow was obtained; if getGENEFlow failed,
			// result.flow is null.
			KeyedCollection outputPo = (result.flow != null) ? (KeyedCollection) result.flow.getOutput(mvc.getOpId()) : null;
			model.put(GENEConstance.ATTR_CONTEXT, context);
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, outputPo);
			// executeGENELogic catches flow errors itself and returns them in result.e, so this
			// branch, not the catch below, is the usual failure path; context and output stay in
			// the model.
			if (result.e != null) {
				Trace.logError(GENEConstance.GENE_MVC,result.e.getMessage(),
						result.e);
				String errorCode = DEFAULT_ERROR_CODE;
				String showMsg = result.e.getMessage();
				if (result.e instanceof GENEException) {
					errorCode = ((GENEException)result.e).getErrorCode();
					showMsg = ((GENEException)result.e).getShowMessage();
					if (showMsg ==null || "".equals(showMsg)) {
						LifeErrorInfo erInfo = LifeStandard.getErrorInfo(errorCode);				
						showMsg = (erInfo != null) ? erInfo.getShowMsg() : "";
					}
				}
				model.put(ERROR_CODE_FIELD, errorCode);
				model.put(ERROR_MSG_FIELD, showMsg);
			}
		} catch (Exception e) {
			// Kept so the finally block can pass it to post-processing.
			actionEx = e;
			Trace.logError("LifeFile", e.getMessage());
			String errorCode = DEFAULT_ERROR_CODE;
			String showMsg = e.getMessage();
			if (e instanceof GENEException) {
				errorCode = ((GENEException)e).getErrorCode();
				showMsg = ((GENEException)e).getShowMessage();
				if (showMsg ==null || "".equals(showMsg)) {
					LifeErrorInfo erInfo = LifeStandard.getErrorInfo(errorCode);				
					showMsg = (erInfo != null) ? erInfo.getShowMsg() : "";
				}
			}
			model.put(ERROR_CODE_FIELD, errorCode);
			model.put(ERROR_MSG_FIELD, showMsg);
			return new ModelAndView(model, view);
		} finally {
			//执行业务后处理,session存在的情况下才进行后处理
			if (sessionContext != null && context != null) {
				// Runs in the finally block, so it also follows the early return in the catch, but
				// only when a session context was set up and a flow context exists.
				pstActionWork(theRequest, context, mvc, actionEx);
			}
		}
	
		return new ModelAndView(model, view);
	}

	/**
	 * Outside product mode every call passes. Otherwise the stored time must be under 120,000 ms
	 * old, e.g. stored 100,000 ms ago passes and 130,000 ms ago fails; the time is then removed so
	 * a second call fails, while a missing time fails without touching the session.
	 */
	private boolean canPassTimeOut(HttpServletRequest request, String inputCode){
		String mode = LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(mode)){ return true; }
		HttpSession session = request.getSession(); 
		Long session_verifyObjTime = (Long)session.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		long time = System.currentTimeMillis();
		if(session_verifyObjTime == null){ return false; }
		boolean pass = (time - session_verifyObjTime) < verifyObjTimeOut;
		session.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		return pass;
	}
	
	//验证验证码
	private boolean canPass(HttpServletRequest request, String inputCode) {
		// Outside product mode any code, even null, passes without reading or clearing the
		// session.
		String mode = LifeStandard.getBankSettingsValue("productMode");
		if(!"true".equals(mode)){ return true; }
		String checkCode = inputCode;
		System.out.println("==============="+checkCode);
		String formId=request.getParameter("formId");
		HttpSession session = request.getSession(); 
		String sessionCode = (String) session.getAttribute(PARAM_SESSION_OBJECT_NAME);
		Object session_formid=session.getAttribute("session_formid");
		//清理验证码 保证只有本次有效
		session.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		// Null on either side fails; the comparison ignores case, so "aB3x" matches a stored
		// "AB3X".
		if(sessionCode == null || checkCode == null || !checkCode.equalsIgnoreCase(sessionCode)) {
			return false;
		}
		return true;

	}
	
	
	/**
	 * 执行业务逻辑
	 */
	@Override
	protected GENEFlowExecuteResult executeGENELogic(Context sessionContext,GENEMultipartHttpServletRequest request,
			HttpServletResponse response) {
		// Looks the definition up again from the request attribute; its biz id names the flow and
		// its op id the operation to run.
		GENEFlow flow = null;
		Context context = null;
		String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager trxSvc = null;
		String flowId = mvc.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
				"begin to execute flow " + flowId + " ...");
		String opId = mvc.getOpId();
		try{
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Get flow " + flowId + "  from factory...");
			flow=geneFactory.getGENEFlow(flowId);
			result.flow = flow;
			// Each request works on its own clone of the flow's context rather than the one the
			// flow holds.
			context=(Context) flow.getContext().clone();
			result.context = context;
			//从session获取预定义的上下文
			if (sessionContext != null && context.getParentContextName() == null) {
				context.chainedTo(sessionContext);
			} else {
				GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0,
						"The sessionContext is null , maybe a unvalid session request ...");
			}
			// The transaction service may be absent; when present it is committed only after
			// execute returns and rolled back on any exception.
			trxSvc = (GENETransactionManager) context.getService(
					GENEConstance.TRX_SVC_NAME);
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0,
					"Update the request data ...");
			//将请求中的参数信息置入model数据容器
			doUpdateModel(request, context, flow, opId);
			// Order matters: request data goes into the context and is preprocessed, the request
			// itself is stored, then business data is added, all before the flow executes.
			doPreprocessModelData(request, context, flow, opId);
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);
			//处理业务上下文相关信息
			preContextWork(request, sessionContext, context, mvc);
			// The returned value is recorded only on success; on failure result.result stays
			// unset.
			String retValue = flow.execute(context, opId);
			if (trxSvc != null) {
				trxSvc.commit();
			}
			result.result = retValue;
		} catch(Exception e) {
			// Errors are not rethrown: they go into result.e, and result.flow and result.context
			// keep whatever was set before the failure.
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to execute flow " + flowId, e);
			result.e = e;
			if (trxSvc != null) {
				trxSvc.rollback();
			}
		}
		return result;
	}
	
	/**
	 * A second definition with the same id replaces the first.
	 */
	@Override
	public void addUploadRequest(UploadRequest mvc) {
		mvcMap.put(mvc.getId(), mvc);
	}
	
	/**
	 * Commons FileUpload returns true only for POST requests whose content type starts with
	 * "multipart/".
	 */
	@Override
	public boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}
	
	/**
	 * 处理表单中上传的文件
	 * 
	 * @param request
	 * @param uploadStatusListener
	 * @return
	 * @throws GENEException
	 */
	@Override
	public GENEMultipartHttpServletRequest resolverMultipart(
			HttpServletRequest request, UploadStatusListener uploadStatusListener)
			throws GENEException {
		// An unregistered action id is rejected before the body is parsed, so no temporary files
		// are created for it.
		String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		UploadRequest mvc = (UploadRequest) mvcMap.get(mvcName);
		if (mvc == null) {
			Trace.logError("LifeFile", mvcName+"没有文件上传权限");
			throw new TranFailException("EBLN0000",mvcName+"没有文件上传权限");
		}
		Map parameters = null;
		// Spooled items go into the temporary upload directory, which getTempUploadDir creates if
		// missing.
		DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize,
				new File(getTempUploadDir()));
		ServletFileUpload upload = new ServletFileUpload(factory);
		
		// This caps the whole request, not a single file; per-file limits are applied afterwards
		// in checkFile.
		upload.setSizeMax(getMaxFileSize(mvc));
		
		List items = null;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadBase.SizeLimitExceededException ex) {
			// The limit is shown in whole megabytes by integer division, e.g. 5,000,000 bytes
			// gives 5,000,000/1024/1024 = 4.
			Trace.logError("LifeFile", "文件上传大小超过"+getMaxFileSize(mvc)/1024/1024 + "M", ex);
			throw new UploadFileFailedException("文件上传大小超过"+getMaxFileSize(mvc)/1024/1024 + "M");
		} catch (FileUploadException ex) {
			Trace.logError("LifeFile", "文件上传请求处理失败", ex);
			throw new TranFailException("EBLN0000","文件上传请求处理失败", ex);
		}
		parameters = new HashMap();
		Map fileMap = new HashMap();
		String filePathTemp = "";
		try {
			// A TranFailException from a size or check-code failure propagates out of this method
			// and becomes an error model in doRequest; only IOException is caught here.
			checkFile(items,request);
		} catch (IOException e){
		}
		// The folder name is the RadomUtil.generateString(5) value followed by a 14-digit
		// timestamp, so all files of one request share one folder.
		String fileFolder = RadomUtil.generateString(5);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		fileFolder = fileFolder+ sdf.format(new Date());
		String fileFloderTemp = fileFolder;
		System.out.println("=========================fileFolder:"+fileFolder);
		// Published as a parameter so the flow can find where this request's files were stored.
		addParameter(dynamicFolderName,fileFolder,parameters);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			FileItem item = (FileItem) iter.next();
			String fieldName = item.getFieldName();
			
			// 处理上传的文件
			if (!item.isFormField()) {
				String fileName = item.getName();
				// Client paths are cut to the last segment, e.g. "C:\docs\a.pdf" becomes "a.pdf"
				// and "x/y/b.png" becomes "b.png".
				if (StringUtils.isNotEmpty(fileName) && fileName.indexOf("\\")>=0) {
					fileName = StringUtils.substringAfterLast(fileName, "\\");
				}
				// 去掉路径部分，防止写到上传目录之外
				if (StringUtils.isNotEmpty(fileName) && fileName.indexOf("/")>=0) {
					fileName = StringUtils.substringAfterLast(fileName, "/");
				}
				// An empty name, as from a file input left blank, stores nothing and adds no
				// parameter.
				if (fileName.length() > 0) {
					// validateType may throw, which aborts the parse and leaves files written for
					// earlier items in place.
					mvc.validateType(item);
					String dirPath = getUploadDirectory();
					
					filePathTemp = dirPath;
					// The generated name is always computed but used only when the plain name is
					// already taken in this folder.
					String finalFileName = getFileName(fileName);
					String finalDirectoryPath = dirPath+fileFolder;
					String finalFilePathName = dirPath+fileFolder+LifeFile.DIR_SEPARATOR+fileName;
					// a name already stored by this request gives way to the generated one
					if (new File(finalFilePathName).exists()) {
						fileName = finalFileName;
						finalFilePathName = dirPath+fileFolder+LifeFile.DIR_SEPARATOR+fileName;
					}
					// The per-request directory is created only when the first non-empty file
					// arrives.
					File dirFile = new File(finalDirectoryPath);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					try {
						File uploadedFile = new File (finalFilePathName);
						// A write failure aborts the whole request with an exception; earlier
						// files stay on disk.
						item.write(uploadedFile);				
						Trace.logDebug("LifeFile", "文件["+finalFilePathName+"]上传成功");
					} catch (Exception ex) {
						Trace.logError("LifeFile", "文件["+finalFilePathName+"]上传失败", ex);
						throw new TranFailException("EBLN0000", "文件["+finalFilePathName+"]上传失败", ex);
					}
					// Absolute definitions record the full disk path; others record the path
					// relative to the upload directory, "folder/name".
					if (mvc.isAbsoluteFile()) {
						fileMap.put(fieldName, new GENEMultipartFile(
								fieldName, finalFilePathName, fileName));
					} else {
						fileMap.put(fieldName, new GENEMultipartFile(
								fieldName, fileFolder+LifeFile.DIR_SEPARATOR+fileName, fileName));
					}
					// The parameter value is the stored name, so a renamed file is seen under its
					// generated name.
					addParameter(fieldName, fileName, parameters);
				}
			}
			
			/* 如果是普通的表单属性字段，则保存到另外的集合中 */
			if (item.isFormField()) {
				try {
					// Form fields are decoded as UTF-8; if that encoding is unsupported the field
					// is only logged and dropped.
					String parameter = item.getString("UTF-8");
					addParameter(fieldName, parameter, parameters);
				} catch (UnsupportedEncodingException e) {
					Trace.logWarning("LifeFile", "不支持的编码",e);
				}
			}			
		}
		// filePath uses the directory of the last stored file; when no file was stored its prefix
		// is the empty string and filePath is just the folder name.
		fileMap.put("fileFolder",fileFloderTemp);
		fileMap.put("filePath",filePathTemp+fileFloderTemp);
		return new GENEMultipartHttpServletRequest(request, parameters, fileMap);
	}
	
	/**
	 * 检查上传文件的格式及大小
	 *
	 * @param lists
	 * @param request
	 * @return true/false
	 * @throws IOException
	 */
	public boolean checkFile(List lists,HttpServletRequest request) throws IOException, TranFailException {
		// Returns true or throws. Images, recognised by a jpg, jpeg or png extension in any case,
		// are limited to 2 MB (2,097,152 bytes), everything else to 10 MB, e.g. "photo.PNG" of
		// 3,000,000 bytes fails while "report.pdf" of the same size passes.
		Iterator iterator = lists.iterator();
		while (iterator.hasNext()) {
			FileItem item = (FileItem) iterator.next();
			String fieldName = item.getFieldName();
			if (!item.isFormField()) {
				String fileName = item.getName();
				if(fileName.length() > 0){
					long size = item.getSize();
					// With no dot, lastIndexOf gives -1 and the whole name becomes the extension,
					// so the file falls under the 10 MB rule.
					String end = fileName.substring(fileName.lastIndexOf(".") + 1);
					if(end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("jpeg") || end.equalsIgnoreCase("png")){
						if (size > 2 * 1024 * 1024) { //2M
							throw new TranFailException("fileError", fileName+" 过大，图片最大只能支持2M");
						}
					}else {
						if (size > 10 * 1024 * 1024) { //10M
							throw new TranFailException("fileError", fileName+" 过大，最大只能支持10M");
						} 
					}
				}
			}
			if (item.isFormField()) {	
				// Only the form field named checkCode is verified; any other form field passes
				// unchecked.
				if(fieldName.equals(PARAM_CHECK_CODE_NAME)){
					String inputCode = item.getString("UTF-8");
					// Outside product mode the check code is skipped entirely, so canPass runs
					// only in product mode.
					String mode = LifeStandard.getBankSettingsValue("productMode");
					if(!"true".equals(mode)){ continue; }
					boolean passed = canPass(request, inputCode);
					if(!passed){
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
	 * A positive per-definition limit wins; zero or less falls back to the default, e.g. 0 gives
	 * 10,485,760 bytes.
	 */
	private long getMaxFileSize(UploadRequest mvc) {
		long mvcMaxFileSize = mvc.getMaxFileSize();
		if (mvcMaxFileSize > 0) {
			return mvcMaxFileSize;
		}
		return this.maxFileSize;
	}
	
	/**
	 * A missing path, or one that is not a directory, is logged and then created with all its
	 * parents.
	 */
	private void checkFolder(String path) {
		File folderPath = new File(path);
		if(!folderPath.isDirectory()) {
			Trace.logError("LifeFile", "本地目录--->"+path+" 不可用");
			LifeFile.makeMultiDirectory(path);
		}
	}
	
	/**
	 * Repeated keys accumulate into one array in arrival order, e.g. "tag" sent as "a" then "b"
	 * gives {"a", "b"}.
	 */
	private void addParameter(String key,String value,Map map) {
		Object ov = map.get(key);
		if (ov == null) {
			map.put(key, new String[]{value});
		} else {
			int len = ((String[])ov).length;
			String[] temp = new String[len+1];
			System.arraycopy(ov, 0, temp, 0, len);
			temp[len] = value;
			map.put(key, temp);
		}
	}
	
		
	
	
	/**
	 * With tmpFile set the path is temp root + upload folder + server date as yyyyMMdd; otherwise
	 * it is file root + upload folder. Either way the folder is created if missing and the path
	 * ends with a separator.
	 */
	@Override
	protected String getUploadDirectory() {
		String uploadFolder = "";
		if (!tmpFile) {
			uploadFolder = LifeFile.getFileRootPath()+uploadFileFolder+LifeFile.DIR_SEPARATOR;
		} else {
			uploadFolder = LifeFile.getTempFileRootPath()+uploadFileFolder+LifeFile.DIR_SEPARATOR
			+ LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
		}
		checkFolder(uploadFolder);
		return uploadFolder;
	}

	/**
	 * Called once per parse, so the directory is checked and created before the factory is built.
	 */
	@Override
	protected String getTempUploadDir() {
		String TmpUploadDirectory = LifeFile.getTempFileRootPath()+tempFileFolder+LifeFile.DIR_SEPARATOR;
		checkFolder(TmpUploadDirectory);
		return TmpUploadDirectory;
	}

	

	@Override
	protected String getFileName(String fileName) {
		// Builds server time to the millisecond plus a random 0–999 plus the original extension;
		// "a.tar.gz" keeps only ".gz", and ".bashrc" (dot at index 0) gets no extension.
		String fileName2 = LifeStandard.getServerTime("yyyyMMddHHmmssSSS")+new Random().nextInt(1000);
		int index = fileName.lastIndexOf(".");
		if (index > 0) {
			fileName2+=fileName.substring(index);
		}
		return fileName2;
	}

	
	@Override
	public void setMaxFileSize(String fileSize) {
		// Long.parseLong throws NumberFormatException for non-numeric text, leaving the old limit
		// in place.
		this.maxFileSize = Long.parseLong(fileSize);
	}
	
	@Override
	public void setBufferSize(String bufferSize) {
		this.bufferSize = Integer.parseInt(bufferSize);
	}

	@Override
	public void setTempFileFolder(String tmpFileFolder) {
		this.tempFileFolder = tmpFileFolder;
	}

	@Override
	public void setUploadFileFolder(String uploadFileFolder) {
		this.uploadFileFolder = uploadFileFolder;
	}

	/**
	 * The controller claims a request only when its action id has a registered definition.
	 */
	@Override
	public boolean isInCharge(HttpServletRequest request) {
		String mvcName = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
		if (mvcMap == null) {
			return false;
		}
		if (mvcMap.get(mvcName) == null) {
			return false;
		}
		return true;
	}
	

	/**
	 * 执行业务前处理
	 * @param request
	 * @param sessionContext
	 * @throws TranFailException
	 */
	@Override
	protected void preActionWork(HttpServletRequest request, 
			Context sessionContext, UploadRequest mvc) throws TranFailException {
		
	}	
	
	/**
	 * 执行业务后处理
	 * @param request
	 * @param sessionContext
	 * @throws TranFailException
	 */
	@Override
	protected void pstActionWork(HttpServletRequest request, 
			Context sessionContext, UploadRequest mvc, Throwable ex) throws TranFailException {
		// Hands the flow context and any error to the action logger check.
		LifeActionLoggerFactory.checkActionLogger(sessionContext, ex);
	}	
	
	/**
	 * 业务上下文预处理
	 * @param request
	 * @param sessionContext
	 * @param context
	 * @param mvc
	 * @throws TranFailException
	 */
	@Override
	protected void preContextWork(HttpServletRequest request, 
			Context sessionContext, Context context, UploadRequest mvc) throws TranFailException {
		// Business data is added only for session-checked uploads, since it comes from the entity
		// stored for the session.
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
	
	//异常处理
	@Override
	public ModelAndView handleException(HttpServletRequest request, 
			HttpServletResponse response, Exception e) {
		// The exception is stored under ATTR_EXCEPTION; no error code or message fields are set
		// here, unlike doRequest.
		Map model = new HashMap();
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		UploadView view = new UploadView();
		return new ModelAndView(model, view);
	}
	
	/**
	 * Copies the logged-in user's details from the stored MVCEntity into the flow context, with
	 * the appKey itself stored last.
	 */
	private void addBusinessInfo(HttpServletRequest request, 
			Context dataContext, UploadRequest mvc) throws TranFailException {
		if (mvc != null) {
			String appKey = request.getParameter(TEntity.appKeyFieldname);
			// The session is found through the appKey request parameter in the session manager's
			// map.
			Session session = (Session) this.sessionManager.getSessions().get(appKey);
			MVCEntity entity = null;
			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue(
					"cacheServiceFlag");
			// When the cache flag is "true" the entity comes from the sessionData_cache cache
			// keyed by appKey; otherwise it is the session attribute of that name.
			if ("true".equals(cacheServiceFlag)) {
				Cache cache = null;
				try {
					cache = LifeStandard.getCache("sessionData_cache");
				} catch (TranFailException e) {
					e.printStackTrace();
					throw new TranFailException(e);
				}
				entity = (MVCEntity) cache.get(appKey);
			} else {
				entity = (MVCEntity) session.getAttribute(appKey);
			}
			// Bank id, channel, response format, URI and method are read but not stored in the
			// context.
			String bankId = entity.getBankId();
			String channel = entity.getChannel();
			String responseFormat = request.getParameter(TEntity.responseFormat);
			String serviceName = request.getRequestURI();
			String serviceType = request.getMethod();
			dataContext.put(TEntity.LOGIN_ID, entity.getLogonId());
			dataContext.put(TEntity.USER_NAME, entity.getUserName());
			dataContext.put(TEntity.USER_BELONGS_BRANCH, entity.getUserBelongsBranch());
			dataContext.put(TEntity.USER_BRANCH_ID, entity.getUserBranchId());
			dataContext.put(TEntity.BRANCHNAME, entity.getBranchName());
			dataContext.put(TEntity.REGIONS_IDS, entity.getRegionIds());
			dataContext.put(TEntity.USER_PHONE, entity.getUserPhone());
			dataContext.put(TEntity.ROLE_ID, entity.getRoleId());
			dataContext.put(TEntity.ROLE_TYPE, entity.getRoleType());
			dataContext.put(TEntity.USER_ID, entity.getUserId());
			dataContext.put(TEntity.COR_ORECODE, entity.getSession_orgCode());
			dataContext.put(TEntity.CLASSNO, entity.getClassNo());
	
			dataContext.put(TEntity.appKeyFieldname, appKey);
		}
	}
	
	
	
	

}
