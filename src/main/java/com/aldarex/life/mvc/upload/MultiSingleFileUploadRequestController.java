/*
 * Handles multipart upload requests for upload actions that were registered through
 * addUploadRequest, keyed by the action id that sits on the request. doRequest drives the flow: it
 * rejects non-multipart requests, then resolverMultipart parses the body with Commons FileUpload
 * and runs checkFile for image content and the verification code. resolverMultipart then writes
 * each file into a date-named folder, renaming names that collide and shrinking large JPG/PNG
 * images, and returns a wrapped request holding form parameters and file descriptors. Next comes
 * an optional session check, followed by executeGENELogic, which runs the configured flow inside a
 * transaction. Every failure is turned into error code and message entries in the model rather
 * than thrown to the caller.
 */
package com.aldarex.life.mvc.upload;

import cn.hutool.core.io.FileTypeUtil;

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
import java.io.InputStream;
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
 * Settings arrive as strings through the setters; the lookup map mvcMap is the only state shared
 * between requests.
 */
public class MultiSingleFileUploadRequestController extends UploadController {
	
	/**
	 * 错误码字段名
	 */
	private static final String ERROR_CODE_FIELD = "errorCodeField";
	
	/**
	 * 错误信息字段名
	 */
	private static final String ERROR_MSG_FIELD = "errorMsgField";
	
	/**
	 * 默认错误码
	 */
	private static final String DEFAULT_ERROR_CODE = "EBLN0000";


	/** 文件容许最大值 */
	private long maxFileSize = 1024 * 1024 * 10;

	/** 磁盘文件缓冲大小 */
	private int bufferSize = 1024 * 10;

	/** 临时文件存放目录 */
	private String tempFileFolder = null;

	/** 上传文件存放目录 */
	private String uploadFileFolder = null;

	/** 文件上传方式 */
	private boolean tmpFile = Boolean.TRUE;

	/** 请求文件上传MVC */
	private Map mvcMap = new HashMap();
	
	/**
	 * checkFile only runs the verification-code check on a form field with this exact name.
	 */
	private final static String PARAM_CHECK_CODE_NAME = "checkCode";//验证码参数
	/**
	 * canPass removes this session attribute before comparing, so each stored code is consumed by
	 * one attempt, right or wrong.
	 */
	private final static String PARAM_SESSION_OBJECT_NAME = "verifyObj";//验证码内容
	/**
	 * Session timestamp read by canPassTimeOut; it is removed on every read that finds it.
	 */
	private final static String PARAM_SESSION_VERIFY_OBJECT_TIME = "session_verifyObjTime";//验证码设置时间
	/**
	 * Parameter name under which resolverMultipart exposes the day folder name to the flow.
	 */
	private final static String dynamicFolderName = "remoteFilePath";//动态目录名称
	
	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	long verifyObjTimeOut=1000*60*2;//验证码有效时间设定为2分钟

