package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.log.LifeActionLoggerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件上传Controller
 * 
 * request: preActionWork pstActionWork
 * context : preContextWork
 */
public class JRBUploadController extends UploadController
{
	//-------------------------------------------------------------------------------------------request--start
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
		// 日志操作
		LifeActionLoggerFactory.checkActionLogger(flowDef,sc,e);
	}
	//-------------------------------------------------------------------------------------------request--end
	
	
	
	//-------------------------------------------------------------------------------------------context--start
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
		// 将上传文件名放入配置的字段
		String filedName = mvc.getUploadFileNameFiled();
		// With no field configured, the upload is not required and nothing is stored.
		if(filedName==null||"".equals(filedName)){
			return;
		}
		
		// "uploadFile" is the field name the multipart resolver keys the file under.
		GENEMultipartFile uploadFileInfo = (GENEMultipartFile)c.get("uploadFile");
		if(uploadFileInfo!=null){
			// This stores the generated temp name, not the name the client sent.
			c.put(filedName, uploadFileInfo.getTempFileName());
		}else{
			Trace.logError("LifeFile", "上传文件为空。");
			// A configured field with no uploaded file fails the request with EBLN0000.
			throw new TranFailException("EBLN0000","上传文件为空。");
		}
	}
	//-------------------------------------------------------------------------------------------context--end
}
