/*
 * Parses multipart upload requests with Commons FileUpload, stores each file in a per-day folder
 * under a generated name, and returns a wrapped request carrying the form fields and file records.
 * resolverMultipart first finds the UploadFileMvc registered for the request path and rejects the
 * request if none exists. It then parses with that mapping's size limit, validates and writes each
 * file, and collects values as string arrays. The root-folder setters create missing folders, so
 * they must run before requests arrive, since parsing and path building use those roots.
 */
package com.aldarex.life.net.upload;

import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.multipart.GENEMultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartResolver;
import com.aldarex.gene.web.multipart.UploadStatusListener;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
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

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 自定义文件上传解析器类
 */
public class LifeMultipartResolver implements MultipartResolver {

	/**文件最大允许上传字节数*/
	private long maxFileSize = 500 * 1024;	//默认500K
	/**缓冲区大小*/
	private int bufferSize = 10 * 1024;		//默认10K
	/**临时文件夹*/
	private String tempFileRootPath = null;
	/**上传文件夹*/
	private String uploadFileRootPath = null;
	
	/**文件上传权限MVC映射*/
	private Map mvcMap = new HashMap();
	/**文件上传后文件路径在request中表单项名称*/
	private String filePathField = null;
	
	/**
	 * 设置文件路径表单项名称
	 * @param filePathField 表单项名称
	 */
	public void setFilePathField(String filePathField) {
		this.filePathField = filePathField;
	}
	/**
	 * 添加文件上传MVC映射
	 * @param mvc 文件上传MVC映射
	 */
	public void addUploadFileMvc(UploadFileMvc mvc){
		// Mappings are keyed by id; adding a second mapping with the same id replaces the first.
		this.mvcMap.put(mvc.id, mvc);
	}
	
