/*
 * Describes one upload mapping: an id matched against the request path, an optional size limit,
 * and an optional case-insensitive regular expression for allowed file types. Both validateType
 * forms check the file type taken from a name against that expression. The FileItem form first
 * strips any client path up to the last backslash, then also checks the content against the type
 * through VerifyFileType. With no expression set, every file passes.
 */
package com.aldarex.life.net.upload;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.mvc.upload.VerifyFileType;

import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

/**
 * 文件上传MVC映射类
 */
public class UploadFileMvc {
	
	/**MVC名称*/
	protected String id;
	/**文件最大上传字节数*/
	protected long maxFileSize = -1;
	/**文件上传类型*/
	private Pattern fileTypePattern;
	
	/**
	 * Shared static instances, so the same object is thrown on every rejection.
	 */
	public static final TranFailException EXCEPTION_FILE_TYPE =
		new TranFailException("EBLN0000","文件上传类型有误");
	public static final TranFailException EXCEPTION_FILE_CONTENT =
		new TranFailException("EBLN0000","上传文件类型与内容不一致");
	
	/**
	 * 根据文件名称验证文件是否有效
	 * @param fileName 文件名称
	 * @throws TranFailException 文件类型错误
	 */
	public void validateType(String fileName) throws TranFailException{
		
		// With no pattern configured, any file type is accepted.
		if(this.fileTypePattern == null){
			return;
		}

		//取得文件类型
		String fileType = LifeFile.getFileType(fileName);
		// matches() requires the whole type to match: the pattern "jpg|png" accepts "PNG" but
		// rejects "png2".
		if(!this.fileTypePattern.matcher(fileType).matches()){
			Trace.logError(GENEConstance.GENE_MVC, 
				EXCEPTION_FILE_TYPE.getShowMessage());
			throw EXCEPTION_FILE_TYPE;
		}
	}
	
	/**
	 * 根据文件内容验证文件是否有效
	 * @param item 上传文件对象FileItem
	 * @throws TranFailException 文件类型错误
	 */
	public void validateType(FileItem item) throws TranFailException{
		if(this.fileTypePattern == null){
			return;
		}
		//取得文件名称
		String fileName = item.getName();
		if(StringUtils.isNotEmpty(fileName)){
			// A client may send a full path: "C:\docs\a.pdf" becomes "a.pdf" before the type is
			// taken.
			if(fileName.indexOf("\\")>=0){
				fileName = StringUtils.substringAfterLast(fileName,"\\");
			}
		}

		String fileType = LifeFile.getFileType(fileName);
		if(!this.fileTypePattern.matcher(fileType).matches()){
			Trace.logError(GENEConstance.GENE_MVC, 
				EXCEPTION_FILE_TYPE.getShowMessage());
			throw EXCEPTION_FILE_TYPE;
		}
		//根据文件内容判断文件类型是否有效
		boolean contentMatches = VerifyFileType.getFileType(item,fileType.toLowerCase());
		if(!contentMatches){
			Trace.logError(GENEConstance.GENE_MVC, 
				EXCEPTION_FILE_CONTENT.getShowMessage());
			throw EXCEPTION_FILE_CONTENT;
		}
	}
	
	/**
	 * 设置MVC名称
	 * @param id MVC名称
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * 设置文件最大字节数
	 * @param maxFileSize 最大字节数
	 */
	public void setMaxFileSize(String maxFileSize){
		// The default of -1, or any value of zero or below, leaves the resolver's own limit in
		// force.
		this.maxFileSize = Long.parseLong(maxFileSize);
	}
	
	/**
	 * 设置文件类型
	 * @param fileType 文件类型
	 */
	public void setFileType(String fileType){
		// An invalid expression is logged and the error is passed on to the caller.
		try{
			this.fileTypePattern = 
				Pattern.compile(fileType, Pattern.CASE_INSENSITIVE);
		}catch(RuntimeException e){
			Trace.logError(GENEConstance.GENE_MVC, 
				"文件类型正则表达式["+fileType+"]格式有误",e);
			throw e;
		}
	}
}