	/**
	 * @see com.aldarex.life.mvc.upload.UploadController#doRequest(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ModelAndView doRequest(HttpServletRequest req, HttpServletResponse rsp)
			throws Exception {
		// Access is counted only when monitoring is on, and before any validation, so rejected
		// requests are counted too.
		if (openMonitor) {
			accessInfo.newAccess();
			}
			
			// Every return path uses the same UploadView; only the model contents differ between
			// success and error.
			Map model = new HashMap();
		UploadView view = new UploadView();

		// The action id is set on the request before this controller runs, and it selects the
		// UploadRequest in mvcMap.
		String mvcName = (String)req.getAttribute(GENEConstance.ATTR_ACTIONID);
		req.getParameter(TEntity.appKeyFieldname);
		
		GENEMultipartHttpServletRequest mRequest;
		try {
			// A request that is not multipart is answered at once with the default code, and
			// nothing is parsed.
			if (!isMultipart(req)) {
				Trace.logError("LifeFile",mvcName+"没有文件上传权限");
				model.put(ERROR_CODE_FIELD,DEFAULT_ERROR_CODE);
				model.put(ERROR_MSG_FIELD,mvcName+"没有文件上传权限");
				
				return new ModelAndView(model,view);
			}
			
			// 解析请求
			mRequest = resolverMultipart(req,null);
		}
		catch (Exception e) {
			// Shared error mapping, repeated below: a GENEException supplies its code and show
			// message, and a blank message is replaced by the standard error info for that code,
			// or by "" when none is found. Any other exception gets the default code and its raw
			// message.
			Trace.logError("LifeFile",e.getMessage());
			
			String errCode;
			String errMsg;
			if (e instanceof GENEException) {
				errCode = ((GENEException) e).getErrorCode();
				errMsg = ((GENEException) e).getShowMessage();

				if (errMsg == null || "".equals(errMsg)) {
					LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errCode);
					errMsg = errorInfo != null
						? errorInfo.getShowMsg()
						: "";
				}

			} else {
				errCode = DEFAULT_ERROR_CODE;
				errMsg = e.getMessage();
			}

			model.put(ERROR_CODE_FIELD, errCode);
			model.put(ERROR_MSG_FIELD, errMsg);

			return new ModelAndView(model, view);
		}

		// resolverMultipart has already thrown for unregistered ids, so by this point the lookup
		// finds the entry that was used for parsing.
		UploadRequest mvcReq = (UploadRequest)mvcMap.get(mvcName);
		
		// Stays null when the action needs no session; preActionWork is then skipped and the flow
		// runs without a parent context.
		Context sctxt = null;
		
		// 需要Session验证
		if (mvcReq.isCheckSession()) {
			Session session = null;

			//做session验证，验证成功返回session；
			try {
				// Files are already on disk at this point, so both failure branches remove them
				// before returning the session error code without a message.
				session = doSessionCheck(mRequest,rsp);
			}
			catch (Exception e) {
				Trace.logError("LifeSession","Session not exist or timeout");
				deleteUploadedFiles(mRequest, mvcReq);
				model.put(ERROR_CODE_FIELD,"EBLN1000");
				return new ModelAndView(model,view);
			}

			if (session == null) {
				Trace.logError("LifeSession","Session not exist or timeout");
				deleteUploadedFiles(mRequest, mvcReq);
				model.put(ERROR_CODE_FIELD,"EBLN1000");
				return new ModelAndView(model,view);
			}

			// The session's context becomes the parent scope for the flow's context in
			// executeGENELogic, and the session is also published as a request attribute.
			sctxt = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
			mRequest.setAttribute(GENEConstance.GENE_SESSION,session);
		}
		
		// preActionWork is an empty hook here; subclasses can throw from it to stop the request
		// before the flow runs.
		if(null!=sctxt){
		try {
			//业务相关处理
			preActionWork(mRequest,sctxt,mvcReq);
		} catch (Exception e) {
			Trace.logError("LifeFile",e.getMessage());
			
			String errCode;
			String errMsg;
			if (e instanceof GENEException) {
				errCode = ((GENEException) e).getErrorCode();
				errMsg = ((GENEException) e).getShowMessage();

				if (errMsg == null || "".equals(errMsg)) {
					LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errCode);
					errMsg = errorInfo != null
						? errorInfo.getShowMsg()
						: "";
				}

			} else {
				errCode = DEFAULT_ERROR_CODE;
				errMsg = e.getMessage();
			}

			model.put(ERROR_CODE_FIELD, errCode);
			model.put(ERROR_MSG_FIELD, errMsg);

			return new ModelAndView(model, view);
		}
		}
		// Flow failures come back in result.e rather than as exceptions, so this catch only sees
		// failures that occur while reading the result.
		try {
			// 请求处理结果集
			GENEFlowExecuteResult result = executeGENELogic(sctxt,mRequest,rsp);
			Context ctxt = result.context;
			// The flow output is read under the action's op id, the same id passed to
			// flow.execute.
			KeyedCollection krtnData = (KeyedCollection)result.flow.getOutput(mvcReq.getOpId());
			
			model.put(GENEConstance.ATTR_CONTEXT,ctxt);
			model.put(GENEConstance.ATTR_FLOW_OUTPUT,krtnData);

			// On a flow error the model carries both the context and output and the error fields,
			// so the view can show partial data next to the error.
			if (result.e != null) {
				Trace.logError(GENEConstance.GENE_MVC,result.e.getMessage(),result.e);

				String errCode = "";
				String errMsg = "";

				if (result.e instanceof GENEException) {
					errCode = ((GENEException) (result.e)).getErrorCode();
					errMsg = ((GENEException) (result.e)).getShowMessage();

					if (errMsg == null || "".equals(errMsg)) {
						LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errCode);

						errMsg = errorInfo != null ? errorInfo.getShowMsg() : "";
					}
				} else {
					errCode = DEFAULT_ERROR_CODE;
					errMsg = result.e.getMessage();
				}

				model.put(ERROR_CODE_FIELD,errCode);
				model.put(ERROR_MSG_FIELD,errMsg);
			}
		} catch (Exception e) {
			Trace.logError("LifeFile",e.getMessage());
			
			String errCode;
			String errMsg;

			if (e instanceof GENEException) {
				errCode = ((GENEException) e).getErrorCode();
				errMsg = ((GENEException) e).getShowMessage();

				if (errMsg == null || "".equals(errMsg)) {
					LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errCode);
					errMsg = errorInfo != null
						? errorInfo.getShowMsg()
						: "";
				}

			} else {
				errCode = DEFAULT_ERROR_CODE;
				errMsg = e.getMessage();
			}
			
			model.put(ERROR_CODE_FIELD, errCode);
			model.put(ERROR_MSG_FIELD, errMsg);
			
			return new ModelAndView(model, view);
		}

		// On success the model holds only the context and the flow output, with no error fields.
		return new ModelAndView(model,view);
	}
	
	
	
	/**
	 * 判断是否超时
	 * @param request
	 * @return
	 */
	private boolean canPassTimeOut(HttpServletRequest request, String verifyCode){
		// Outside production mode ("productMode" not equal to "true"), the time check always
		// passes.
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		
		//如果为开发版本，其他所有验证码均会通过验证
		if (!"true".equals(productMode)) {
			return true;
		}
		
		//如果为产品版本，则进行验证码检查
		HttpSession cSession = request.getSession();
		// A missing timestamp fails the check, for example when no code was issued or the
		// timestamp has already been read once.
		Long session_verifyObjTime = (Long)cSession.getAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		long currentTime = System.currentTimeMillis();
		
		if (session_verifyObjTime == null) {
			return false;
		}
		
		//session里面的内容获取
		boolean isTimeout=false;
		// The result is true while the code is still within its window; for example, a timestamp
		// set 90000 ms ago gives 90000 < 120000, which is true. The timestamp is then removed, so
		// a second call returns false.
		isTimeout = (currentTime - session_verifyObjTime) < verifyObjTimeOut;
		cSession.removeAttribute(PARAM_SESSION_VERIFY_OBJECT_TIME);
		return isTimeout;
	}
	
