/*
 * Fetches a file from the FTP server into the local directory named by the tempDownloadDir setting
 * and stores the local path in downloadFile. The remote path from ftpFileField is appended to that
 * directory as given. The result is checked to stay inside the directory. The download is skipped
 * when a file already exists at that path, so a repeated request reuses the earlier copy.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.net.ftp.FtpService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/** 
 * 下载在服务器端的文件到本地
 */
public class FtpDownloadAction extends LifeAction{
	private String ftpFileField;//数据域名称，存放远程文件路径及文件名
	/**
	 * Defaults to false, meaning ASCII mode, unless the setter is called.
	 */
	private boolean binaryFile;//是否下载二进制文件,true - binary, false - ascii	

	public String execute(Context context) throws GENEException {
		try {
			String filePath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
			String ftpFilePathName = (String)context.getDataValue(ftpFileField);
			String localFilePathName = new StringBuilder(String.valueOf(filePath)).append(ftpFilePathName).toString();
			//指定路径下不存在该文件才进行下载
			File localFile = new File(localFilePathName);
			boolean insideDir;
			try {
				insideDir = isInsideDirectory(String.valueOf(filePath), localFile);
			} catch(IOException ex) {
				Trace.logError("LifeAction","FTP下载文件异常", ex);
				throw new GENEException(ex);
			}
			// A remote name with .. segments could resolve outside the download directory. Such
			// paths are refused before anything is written.
			if(!insideDir) {
				Trace.logWarning("LifeAction", "下载文件路径不在下载目录内");
				throw new TranFailException("下载文件路径不在下载目录内", false);
			}
			if(!localFile.isFile()) {
				FtpService ftpService = (FtpService)context.getService("FtpService");
				FTPClient ftpClient = null;
				try {
					// Parent directories are created before connecting, so the download has
					// somewhere to write (the file's own path is left for the download).
					LifeFile.makeMultiDirectory(localFile.getParent());
					
					ftpClient = ftpService.initConnection();
					 //下载前设置传输模式（二进制或文本）
					ftpService.setTransferMode(ftpClient,binaryFile);					
					ftpService.downloadFile(ftpClient, ftpFilePathName, localFilePathName);
				} finally {
					// logout runs before disconnect, and the inner finally still disconnects if
					// logout throws. An IOException from either call is turned into a
					// GENEException.
					try {
						if(ftpClient != null) {
							try {
								ftpClient.logout();
							} finally {
								ftpClient.disconnect();
							}
						}						
					} catch(IOException ex) {
						Trace.logError("LifeAction","FTP下载文件异常", ex);
						throw new GENEException(ex);
					}
				}
			}			
			context.setDataValue("downloadFile", localFilePathName);
			return "0";
		} catch(GENEException e) {
			Trace.logError("LifeAction","FTP下载文件异常", e);
			throw e;
		}
	}

	public void setFtpFileField(String ftpFileField) {
		this.ftpFileField = ftpFileField;
	}

	public void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
	}

	private static boolean isInsideDirectory(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		// The trailing separator stops a sibling such as /tmp/dl2 from passing as inside /tmp/dl.
		// Both paths are canonical, so .. segments and symbolic links are resolved before the
		// comparison.
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
