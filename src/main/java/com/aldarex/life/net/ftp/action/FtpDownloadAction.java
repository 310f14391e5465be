/*
 * Downloads one file from an FTP server into a local folder; the local folder, remote folder and
 * remote file name are read from the context under field names set through the setters. execute
 * first makes sure the local folder exists. It then takes the FtpService from the context,
 * connects, sets the transfer mode, changes into the remote folder and downloads. The connection
 * is logged out and disconnected in a finally block whether or not the download succeeds.
 */
package com.aldarex.life.net.ftp.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.net.ftp.FtpService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 从FTP服务器上下载文件类
 */
public class FtpDownloadAction extends LifeAction {

	/**
	 * These fields hold context field names, not paths; execute looks the values up on every call.
	 */
	private String ftpFilePathField;	//ftp文件路径字段名称
	private String ftpFileNameField;	//ftp文件名称字段名称
	private String localFilePathField;	//本地文件路径字段名称
	
	/**
	 * Passed to setTransferMode on each call; false unless setBinaryFile is called.
	 */
	private boolean binaryFile;	//是否二进制类型文件
	
	
	public FtpDownloadAction() {
	}
	/** 
	 * 从FTP服务器上下载文件
	 */
	public String execute(Context context) throws GENEException {
		
		// Each value is cast to String, so a context value of another type fails here with
		// ClassCastException.
		String localFilePath = (String) context.getDataValue(this.localFilePathField); //本地路径
		String ftpFilePath = (String) context.getDataValue(this.ftpFilePathField);	//ftp路径
		String ftpFileName = (String) context.getDataValue(this.ftpFileNameField);	//ftp文件名称
		
		//新建本地文件夹
		File localDir = new File(localFilePath);
		// The folder is checked again after makeMultiDirectory because that call's outcome is not
		// used, and a failure aborts the action before any FTP connection is opened.
		if(!localDir.isDirectory()){
			LifeFile.makeMultiDirectory(localFilePath);
			File localFile = new File(localFilePath);
			if(!localFile.isDirectory()){
				Trace.logError("LifeFTP", "创建本地文件夹["+localFilePath+"]失败");
				throw new TranFailException("EBLN0000",
					"创建本地文件夹["+localFilePath+"]失败");
			}
		}
		
		//初始化Ftp服务类
		FtpService service = (FtpService) context.getService("FtpService");
		// Checked before connecting, so a missing service never leaves an open connection.
		if(service == null){
			Trace.logError("LifeFTP", "FTP服务[FtpService]未定义");
			throw new TranFailException("EBLN0000",
				"FTP服务[FtpService]未定义");
		}
		// Stays null until initConnection returns, so the finally block only closes a connection
		// that was actually opened.
		FTPClient ftp = null;
		try{
			//连接到服务器
			ftp = service.initConnection();
			//设置传输模式
			service.setTransferMode(ftp, this.binaryFile);
	
			//进入指定目录
			service.changeWorkingDirectory(ftp, ftpFilePath);
			// The two parts are joined with no separator, so the configured local path must end
			// with one: "/data/in/" + "a.txt" gives "/data/in/a.txt".
			String localFile = localFilePath + ftpFileName;
			//从服务器下载文件
			service.downloadFile(ftp, ftpFileName, localFile);
		}finally{
			//关闭FTP对象
	        try {  
	            // logout sits in its own try/finally so that disconnect still runs if logout
	            // throws. An IOException from either call is only logged as a warning, so an
	            // exception from the transfer is still the one that propagates.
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
		
		// "0" is returned only on success; every failure leaves through an exception.
		return "0";
	}
	
	/**
	 * 根据ftp文件路径字段名称设置ftp文件路径
	 * @param ftpFilePathField ftp文件路径字段名称
	 */
	public void setFtpFilePathField(String ftpFilePathField) {
		this.ftpFilePathField = ftpFilePathField;
	}

	/**
	 * 根据ftp文件名称字段名称设置ftp文件名称
	 * @param ftpFileNameField ftp文件名称字段名称
	 */
	public void setFtpFileNameField(String ftpFileNameField) {
		this.ftpFileNameField = ftpFileNameField;
	}

	/**
	 * 根据本地文件路径字段名称设置本地文件路径
	 * @param localFilePathField 本地文件路径字段名称
	 */
	public void setLocalFilePathField(String localFilePathField) {
		this.localFilePathField = localFilePathField;
	}

	/**
	 * 设置是否是二进制文件
	 * @param binaryFile 二进制文件标志
	 */
	public void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
	}
}