	/**
	 * 判断验证码是否通过
	 * @param request
	 * @return
	 */
	private boolean canPass(HttpServletRequest request, String verifyCode){
		// The mode check is repeated here, so callers outside production mode get true without the
		// session being touched.
		String productMode = LifeStandard.getBankSettingsValue("productMode");
		//如果为开发版本，其他所有验证码均会通过验证
		if (!"true".equals(productMode)) {
			return true;
		}
		
		//如果为产品版本，则进行验证码检查
		String verifyCodeValue = verifyCode;
		System.out.println("===============" + verifyCode);
		request.getParameter("formId");
		HttpSession cSession = request.getSession();
		// The stored code is removed before the comparison, so a wrong guess also uses up the
		// code.
		String verifyObjValue = (String)cSession.getAttribute(PARAM_SESSION_OBJECT_NAME);
		cSession.getAttribute("session_formid");
		//session里面的内容获取
		cSession.removeAttribute(PARAM_SESSION_OBJECT_NAME);
		boolean isPassIt=false;
    	// Both values must be present; the comparison ignores case, so "aB3d" matches "AB3D".
    	if(verifyObjValue!=null&&verifyCodeValue!=null)
    	{
    		isPassIt=verifyCodeValue.equalsIgnoreCase(verifyObjValue);
    	}
    	return isPassIt;
	}
	

	/**
	 * @see UploadController#executeGENELogic(com.aldarex.gene.core.Context,
	 *      com.aldarex.gene.web.multipart.GENEMultipartHttpServletRequest,
	 *      HttpServletResponse)
	 */
	protected GENEFlowExecuteResult executeGENELogic(
		Context sctxt,
		GENEMultipartHttpServletRequest req,
		HttpServletResponse rsp
	) {
		// The same action id lookup as in doRequest; mvcReq supplies the flow id (bizId) and the
		// op id.
		String mvcName = (String)req.getAttribute(GENEConstance.ATTR_ACTIONID);

		UploadRequest mvcReq = (UploadRequest)mvcMap.get(mvcName);

		// 将通过execute方法执行后的结果，存入result中
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		// 初始化事务
		GENETransactionManager ts = null;

		// 获取流程ID
		String sFlow = mvcReq.getBizId();

		GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"begin to execute flow " + sFlow + " ...");

		// 获取执行的OPID
		String opId = mvcReq.getOpId();
		

