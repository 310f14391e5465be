/*
 * Handles multipart upload requests for actions registered in mvcMap. The body is parsed with
 * Commons FileUpload, each file is written under a generated name into a configured folder, and
 * the request is rewrapped with form values and file descriptors. doRequest then checks the
 * session when the action requires it and runs the configured flow on a clone of its context
 * inside a transaction. Failures are reported through errorCodeField and errorMsgField in the
 * model rendered by UploadView. addUploadRequest must register actions before requests arrive,
 * since every lookup goes by the ATTR_ACTIONID request attribute.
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
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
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

/**
 * 文件上传Controller
 * 
 * request: preActionWork pstActionWork
 * context : preContextWork
 */
public class PicUploadViewRequestController extends UploadController
{
	/**
	 * Model keys the view reads for the failure code and message; error paths in doRequest fill
	 * these instead of throwing.
	 */
	private static final String ERROR_CODE_FIELD = "errorCodeField";
	private static final String ERROR_MSG_FIELD = "errorMsgField";
	private static final String DEFAULT_ERROR_CODE = "EBLN0000";

	/**
	 * Default limits in bytes. A request larger than maxFileSize (512000, shown as 500 KB) is
	 * rejected unless the action sets its own limit, and items above bufferSize are spooled to the
	 * temp upload folder.
	 */
	private long maxFileSize = 512000;
	private int bufferSize = 10240;
	private String tempFileFolder = null;
	private String uploadFileFolder = null;
	/**
	 * Chooses between the dated temp tree and the permanent file root in getUploadDirectory.
	 */
	private boolean tmpFile = true;

	/**
	 * Maps an action id to its UploadRequest and is filled by addUploadRequest; a missing entry
	 * means the action has no upload permission.
	 */
	private Map mvcMap = new HashMap();

	/**
	 * 请求处理
	 */
	@Override
	public ModelAndView doRequest(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		if(this.openMonitor)
		{
			this.accessInfo.newAccess();
		}

		// 生成Model对象
		Map model = new HashMap();
		// 生产View对象
		UploadView view = new UploadView();
		
		String mvcName = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		
		// 解析multipart
		GENEMultipartHttpServletRequest theRequest = null;
		try
		{
			// A non-multipart request is answered with an error model before parsing, so no file
			// is written.
			if(!isMultipart(request))
			{
				Trace.logError("LifeFile", mvcName+"没有文件上传权限");
				model.put(ERROR_CODE_FIELD, DEFAULT_ERROR_CODE );
				model.put(ERROR_MSG_FIELD, mvcName+"没有文件上传权限");
				
				return new ModelAndView(model, view);
			}
			
			// Parsing writes every uploaded file to disk and fails with TranFailException for an
			// unregistered action, so the mvc looked up below is non-null once this succeeds.
			theRequest = resolverMultipart(request, null);
		}
		catch (Exception ex)
		{
			Trace.logError("LifeFile", ex.getMessage());
			
			String errorCode;
			String showMsg;
			// A GENEException supplies its own code, and an empty show message is replaced from
			// the error table by that code, or by an empty string if the code is unknown. Other
			// exceptions get EBLN0000 and their raw message. The same mapping is repeated for each
			// failure below.
			if (ex instanceof GENEException)
			{
				errorCode = ((GENEException) ex).getErrorCode();
				showMsg = ((GENEException) ex).getShowMessage();
				if(showMsg==null||"".equals(showMsg)){
					LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
					showMsg = (errorInfo!=null)?errorInfo.getShowMsg():"";
				}
			}
			else
			{
				errorCode = DEFAULT_ERROR_CODE;
				showMsg = ex.getMessage();
			}

			model.put(ERROR_CODE_FIELD, errorCode );
			model.put(ERROR_MSG_FIELD, showMsg);
			
			return new ModelAndView(model, view);
		}		
		
		UploadRequest mvc = (UploadRequest)mvcMap.get(mvcName);
		
		// 登录信息验证
		Context sessionContext = null;
		// Sessionless actions skip this block and leave sessionContext null, which also skips
		// preActionWork, pstActionWork and the context chaining in executeGENELogic.
		if (mvc.isCheckSession())
		{
			// session操作，上下文操作
			Session session = null;
			try
			{
				// 校验Session的正确性
				session = doSessionCheck(theRequest, response);
			}
			catch(Exception ex)
			{
				String msg = "Session not exist or timeout";
				Trace.logError("LifeSession", msg);
				
				// Files were already written during parsing, so they are removed before the
				// session failure EBLN1000 is reported; this path sets no message field.
				deleteUploadedFiles(theRequest, mvc);
				model.put(ERROR_CODE_FIELD, "EBLN1000");
				return new ModelAndView(model,view); 
			}

			if(session==null)
			{
				String msg = "Session not exist or timeout";
				Trace.logError("LifeSession", msg);
				
				deleteUploadedFiles(theRequest, mvc);
				model.put(ERROR_CODE_FIELD, "EBLN1000");
				return new ModelAndView(model,view); 
			}

			// 上下文信息
			sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);// session中获得上下文
			
			// 保存到GENE内部调用的Session对象中,以便支持有状态的调用链
			theRequest.setAttribute(GENEConstance.GENE_SESSION, session);// 请求中设置session
		}
		
