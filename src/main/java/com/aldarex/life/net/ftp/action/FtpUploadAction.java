/*
 * Uploads one local file to an FTP server under its own name, into a remote folder whose path is
 * read from the context. execute takes the local path, uses its last name component as the remote
 * name, and connects through the context's FtpService. It then sets the transfer mode, creates the
 * remote folder chain, changes into it and uploads. Finally it logs out and disconnects in a
 * finally block.
 */
package com.aldarex.life.net.ftp.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.net.ftp.FtpService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 将文件上传到FTP服务器操作
 */
public class FtpUploadAction extends LifeAction {

	private String localFilePathField;	//本地文件的绝对路径字段
	private String ftpFilePathField;	//待上传到远程FTP的相对路径字段
	private boolean binaryFile;	//是否二进制类型文件
	
	public FtpUploadAction() {
	}
	
	/** 
	 * 将指定路径的文件上传到服务器
	 */
	public String execute(Context context) throws GENEException {
		
		String localFile =(String)context.getDataValue(localFilePathField);
		// Only the last path component is kept, so "/data/out/a.txt" is stored remotely as
		// "a.txt".
		String fileName = new File(localFile).getName();

		FtpService service = (FtpService) context.getService("FtpService");
		FTPClient ftp = null;
		try{
			//连接到服务器
			ftp = service.initConnection();
			//设置传输模式
			service.setTransferMode(ftp, binaryFile);
			//创建相应的目录
			String downLoadPath = (String)context.getDataValue(ftpFilePathField);
			// The folders are created before the directory change, so the change works on a path
			// that does not yet exist on the server.
			service.makeMultiDirectory(ftp, downLoadPath);
			//进入指定目录
			service.changeWorkingDirectory(ftp, downLoadPath);
			//上传文件
			service.uploadFile(ftp, localFile, fileName);
		}finally{
			//关闭FTP对象
	        try {  
	            // Same close order as the download action: disconnect runs even if logout throws,
	            // and close errors are only logged.
	            if (ftp != null){
	            	try {
	            		ftp.logout();  
	            	} finally {
	            		ftp.disconnect();
	            	}
	            }
	        } catch (IOException e) {  
	        	Trace.logWarning("LifeFTP", "FTP对象关闭异常", e); 
	        }  
		}
		// Reached only when every FTP step returned without throwing.
		return "0";
	}

	/**
	 * 根据本地文件路径字段名称设置本地文件路径字段
	 * @param localFilePathField 本地文件路径字段名称
	 */
	public void setLocalFilePathField(String localFilePathField) {
		this.localFilePathField = localFilePathField;
	}
	/**
	 * 根据ftp文件路径字段名称设置ftp文件路径字段
	 * @param ftpFilePathField ftp文件路径字段名称
	 */
	public void setFtpFilePathField(String ftpFilePathField) {
		this.ftpFilePathField = ftpFilePathField;
	}
	/**
	 * 设置是否二进制类型文件
	 * @param binaryFile 是否二进制文件
	 */
	public void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
	}
}