		try {
			// 获取输入流程实例
			GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Get flow " + sFlow + "  from factory...");

			// result.flow and result.context are filled in as soon as they exist, so doRequest can
			// still read them after a later step fails.
			GENEFlow flow = geneFactory.getGENEFlow(sFlow);

			result.flow = flow;

			// 克隆flow的上下文
			Context ctxt = (Context)flow.getContext().clone();
			result.context = ctxt;

			// 存在正常session时，需要将session的环境变量.请求变量.结果变量传入
			if (sctxt != null && ctxt.getParentContextName() == null) {
				// 将session中的作用域chain到flow中
				ctxt.chainedTo(sctxt);
			} else {
				GENELog.log(GENEConstance.GENE_MVC,GENELog.WARNING,0,"The sessionContext is null , maybe a unvalid session request ...");
			}

			// 绑定事务管理器
			ts = (GENETransactionManager)ctxt.getService(GENEConstance.TRX_SVC_NAME);

			// 更新request数据
			GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Update the request data ...");

			// Order matters: request data is loaded, then preprocessed, then the servlet request
			// and user info are added, all before execute, so the flow sees the full data.
			doUpdateModel(req,ctxt,flow,opId);
			doPreprocessModelData(req,ctxt,flow,opId);
			
			// 添加httpRequest到数据池中
			addDataField(ctxt,GENEConstance.SERVLET_REQUEST,req);
			preContextWork(req,sctxt,ctxt,mvcReq);
			// 执行流程
			
			String exeCode = flow.execute(ctxt,opId);
			//exeCode 流程返回值
			

			if (ts != null) {
				// 提交事务（流程执行正常）
				ts.commit();
			}
			// The flow's return code is stored only after execute and commit have both succeeded.
			result.result = exeCode;

		
		}
		catch (Exception e) {
			// Exceptions are recorded in result.e and followed by a rollback; they are not passed
			// on to the caller.
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to execute flow ".concat(String.valueOf(sFlow)),e);

			result.e = e;

			if (ts != null) {
				// 异常情况下，回滚事务（使当前不提交的数据变更回滚）
				ts.rollback();
			}
		}