		if (sessionContext != null)
		{
			// 执行前操作，请求前预处理
			try
			{
				preActionWork(theRequest, sessionContext, mvc);
			}
			catch (Exception ex)
			{
				Trace.logError("LifeFile", ex.getMessage());
				
				String errorCode;
				String showMsg;
				if (ex instanceof GENEException)
				{
					errorCode = ((GENEException) ex).getErrorCode();
					showMsg = ((GENEException) ex).getShowMessage();
					if(showMsg==null||"".equals(showMsg)){
						LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
						showMsg = (errorInfo!=null)?errorInfo.getShowMsg():"";
					}
				}
				else
				{
					errorCode = DEFAULT_ERROR_CODE;
					showMsg = ex.getMessage();
				}
				
				model.put(ERROR_CODE_FIELD, errorCode );
				model.put(ERROR_MSG_FIELD, showMsg);
				
				return new ModelAndView(model, view);
			}
		}

		// 执行GENE流程对象
		Exception exception = null;
		try
		{
			// executeGENELogic catches flow failures itself and returns them in result.e, so those
			// are mapped here without setting exception. The catch below only sees errors raised
			// outside the flow run, such as from getOutput.
			GENEFlowExecuteResult result = executeGENELogic(sessionContext, theRequest,response);

			// 返回结果对象
			Context returnContext = result.context;
			// The flow output for the action's opId is exposed only when a flow was obtained; a
			// failure before geneFactory returned leaves it null.
			KeyedCollection returnOutput = (result.flow != null) ? (KeyedCollection)result.flow.getOutput(mvc.getOpId()) : null;

			model.put(GENEConstance.ATTR_CONTEXT, returnContext);
			model.put(GENEConstance.ATTR_FLOW_OUTPUT, returnOutput);
			
			if(result.e!=null){
				Trace.logError(GENEConstance.GENE_MVC,result.e.getMessage(),result.e);
				
				String errorCode;
				String showMsg;
				if (result.e instanceof GENEException)
				{
					errorCode = ((GENEException) result.e).getErrorCode();
					showMsg = ((GENEException) result.e).getShowMessage();
					if(showMsg==null||"".equals(showMsg)){
						LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
						showMsg = (errorInfo!=null)?errorInfo.getShowMsg():"";
					}
				}
				else
				{
					errorCode = DEFAULT_ERROR_CODE;
					showMsg = result.e.getMessage();
				}
				
				model.put(ERROR_CODE_FIELD, errorCode );
				model.put(ERROR_MSG_FIELD, showMsg);
			}
		}
		catch (Exception ex)
		{
			// Kept so the finally block can pass it to pstActionWork, which runs even after the
			// return below.
			exception = ex;
			
			Trace.logError("LifeFile", ex.getMessage());
			
			String errorCode;
			String showMsg  ;
			if (ex instanceof GENEException)
			{
				errorCode = ((GENEException) ex).getErrorCode();
				showMsg = ((GENEException) ex).getShowMessage();
				if(showMsg==null||"".equals(showMsg)){
					LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(errorCode);
					showMsg = (errorInfo!=null)?errorInfo.getShowMsg():"";
				}
			}
			else
			{
				errorCode = DEFAULT_ERROR_CODE;
				showMsg = ex.getMessage();
			}
			
			model.put(ERROR_CODE_FIELD, errorCode );
			model.put(ERROR_MSG_FIELD, showMsg);
			
			return new ModelAndView(model, view);
		}
		finally
		{
			// 执行后操作，什么时候都有执行的，记录执行信息
			if (sessionContext != null)
			{
				pstActionWork(theRequest, sessionContext, mvc, exception);
			}
		}
		
		
		return new ModelAndView(model, view);
	}

	/**
	 * GENE 请求对象方法前处理
	 * 
	 * request的前处理
	 * 
	 * @param request
	 *            Servlet请求对象
	 * @param sc
	 *            session上下文对象
	 * @param mvc
	 *            配置的上传请求对象
	 */
	@Override
	protected void preActionWork(HttpServletRequest request,Context sc,UploadRequest mvc) throws TranFailException
	{
		// 空执行
	}

	/**
	 * GENE 请求对象方法后处理
	 * 
	 * request的后处理
	 * 
	 * @param request
	 *            Servlet请求对象
	 * @param sc
	 *            session上下文对象
	 * @param mvc
	 *            配置的上传请求对象
	 * @param e
	 *            错误信息
	 */
	@Override
	protected void pstActionWork(HttpServletRequest request,Context sc,UploadRequest mvc,Throwable e) throws TranFailException
	{
		// 空执行
	}

	/**
	 * GENE 上下文对象方法前处理
	 * 
	 * context的前处理
	 * 
	 * @param request
	 *            Servlet请求对象
	 * @param sc
	 *            session上下文对象
	 * @param c
	 *            本次请求调用的上下文对象
	 * @param mvc
	 *            配置的上传请求对象
	 */
	@Override
	protected void preContextWork(HttpServletRequest request,Context sc,Context c,UploadRequest mvc) throws TranFailException
	{
		/*----------------------------获取数据库动态源-----start-----------------------------*/
		String dataSourceName = LifePlatManager.getBankDBSource("060000");
		// Every flow context gets the data source name resolved for this fixed code before the
		// upload field is checked.
		c.put(TEntity.dataSourceName, dataSourceName);
		/*----------------------------获取数据库动态源-----end-----------------------------*/
		
		String filedName = mvc.getUploadFileNameFiled();
		// With no target field configured, the context is left without the file name and a missing
		// upload is not an error.
		if(filedName==null||"".equals(filedName)){
			return;
		}
		
		GENEMultipartFile uploadFileInfo = (GENEMultipartFile)c.get("uploadFile");
		if(uploadFileInfo!=null){
			c.put(filedName, uploadFileInfo.getTempFileName());
		}else{
			Trace.logError("LifeFile", "上传文件为空。");
			// Thrown inside executeGENELogic, so it ends up in result.e and the transaction is
			// rolled back.
			throw new TranFailException("EBLN0000","上传文件为空。");
		}
	}

	/**
	 * 执行GENE流程对象
	 * 
	 * @return 执行结果
	 */
	@Override
	protected GENEFlowExecuteResult executeGENELogic(Context sessionContext, GENEMultipartHttpServletRequest request,HttpServletResponse response)
	{
		String mvcName = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		// Same lookup as resolverMultipart, which has already rejected unknown ids.
		UploadRequest mvc = (UploadRequest)mvcMap.get(mvcName);
		
		// 执行结果
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();

		GENETransactionManager tm = null;

		// 请求的业务ID
		String flowId = mvc.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "begin to execute flow " + flowId + " ...");

		// GENE流程对象
		String opId = mvc.getOpId();

		try
		{
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + flowId + "  from factory...");
			
			// 从GENE工厂获取流程对象
			GENEFlow flow = geneFactory.getGENEFlow(flowId);

			// result keeps the flow and the cloned context even when a later step fails, so
			// doRequest can still build the model.
			result.flow = flow;

			// 获取流程上下文对象
			Context context = (Context) flow.getContext().clone();

			// Chaining to the session context happens only when the clone has no parent name. The
			// warning is logged whenever that condition fails, including when a parent name
			// already exists.
			result.context = context;

			// 与会话上下文链接
			if (sessionContext != null && context.getParentContextName() == null)
				context.chainedTo(sessionContext);
			else
				GENELog.log(GENEConstance.GENE_MVC, GENELog.WARNING, 0, "The sessionContext is null , maybe a unvalid session request ...");

			// 获取服务接口
			tm = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);

			// 修改上下文对象的值
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");
			// Steps run in this order: request data is copied into the context, then preprocessed,
			// then the request itself is added. preContextWork runs last, so its values are in
			// place when flow.execute starts.
			this.doUpdateModel(request, context, flow, opId);
			// 预处理
			this.doPreprocessModelData(request, context, flow, opId);

			// 添加request对象到上下文，方便service调用
			this.addDataField(context, GENEConstance.SERVLET_REQUEST, request);

			//上下文预处理
			this.preContextWork(request, sessionContext, context, mvc);
			
			// 执行流程对象
			String retValue = flow.execute(context, opId);

			// 提交事务
			if (tm != null)
				tm.commit();

			// 设置流程执行完成后的返回值
			result.result = retValue;
		}
		catch (Exception ex)
		{
			// Any failure, including one from preContextWork, is returned rather than thrown, and
			// the transaction is rolled back when a manager was obtained; commit is reached only
			// after flow.execute returns.
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to execute flow " + flowId, ex);

			result.e = ex;

			// 回滚
			if (tm != null)
				tm.rollback();
		}

		return result;
	}

	/**
	 * 在上传体系结构中添加请求信息
	 * 
	 * @param mvc
	 *            上传请求对象
	 */
	@Override
	public void addUploadRequest(UploadRequest mvc)
	{
		// 以MVC请求ID为key,以MVC请求对象为Value的Map
		mvcMap.put(mvc.getId(), mvc);
	}

	/**
	 * 返回当前的MIME类型是否为multipart/form-data
	 * 
	 * @return 当前的MIME类型是否为multipart/form-data
	 */
	@Override
	public boolean isMultipart(HttpServletRequest request)
	{
		return ServletFileUpload.isMultipartContent(request);
	}

	/**
	 * 解析请求，提供参数列表，文件列表
	 * 
	 * @param request
	 *            请求对象
	 * @param listener
	 *            上传状态监听器
	 * @return 多媒体请求对象
	 * @throws GENEException
	 *             请求解析异常
	 */
	@Override
	public GENEMultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener) throws GENEException
	{
		String mvcName = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		
		//获取文件上传请求对象
		UploadRequest mvc = (UploadRequest)mvcMap.get(mvcName);
		// Unregistered action ids are refused before anything is read from the body.
		if(mvc==null){
			Trace.logError("LifeFile", mvcName+"没有文件上传权限");
			throw new TranFailException(DEFAULT_ERROR_CODE,mvcName+"没有文件上传权限");
		}
		
		// 文件上传采用磁盘方式
		DiskFileItemFactory factory = new DiskFileItemFactory(bufferSize, new File(getTempUploadDir()));
		// 初始化上传器
		ServletFileUpload upload = new ServletFileUpload(factory);
		
		// The limit applies to the whole request body, not to each file.
		upload.setSizeMax(getMaxFileSize(mvc));// 设置最大上传量

		List<FileItem> items = null;
		try
		{
			// 解析请求内容
			items = upload.parseRequest(request);
		}
		catch (FileUploadBase.SizeLimitExceededException ex)
		{
			// The message gives the limit in whole KB: the default 512000 bytes shows as 500 KB,
			// and 1000 bytes would show as 0 KB.
			Trace.logError("LifeFile", "文件上传大小超过["+(getMaxFileSize(mvc)/1024)+" KB]限制",ex);
			throw new UploadFileFailedException("文件上传大小超过["+(getMaxFileSize(mvc)/1024)+" KB]限制");
		}
		catch (FileUploadException ex)
		{
			Trace.logError("LifeFile", "文件上传请求处理失败",ex);
			throw new TranFailException(DEFAULT_ERROR_CODE,"文件上传请求处理失败",ex);
		}

		// params maps each field name to a String[] of values; filePaths maps a file field name to
		// one GENEMultipartFile.
		Map nameMap = new HashMap();
		final Map params = new HashMap();
		final Map filePaths = new HashMap();

		// 遍历请求项
		Iterator<FileItem> i = items.iterator();

		while (i.hasNext())
		{
			FileItem item = i.next();
			String fieldName = item.getFieldName();

			// 判断是否为文件或者Blob
			if (!item.isFormField())
			{
				String fileName = item.getName();
				// File inputs left empty arrive with an empty name and are skipped, adding nothing
				// to params or filePaths.
				if (fileName.length() > 0)
				{
					// 验证在指定类型之内
					mvc.validateType(item);

					// 存放文件路径
					String uploadPath = null;

					// The type check comes before writing, and the folder is resolved per file, so
					// with tmpFile on it follows the current server date.
					uploadPath = getUploadDirectory();
					String finalFileName = getFileName(fileName);
					String filepath = uploadPath + finalFileName;

					File uploadedFile = new File(filepath);

					try
					{
						// A write failure aborts the whole parse; files written for earlier items
						// stay on disk.
						item.write(uploadedFile);
						Trace.logDebug("LifeFile", "文件[" + filepath + "]上传成功");
					} catch (Exception e)
					{
						Trace.logError("LifeFile", "文件[" + filepath + "]上传失败", e);

						throw new TranFailException(DEFAULT_ERROR_CODE,"文件[" + filepath + "]上传失败", e);

					}

					// 上传文件路径
					if(mvc.isAbsoluteFile()){
						// Two files under the same field name are both written, but filePaths
						// keeps only the later descriptor while params keeps both original names.
						filePaths.put(fieldName, new GENEMultipartFile(fieldName,filepath,fileName));
					}else{
						filePaths.put(fieldName, new GENEMultipartFile(fieldName,finalFileName,fileName));
					}
					
					// 原始文件名作为参数
					addParameter(fieldName, fileName, params);
				}
			}

			if (item.isFormField())
			{
				try
				{
					// Form values are decoded as UTF-8; on UnsupportedEncodingException the field
					// is logged and dropped.
					String value = item.getString("UTF-8");
					// 其他参数
					addParameter(fieldName, value, params);
				}
				catch (UnsupportedEncodingException e)
				{
					Trace.logWarning("LifeFile", "不支持的编码", e);
				}
			}
		}

		// 创建新的GENEMultipartHttpServletRequest对象
		return new GENEMultipartHttpServletRequest(request, params, filePaths);
	}

	/**
	 * 请求操作的后续命令
	 * 
	 * @param request
	 *            请求对象
	 */
	@Override
	public void cleanup(MultipartHttpServletRequest request)
	{

	}

	/**
	 * 获得最大文件大小
	 */
	private long getMaxFileSize(UploadRequest mvc)
	{
		
		long mvcMaxSize = mvc.getMaxFileSize();
		// A positive per-action limit overrides the controller default; zero or negative falls
		// back to maxFileSize.
		if(mvcMaxSize>0) return mvcMaxSize;
		
		return maxFileSize;
	}

	/**
	 * 验证路径是否存在，不存在则创建
	 * 
	 * @param folderPath
	 *            目录路径
	 */
	private void checkFolder(String folderPath)
	{
		File dir = new File(folderPath);
		// Anything that is not a directory, including a missing path, is logged and then created
		// with its parents.
		if (!dir.isDirectory())
		{
			Trace.logError("LifeFile", "本地目录--->" + folderPath + " 不可用");
			// 创建多级目录
			LifeFile.makeMultiDirectory(folderPath);
		}
	}

	/**
	 * 添加参数值
	 * 
	 * @param fieldName
	 *            参数名
	 * @param value
	 *            参数值
	 * @param params
	 *            参数表
	 */
	private void addParameter(String fieldName, String value, Map params)
	{
		// 已存在原始域值，需要判断是否需要添加返回值
		Object oldValue;
		// Repeated fields accumulate: the first value "a" gives ["a"], and a second "b" copies it
		// into a new array ["a","b"].
		if ((oldValue = params.get(fieldName)) == null)
		{
			params.put(fieldName, new String[] { value });
			return;
		}
		else
		{
			int len = ((String[]) oldValue).length;
			String[] newValue = new String[len + 1];
			System.arraycopy(oldValue, 0, newValue, 0, len);
			newValue[len] = value;

			params.put(fieldName, newValue);
		}
	}

	/**
	 * 获取上传的目录
	 */
	@Override
	protected String getUploadDirectory()
	{
		// 获得文件上传存放路径
		String _upPath = "";

		// 如果不是临时目录
		if (!tmpFile)
		{
			// The permanent target is the file root + uploadFileFolder + separator. The temp
			// target adds a yyyyMMdd folder, so temp uploads are grouped by server date. The
			// folder is created if missing.
			_upPath = LifeFile.getFileRootPath()+uploadFileFolder+LifeFile.DIR_SEPARATOR;
		}
		// 如果是临时目录
		else
		{
			_upPath = LifeFile.getTempFileRootPath()+uploadFileFolder+LifeFile.DIR_SEPARATOR+LifeStandard.getServerTime("yyyyMMdd")+LifeFile.DIR_SEPARATOR;
		}

		checkFolder(_upPath);

		return _upPath;
	}

	/**
	 * 获取临时文件保存目录
	 */
	@Override
	protected String getTempUploadDir()
	{
		// 获得临时文件存放路径
		String _tmpPath = LifeFile.getTempFileRootPath()+tempFileFolder+LifeFile.DIR_SEPARATOR;

		// 验证路径是否存在
		checkFolder(_tmpPath);

		return _tmpPath;
	}

	/**
	 * 获取新的文件名
	 */
	@Override
	protected String getFileName(String fileName)
	{
		// The name is the millisecond server time plus an unpadded random 0-999, keeping the
		// original extension from the last dot. For example, "photo.jpg" with random 42 becomes
		// the 17-digit time followed by "42.jpg". "README", or ".bashrc" with its dot at index 0,
		// gets no extension.
		String filePrefx = LifeStandard.getServerTime("yyyyMMddHHmmssSSS");
		Random r = new Random();
		
		int r2 = r.nextInt(1000);
		
		String fileName2 = filePrefx+r2;
		
		int index = fileName.lastIndexOf(".");
		
		if (index>0)
		{
			return fileName2 + fileName.substring(index);
		}
		else
		{
			return fileName2;
		}
	}

	@Override
	public void setMaxFileSize(String maxFileSize)
	{
		// Parsed from configuration text; a non-numeric value throws NumberFormatException.
		this.maxFileSize = Long.parseLong(maxFileSize);
	}

	@Override
	public void setBufferSize(String bufferSize)
	{
		this.bufferSize = Integer.parseInt(bufferSize);
	}

	@Override
	public void setTempFileFolder(String tempFileFolder)
	{
		this.tempFileFolder = tempFileFolder;
	}

	@Override
	public void setUploadFileFolder(String uploadFileFolder)
	{
		this.uploadFileFolder = uploadFileFolder;
	}

	@Override
	public boolean isInCharge(HttpServletRequest request)
	{
		// True only for action ids registered through addUploadRequest.
		String actionId  = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		
		if(mvcMap!=null&&mvcMap.get(actionId)!=null){
			return true;
		}
		return false;
	}

	/**
	 * @return the tmpFile
	 */
	@Override
	public boolean isTmpFile()
	{
		return tmpFile;
	}

	/**
	 * @param tmpFile the tmpFile to set
	 */
	@Override
	public void setTmpFile(boolean tmpFile)
	{
		this.tmpFile = tmpFile;
	}
	
	/**
	 * 异常处理，生成错误提示页面
	 * 
	 * @param request
	 * @param response
	 * @param ex
	 * @return 生成对应ERROR_HANDLER的ModelAndView
	 */
	@Override
	public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response,Exception ex)
	{

		// The error model carries only the exception under ATTR_EXCEPTION, unlike the code and
		// message fields that doRequest sets.
		Map errorHandlerModel = new HashMap();
		errorHandlerModel.put(GENEConstance.ATTR_EXCEPTION, ex);

		UploadView errorHandlerView = new UploadView();
		
		return new ModelAndView(errorHandlerModel,errorHandlerView);
	}
}