	/**判断是不是上传请求信息*/
	public boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	/**处理上传请求信息*/
	public MultipartHttpServletRequest resolverMultipart(
		HttpServletRequest request, UploadStatusListener listener)
		throws GENEException {
		
		// The key is the request URI with the context path and the following slash removed (see
		// getMvcName).
		String mvcName = this.getMvcName(request);
		UploadFileMvc mvc = (UploadFileMvc)this.mvcMap.get(mvcName);
		// Rejected before the body is read, so no temporary files are created for unmapped paths.
		if(mvc == null){
			Trace.logError("LifeFile",
				mvcName+"没有文件上传权限");
			throw new TranFailException("EBLN0000",mvcName+"没有文件上传权限");
		}

		/**一、读取上传文件*/
		//创建上传文件读入仓库 
        DiskFileItemFactory factory = new DiskFileItemFactory(
			this.bufferSize, new File(this.tempFileRootPath));
        //创建上传文件根据仓库进行分析的高级类
        ServletFileUpload upload = new ServletFileUpload(factory);
        //设置上传文件的最大字节数
        upload.setSizeMax(this.getMaxFileSize(mvc));
        
        //解析请求信息
        List items = null;
        // setSizeMax limits the whole request, files and fields together. Going over it raises
        // SizeLimitExceededException, which must be caught before its parent FileUploadException.
        try {
	        items = upload.parseRequest(request);
	    }catch (FileUploadBase.SizeLimitExceededException e) {
	    	Trace.logError("LifeFile",
				"文件上传大小超过["+this.getMaxFileSize(mvc)+" Bytes]限制",e);
	    	throw new UploadFileFailedException("文件上传大小超过["+
							this.getMaxFileSize(mvc)+" Bytes]限制");
	    } catch (FileUploadException e) {
	    	Trace.logError("LifeFile",
				"文件上传请求处理失败",e);
	    	throw new TranFailException("EBLN0000",
				"文件上传请求处理失败",e);
	    }
	    
	    /**二、封装上传数据*/
	    Map parameters = new HashMap();
	    // Keyed by field name, so a second file under the same field replaces the first here,
	    // while the parameters keep both original names.
	    Map fileMap = new HashMap();
	    //文件上传后文件名称
	    String relativePath = null;
	    //遍历上传文件
	    Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
        	FileItem item = (FileItem) iterator.next();
        	String fieldName = item.getFieldName();
        
	        //查看是否是上传字段
	        if (!item.isFormField()) {
	        	String originalFileName = item.getName();
		    	// An empty name is a file input left blank; it is skipped without validation or
		    	// writing.
		    	if(originalFileName.length()<=0){
		    		continue;
		    	}
        
		    	//检查文件类型是否有效
		    	mvc.validateType(item);
		    	
		    	//上传文件操作
		    	//取得文件读取后存放的文件夹路径
	        	String uploadPath = this.getUploadDirectory(originalFileName);
	        	// mkdir creates only the day folder; its parent root already exists from
	        	// setUploadFileRootPath.
	        	if(!new File(uploadPath).isDirectory()){
	        		new File(uploadPath).mkdir();
	        	}
	        	
	        	//构造文件名称
	        	String finalFileName = this.getFileName(originalFileName);
	        	// The result is root + yyyyMMdd folder + generated name. The relative path taken
	        	// next is everything after the root, that is the day folder and the file name.
	        	String finalFilePathName = uploadPath + finalFileName;
	        	
	        	//取得文件上传后文件在request中值
	        	relativePath = finalFilePathName.substring(
	        		finalFilePathName.indexOf(this.uploadFileRootPath) 
	        		+ this.uploadFileRootPath.length());
	        	
	        	File uploadedFile = new File(finalFilePathName);
	        	// A write failure aborts the whole request; files already written for earlier
	        	// items stay on disk.
	        	try {
	        		//文件上传操作
	        		item.write(uploadedFile);
	        		Trace.logDebug("LifeFile",
						"文件["+finalFilePathName+"]上传成功");
	        	} catch (Exception e) {
	        		Trace.logError("LifeFile",
						"文件["+finalFilePathName+"]上传失败",e);
	        		throw new TranFailException("EBLN0000",
						"文件["+finalFilePathName+"]上传失败",e);
	        	}
	    
	        	//文件上传记录封装
	        	fileMap.put(fieldName, new GENEMultipartFile(fieldName,
	        		 finalFilePathName, originalFileName));
	        	// The parameter under the file's field name holds the client's original name, not
	        	// the stored path.
	        	this.addParameter(fieldName, originalFileName, parameters);
	        }
	        
	        //查看是否是请求字段
	        if(item.isFormField()){
	        	try{
	        		// Field values are decoded as UTF-8. If that failed, the field would be logged
	        		// and left out, not treated as an error.
	        		String fieldValue = item.getString("UTF-8");
	        		this.addParameter(fieldName, fieldValue, parameters);
	        	}catch(UnsupportedEncodingException e){
	        		Trace.logWarning("LifeFile",
						"不支持的编码",e);
	        	}
	        }
        }
        
        // relativePath is overwritten for each written file, so only the last file's path is
        // added, and nothing is added when no file was written.
        if(relativePath != null && relativePath.length() > 0){
        	//将文件上传路径封装在request
			this.addParameter(this.filePathField, relativePath, parameters);
        }
        