		return result;
	}
	
	/**
	 * @see com.aldarex.life.mvc.upload.UploadController#addUploadRequest(com.aldarex.life.mvc.upload.UploadRequest)
	 */
	public void addUploadRequest(UploadRequest mvc) {
		// Registering a second UploadRequest under the same id replaces the first one.
		mvcMap.put(mvc.getId(),mvc);
	}

	/**
	 * @see com.aldarex.life.mvc.upload.UploadController#isMultipart(javax.servlet.http.HttpServletRequest)
	 */
	public boolean isMultipart(HttpServletRequest req) {
		// Relies on the Commons FileUpload check of the request's method and its multipart content
		// type.
		return ServletFileUpload.isMultipartContent(req);
	}

	/** 
	 * @throws GENEException 
	 * @see com.aldarex.life.mvc.upload.UploadController#resolverMultipart(javax.servlet.http.HttpServletRequest,
	 *      com.aldarex.gene.web.multipart.UploadStatusListener)
	 */
	public GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request,UploadStatusListener listener) throws GENEException {
		// Unregistered action ids are rejected before any parsing, using the same message that
		// doRequest uses.
		String mvcName = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);

		UploadRequest mvc = (UploadRequest)mvcMap.get(mvcName);

		if (mvc == null) {
			Trace.logError("LifeFile",mvcName+"没有文件上传权限");
			throw new TranFailException(DEFAULT_ERROR_CODE,mvcName+"没有文件上传权限");
		}

		// 初始化磁盘文件上传工厂
		DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize,new File(getTempUploadDir()));

		ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
		// setSizeMax caps the whole request body, not each file on its own.
		servletFileUpload.setSizeMax(getMaxFileSize(mvc));

		// 解析请求信息
		List fileItems = null;
		
		try {
			fileItems = servletFileUpload.parseRequest(request);
		}
		// 文件超过容许范围
		catch (FileUploadBase.SizeLimitExceededException e) {
			// The limit is shown in whole megabytes by integer division: 10485760 / 1024 / 1024 =
			// 10, while a 5767168-byte limit is shown as 5.
			Trace.logError("LifeFile","文件上传大小超过"+getMaxFileSize(mvc) / 1024 / 1024 + "M",e);
			throw new UploadFileFailedException("文件上传大小超过"+getMaxFileSize(mvc) / 1024 / 1024 + "M");
		}
		// 文件请求解析异常
		catch (FileUploadException e) {
			Trace.logError("LifeFile","文件上传请求处理失败",e);
			throw new TranFailException(DEFAULT_ERROR_CODE,"文件上传请求处理失败",e);
		}
		
		// 参数MAP
		Map parameters = new HashMap();

		// 文件MAP
		Map fileMap = new HashMap();

		// 上传文件夹位置
		String filePathTemp="";
		
		// Content and verification-code checks run before any file is written, so on failure only
		// the parsed temp items have to be deleted.
		try {
			//判断上传的图片是否符合格式
			checkFile(fileItems,request);
		} catch (TranFailException e) {
			deleteItems(fileItems);
			throw e;
		} catch (IOException e) {
			deleteItems(fileItems);
			Trace.logError("LifeFile","文件上传请求处理失败",e);
			throw new TranFailException(DEFAULT_ERROR_CODE,"文件上传请求处理失败",e);
		}

		//保存文件的上级目录，用尽量少的方式区分每一笔业务
		String fileFolder = "";
		String fileFloderTemp ="";		
		
			// The day folder name comes from the JVM clock in yyyyMMdd form and is shared by every
			// file in this request.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			fileFolder = fileFolder + sdf.format(new Date());
			fileFloderTemp = fileFolder;
			System.out.println("=========================fileFolder:" + fileFolder);
			addParameter(dynamicFolderName,fileFolder,parameters);


		// path文件夹下的所有文件名
		String multiFileName="";
		// 修改后所有文件名
		String multiModifyFileName="";
		// 当前文件名
		String fileName="";
		
		// Files and form fields are handled in the order they were sent; fileName keeps the last
		// file name seen and is used again after the loop.
		Iterator itor = fileItems.iterator();

		while (itor.hasNext()) {
			FileItem item = (FileItem)itor.next();

			// 查看是否简单文本请求
			String namefield=item.getFieldName();
			if (!item.isFormField()) {
				// 截取客户端文件绝对路径,获得文件名
				fileName = item.getName();
				// Strips any client path with either separator, so "C:\docs\a.png" or "docs/a.png"
				// both become "a.png".
				if(StringUtils.isNotEmpty(fileName)){
					if (fileName!=null && fileName.indexOf("\\") >= 0)
					{ fileName = StringUtils.substringAfterLast(fileName, "\\"); }
					if (fileName.indexOf("/") >= 0)
					{ fileName = StringUtils.substringAfterLast(fileName, "/"); }
				}

				// 文件上传成功 
				if (fileName.length() > 0) {
					// 校验上传文件类型
					mvc.validateType(item);
					

					// 取得文件上传目录结束
					filePathTemp=getUploadDirectory();
					String uploadPath = filePathTemp;

					// 文件名
					String finalFileName = getFileName(fileName);
					
					// 拼接目录
					String fileSubDirNameTemp = uploadPath + fileFolder;
					// 文件全路径
					String finalPathTemp = uploadPath + fileFolder+LifeFile.DIR_SEPARATOR+ fileName;

					// mkdirs creates the whole path, including the day folder under the upload
					// directory.
					File out = new File(fileSubDirNameTemp);
					// 如果路径不存在，则创建多级目录
					if (!out.exists()) {
						out.mkdirs();
					}
					
					try {
						File uploadedFile = new File(finalPathTemp);
						int i = 0;
						// On a name collision, "_" plus 5 random characters is inserted before the
						// last dot, so "a.png" becomes "a_XXXXX.png"; a name with no dot gets the
						// suffix as a prefix. Repeated tries build on the previous result, for up
						// to 99 tries.
						while (i < 99 && uploadedFile.exists()) {
							//若当前文件存在，则最多重命名99次
							String radomNum = "_"+RadomUtil.generateString(5);
							String tempName = "";
							String baseName = fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
							String extension = fileName.substring(fileName.lastIndexOf(".")+1);
							if (baseName!=fileName && extension!=fileName ) {
								//文件名的格式必须有“.”
								tempName = baseName + radomNum + "." + extension;
							}
							else {
								tempName = radomNum + fileName;
							}
							fileName = tempName;
							finalPathTemp = uploadPath + fileFolder +LifeFile.DIR_SEPARATOR + fileName;
							uploadedFile = new File(finalPathTemp);
							i++;
						}
						// The write goes to the final, collision-free path; any compression below
						// then works on that written file in place.
						item.write(uploadedFile);
						//压缩上传的图片
						long fileSize = item.getSize();
						int status = 0; // 状态
						String extensiontemp = fileName.substring(fileName.lastIndexOf(".")+1);
						if(extensiontemp.equalsIgnoreCase("jpg")||extensiontemp.equalsIgnoreCase("jpeg")||extensiontemp.equalsIgnoreCase("png"))
								{
							if (fileSize > 2097152){
								// 图片超过2m压缩为 2m
								status = ReduceImg.reduceImg(finalPathTemp,finalPathTemp,500,500,2097152f/fileSize);
							}
							if (status < 0) {
								if(status==-1){
									throw new Exception("不支持此格式的压缩,请压缩至2M以下再上传");	
								}else if(status==-2){
									throw new Exception("压缩失败");
								}else{throw new Exception("压缩失败");}
							}
								}
					}
					catch (Exception e) {
						// Any write or compression failure removes the file at the final path and
						// all temp items, then rethrows as a TranFailException naming the file.
						File written = new File(finalPathTemp);
						if (written.exists()) {
							written.delete();
						}
						deleteItems(fileItems);

						Trace.logError("LifeFile","文件["+finalPathTemp+"]上传失败,"+e.getMessage(),e);
						throw new TranFailException(DEFAULT_ERROR_CODE,"文件[" + fileName + "]上传失败,"+e.getMessage(),e);
					}
					//上传文件目标分为绝对路径和相对路径
					if (mvc.isAbsoluteFile()) {
						fileMap.put(namefield,new GENEMultipartFile(namefield,finalPathTemp,fileName));
					}
					else {
						fileMap.put(namefield,new GENEMultipartFile(namefield,fileFolder+LifeFile.DIR_SEPARATOR+fileName,fileName));
					}
					
					//将item的name和它的内容映射到parameter中
					addParameter(namefield,fileName,parameters);
					// Builds a comma-separated list of the saved names in upload order.
					if(multiFileName=="")
						multiFileName=fileName;
					else
						multiFileName=multiFileName+","+fileName;
					//获得包括路径的所有文件名
					System.out.println("=========================multiFileName:" + multiFileName);
				}
			}
			
			// Form values are decoded as UTF-8; "TempPathList.path" is held back for the merge
			// below rather than added as a plain parameter, and a field that fails to decode is
			// skipped with a warning.
			if (item.isFormField()) {
				try {
					String fieldValue = item.getString("UTF-8");
					if (namefield.equals("TempPathList.path")) {
						multiModifyFileName = fieldValue;
					} else {
						addParameter(namefield, fieldValue, parameters);
					}
				}
				catch (UnsupportedEncodingException e) {
					Trace.logWarning("LifeFile","不支持的编码",e);

					continue;
				}
			}
		}
		
		// Keeps the old list's length and replaces its last entries with the new names. With old
		// "a,b,c,d" and new "e", i=3 gives 3+1>=4, so "e" is taken and the result is "a,b,c,e".
		// With no old list, split gives [""] and only the last new name remains.
		if(!multiFileName.equals("")){
			String []modifyFile = multiModifyFileName.split(",");
			String []fileNames = multiFileName.split(",");
			String []newArr = new String[modifyFile.length];
			if(modifyFile.length>0){
			for(int i=0;i< modifyFile.length;i++){
				//这段if的意思：当前有5个文件（有4个文件之前就有，1个是刚刚上传的）。一个表格需要显示四个文件
					// 这时modifyFile为旧的,fileNames为新的，newArr为要展示的
					if(i+fileNames.length>=modifyFile.length)//在下标为3时，就直接取最后一位的fileNames
						newArr[i] = fileNames[i+fileNames.length-modifyFile.length];//下标3时，取下标0作为展示项
					else
						newArr[i]=modifyFile[i];//下标0,1,2时，取modifyFile
				}
			}
			// Joins the merged names with commas, which replaces the earlier comma list.
			String multiFileNameTemp="";
			for(int i=0;i< newArr.length;i++){
				multiFileNameTemp=multiFileNameTemp+(multiFileNameTemp.equals("")?newArr[i]:","+newArr[i]);
			
			}
			multiFileName=multiFileNameTemp;
			addParameter("TempPathList.path",multiFileName,parameters);
			}
		// Keeps the path from the first "upload" onward; when "upload" is missing, indexOf gives
		// -1, Math.max turns it into 0, and the whole path is kept.
		String filePath=filePathTemp+fileFloderTemp;
		String newFilePath="";
		int index=filePath.indexOf("upload");
		newFilePath=filePath.substring(Math.max(index, 0));
		// These three String entries share fileMap with the per-field GENEMultipartFile entries,
		// so a form field named "fileFolder", "filePath" or "fileName" would be overwritten.
		fileMap.put("fileFolder",fileFloderTemp);
		fileMap.put("filePath",newFilePath);
		fileMap.put("fileName",fileName);	

		// The wrapped request serves the collected parameters and files in place of the raw
		// multipart body.
		return new GENEMultipartHttpServletRequest(request,parameters,fileMap);
	}

	/**
	 * 文件检查
	 */
	public boolean checkFile(List items,HttpServletRequest request) throws IOException, TranFailException {
		// A file whose extension is jpg, jpeg or png must also look like one of those formats by
		// its header bytes; files with other extensions are not checked here.
		Iterator itor = items.iterator();

		while (itor.hasNext()) {
			FileItem item = (FileItem)itor.next();

			// 查看是否简单文本请求
			String namefield=item.getFieldName();
			if (!item.isFormField()) {
				// 截取客户端文件绝对路径,获得文件名
				String fileName = item.getName();

				if (fileName.length() > 0) {
					item.getSize();
					//判断上传的图片是否合法
					String extensiontemp = fileName.substring(fileName.lastIndexOf(".")+1);
					if(extensiontemp.equalsIgnoreCase("jpg")||extensiontemp.equalsIgnoreCase("jpeg")||extensiontemp.equalsIgnoreCase("png"))
							{
						//流判断
						InputStream in = item.getInputStream();
						String getType;
						try {
							// FileTypeUtil reads the stream's leading bytes, and the stream is
							// closed even when detection throws.
							getType = FileTypeUtil.getType(in);//检查是否是图片类型
						} finally {
							in.close();
						}
						// A null or different detected type, for example a renamed text file,
						// fails with code "fileError".
						if (getType != null && (getType.equalsIgnoreCase("jpg") || getType.equalsIgnoreCase("jpeg") || getType.equalsIgnoreCase("png"))) {
							continue;
						}else{
							throw new TranFailException("fileError","非法图片");
						}
							}
				}
			}
			// The verification code is checked only in production mode; because canPass consumes
			// the stored code, a second checkCode field in the same request would fail.
			if (item.isFormField() && namefield.equals(PARAM_CHECK_CODE_NAME)) {
				//验证验证码
				String fieldValue = item.getString("UTF-8");
				//判断是不是产品版本，进行验证码检查
				boolean canPass=false;
				String productMode = LifeStandard.getBankSettingsValue("productMode");
				if ("true".equals(productMode)) {
					canPass = canPass(request, fieldValue);//判断验证码是否会通过
					if (!canPass) {
	            		throw new TranFailException("EBLN5006","验证码输入有误，请重新输入验证码");
					}
				}
			}
		}
		return true;
	}
	

	/**
	 * @see com.aldarex.life.mvc.upload.UploadController#cleanup(com.aldarex.gene.web.multipart.MultipartHttpServletRequest)
	 */
	public void cleanup(MultipartHttpServletRequest request) {
	}

	/**
	 * Removes each item's temp storage, whether it was held in memory or spooled to disk.
	 */
	private void deleteItems(List items) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			((FileItem)it.next()).delete();
		}
	}

	/**
	 * A positive per-action limit wins; zero or a negative value falls back to the controller
	 * default.
	 */
	private long getMaxFileSize(UploadRequest mvc) {
		long mvcMaxSize = mvc.getMaxFileSize();

		if (mvcMaxSize > 0)
			{ return mvcMaxSize; }
		else
			{ return maxFileSize; }
	}

	// 检查目录
	private void checkFolder(String path) {
		// A missing or non-directory path is logged as an error and then created.
		File folder = new File(path);

		if (!folder.isDirectory()) {
			Trace.logError("LifeFile","本地目录--->"+path+" 不可用");
			LifeFile.makeMultiDirectory(path);
		}
	}

	/**
	 * 添加参数
	 * 
	 * @param key
	 * @param value
	 * @param parameters
	 */
	private void addParameter(String key,String value,Map parameters) {
		// Mirrors servlet multi-valued parameters: the first value becomes a one-element array,
		// and each repeat copies the array and appends, so "k" sent twice gives {"v1","v2"}.
		Object o = parameters.get(key);

		if (o == null) {
			parameters.put(key,new String[] {value});
		} else {
			String[] valueSources = (String[])o;

			int valueSourceSize = valueSources.length;

			String[] valueTargets = new String[valueSourceSize + 1];

			System.arraycopy(o,0,valueTargets,0,valueSourceSize);

			valueTargets[valueSourceSize] = value;

			parameters.put(key,valueTargets);
		}
	}

	/**
	 * @see UploadController#getUploadDirectory()
	 */
	protected String getUploadDirectory() {
		String url = "";

		// In temp mode the path gains a server-date folder, so the day folder added by
		// resolverMultipart ends up nested under it.
		if (!tmpFile) {
			url = LifeFile.getFileRootPath()
				+ uploadFileFolder
				+ LifeFile.DIR_SEPARATOR;
		} else {
			url = LifeFile.getTempFileRootPath()
				+ uploadFileFolder
				+ LifeFile.DIR_SEPARATOR
				+ LifeStandard.getServerTime("yyyyMMdd")
				+ LifeFile.DIR_SEPARATOR;
		}

		checkFolder(url);

		return url;
	}

	/**
	 * @see UploadController#getTempUploadDir()
	 */
	protected String getTempUploadDir() {
		// The folder is created on demand by checkFolder.
		String url = LifeFile.getTempFileRootPath() + tempFileFolder
			+ LifeFile.DIR_SEPARATOR;

		checkFolder(url);

		return url;
	}

	/**
	 * 包含原文件扩张名的文件名生成
	 * 
	 * @see com.aldarex.life.mvc.upload.UploadController#getFileName(java.lang.String)
	 */
	protected String getFileName(String fileName) {

		// The name is a 17-digit timestamp plus a random 0–999, followed by the text from the last
		// dot on; "photo.jpg" becomes the timestamp, for example "42", then ".jpg". A name whose
		// only dot is at index 0 gets no extension.
		String time = LifeStandard.getServerTime("yyyyMMddHHmmssSSS");

		String fileId = time+new Random().nextInt(1000);

		int lastIndex = fileName.lastIndexOf("."); // 找文件扩展名分割位置

		if (lastIndex > 0) {
			return fileId+fileName.substring(lastIndex); // 返回拼接后的文件名
		}

		return fileId;
	}

	/**
	 * The value must parse as a long, otherwise a NumberFormatException is thrown; setBufferSize
	 * works the same way for int.
	 */
	public void setMaxFileSize(String string) {
		this.maxFileSize = Long.parseLong(string);
	}

	public void setBufferSize(String string) {
		this.bufferSize = Integer.parseInt(string);
	}

	public void setTempFileFolder(String string) {
		this.tempFileFolder = string;
	}

	public void setUploadFileFolder(String string) {
		this.uploadFileFolder = string;
	}

	/**
	 * The result is true only when an UploadRequest is registered under the request's action id.
	 */
	public boolean isInCharge(HttpServletRequest req) {
		String actionId = (String)req.getAttribute(GENEConstance.ATTR_ACTIONID);

		if (mvcMap == null) {
			return false;
		}

		UploadRequest mvc = (UploadRequest)mvcMap.get(actionId);

		if (mvc == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Empty hook called by doRequest only when a session context exists.
	 */
	protected void preActionWork(
		HttpServletRequest req,
		Context sctxt,
		UploadRequest mvcReq
	) throws TranFailException {

	}

	/**
	 * Empty hook with the same arguments as preActionWork plus the error.
	 */
	protected void pstActionWork(
		HttpServletRequest req,
		Context sctxt,
		UploadRequest mvcReq,
		Throwable e
	) throws TranFailException {

	}

	/**
	 * @see UploadController#preContextWork(HttpServletRequest,
	 *      Context, Context, UploadRequest)
	 */
	protected void preContextWork(
			HttpServletRequest req,
			Context sctxt,
			Context ctxt,
			UploadRequest mvcReq
	) throws TranFailException {
		
		// User details are added only for actions that need a session, because they are read from
		// the logged-in user's stored entity.
		if (mvcReq != null && mvcReq.isCheckSession()) {
			addBusinessInfo(req,ctxt,mvcReq);
		}
	}

	public boolean isTmpFile() {
		return tmpFile;
	}

	public void setTmpFile(boolean tmpFile) {
		this.tmpFile = tmpFile;
	}

	/**
	 * @see UploadController#handleException(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.lang.Exception)
	 */
	public ModelAndView handleException(
		HttpServletRequest req,
		HttpServletResponse rsp,
		Exception e
	) {

		// The exception travels in the model under the exception attribute and is rendered by the
		// same UploadView.
		Map map = new HashMap();
		map.put(GENEConstance.ATTR_EXCEPTION,e);
		UploadView view = new UploadView();

		return new ModelAndView(map,view);
	}
	
	/**
	 * The app key parameter finds the stored user entity, either in "sessionData_cache" when
	 * cacheServiceFlag is "true" or in the session kept by sessionManager under that key.
	 */
	private void addBusinessInfo(HttpServletRequest req, Context ctxt, UploadRequest mvcReq) throws TranFailException {
		if (mvcReq != null) {
			String iAppKey = req.getParameter(TEntity.appKeyFieldname);

			Session session = (Session)sessionManager.getSessions().get(iAppKey);
			MVCEntity mvcEntity = null;

			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
			if("true".equals(cacheServiceFlag)){
				Cache cache;
				try {
					cache = LifeStandard.getCache("sessionData_cache");
				} catch (TranFailException e) {
					e.printStackTrace();
					// A cache lookup failure is rethrown wrapped, which ends preContextWork and so
					// fails the flow run.
					throw new TranFailException(e);
				}
				mvcEntity = (MVCEntity)cache.get(iAppKey);
			}
			else
			mvcEntity = (MVCEntity)session.getAttribute(iAppKey);

			mvcEntity.getBankId();
			mvcEntity.getChannel();

			req.getParameter(TEntity.responseFormat);
			req.getRequestURI();
			req.getMethod();
			// Copies the user and organisation fields into the flow context so that flow steps can
			// read them, together with the app key itself.
			ctxt.put(TEntity.LOGIN_ID,mvcEntity.getLogonId()); //这里需要是登录名、
			ctxt.put(TEntity.USER_NAME,mvcEntity.getUserName());
			ctxt.put(TEntity.USER_BELONGS_BRANCH,mvcEntity.getUserBelongsBranch());
			ctxt.put(TEntity.USER_BRANCH_ID,mvcEntity.getUserBranchId());
			ctxt.put(TEntity.BRANCHNAME,mvcEntity.getBranchName());
			ctxt.put(TEntity.REGIONS_IDS,mvcEntity.getRegionIds());
			ctxt.put(TEntity.USER_PHONE,mvcEntity.getUserPhone());
			ctxt.put(TEntity.ROLE_ID,mvcEntity.getRoleId());
			ctxt.put(TEntity.ROLE_TYPE,mvcEntity.getRoleType());
			ctxt.put(TEntity.USER_ID,mvcEntity.getUserId());
			ctxt.put(TEntity.COR_ORECODE,mvcEntity.getSession_orgCode());
			ctxt.put(TEntity.CLASSNO,mvcEntity.getClassNo());
			ctxt.put(TEntity.appKeyFieldname, iAppKey);
			
		}
	}
}