	    /**三、返回封装数据的HttpServletRequest*/
		return new GENEMultipartHttpServletRequest(request,parameters,fileMap);
	}

	/**上传处理后清理操作*/
	public void cleanup(MultipartHttpServletRequest request) {
	}
	/**
	 * 取得MVC名称
	 * @param request HttpServletRequest对象
	 * @return MVC名称
	 */
	private String getMvcName(HttpServletRequest request){
		//请求URI
		String reqURI = request.getRequestURI(); 
		//上下文路径
		String contextPath = request.getContextPath();	
		// "/app/upload/doc.do" with context path "/app" gives "upload/doc.do"; the +1 drops the
		// slash after the context path.
		return reqURI.substring(contextPath.length()+1);
	}
	
	/**
	 * 取得最大上传文件大小
	 * @param mvc 文件上传MVC映射
	 * @return 最大上传文件大小
	 */
	private long getMaxFileSize(UploadFileMvc mvc){
		
		long mvcMaxSize = mvc.maxFileSize;
		// A mapping limit of zero or below (the default is -1) means the resolver's limit applies,
		// which is 512000 bytes unless configured.
		if(mvcMaxSize > 0){
			return mvcMaxSize;
		}else{
			return this.maxFileSize;
		}
	}
	
	/**
	 * 根据文件夹路径创建文件夹
	 * @param folderPath 文件夹路径
	 */
	private void checkFolder(String folderPath){
		File folder = new File(folderPath);
		
		// The error is logged and the folder created, but the result of the creation is not
		// checked here.
		if(!folder.isDirectory()){
			Trace.logError("LifeFile",
				"本地目录--->"+folderPath+" 不可用");
			LifeFile.makeMultiDirectory(folderPath);
		}
	}
	
	/**
	 * 设置参数
	 * 
	 * @param key 键
	 * @param value 值
	 * @param map 参数Map
	 */
	private void addParameter(String key, String value, Map map){
		
		//查看是否有上一个值
		Object preValueObj = map.get(key);
		// Repeated keys grow an array by copying: "a" gives ["a"], then "b" gives ["a", "b"].
		if(preValueObj == null){
			//没有上一个值
			map.put(key, new String[]{value});           
		}else{
			String[] prePara = (String[])preValueObj;
			int len = prePara.length;
			String[] newPara = new String[len+1];
			System.arraycopy(preValueObj, 0, newPara, 0, len);
			newPara[len] = value;
			map.put(key, newPara);
		}
	}
	
	/**
	 * 取得文件存放路径
	 * @param fileName 原文件名称
	 * @return 文件存放路径
	 */
	protected String getUploadDirectory(String fileName) {
		// Relies on the root ending with a separator, which setUploadFileRootPath ensures.
		return this.uploadFileRootPath + LifeStandard.getServerTime("yyyyMMdd")
				+ LifeFile.DIR_SEPARATOR;
	}

	/**
	 * 取得一个唯一的，不重复的文件名。
	 * 
	 * @param fileName
	 *            原文件名
	 * @return 存放到上传文件夹下的最终文件名
	 */
	protected String getFileName(String fileName) {

		// 服务器时间
		String serverTime = LifeStandard.getServerTime("HHmmssSSS");	
		// 产生随机数
		int random = new Random().nextInt(1000);								
		// Server time as HHmmssSSS followed by an unpadded random number from 0 to 999: time
		// "093015123" and random 7 give "0930151237".
		String generateName = new StringBuilder().append(serverTime).append(
				random).toString();

		// 保留文件扩展名
		final int dotPos = fileName.lastIndexOf(".");						
		// The extension is kept with its dot, so "report.pdf" gives ".pdf". A name with no dot, or
		// whose only dot is the first character, gets no extension.
		if (dotPos > 0) {
			fileName = fileName.substring(dotPos);
			return generateName + fileName;
		} else {
			return generateName;
		}
	}
	
	/**
	 * 设置文件最大字节数
	 * @param maxFileSize 文件最大字节数
	 */
	public void setMaxFileSize(String maxFileSize){
		// Unlike the mapping-level limit, a non-numeric value throws NumberFormatException here.
		this.maxFileSize = Long.parseLong(maxFileSize);
	}
	/**
	 * 设置缓冲区字节数
	 * @param bufferSize 缓冲区字节数
	 */
	public void setBufferSize(String bufferSize){
		this.bufferSize = Integer.parseInt(bufferSize);
		
	}
	/**
	 * 设置磁盘临时文件存放根路径
	 * @param tempFileRootPath 磁盘临时文件存放根路径
	 */
	public void setTempFileRootPath(String tempFileRootPath){
		this.tempFileRootPath = tempFileRootPath;
		this.checkFolder(this.tempFileRootPath);
	}
	/**
	 * 设置文件上传根路径
	 * @param uploadFileRootPath 文件上传根路径
	 */
	public void setUploadFileRootPath(String uploadFileRootPath){
		// The trailing separator is required both for building the day folder path and for cutting
		// the relative path after the root.
		if(uploadFileRootPath.endsWith(LifeFile.DIR_SEPARATOR)){
			this.uploadFileRootPath = uploadFileRootPath;
		}else{
			this.uploadFileRootPath = uploadFileRootPath+LifeFile.DIR_SEPARATOR;
		}
		this.checkFolder(this.uploadFileRootPath);
	}
}
