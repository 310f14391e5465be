/*
 * Deletes a file or directory contents under the file root. execute builds a base path from the
 * root and folderName, then appends the value of the context field named by tempFolderName. It
 * calls the recursive deleteFile only when the canonical target equals the base or lies inside it.
 * Errors are logged, and "0" is returned in every case.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.LifeFile;

import java.io.File;

/**
 * 通过传入的数据，删除指定的文件
 * 描述：
 *  路径由文件根目录、folderName及上下文中tempFolderName对应的值拼接而成；
 *  若为目录则删除其下所有文件
 */
public class DeleteFileAction extends LifeAction{
	private String folderName;//要被删除文件所在的目录名称
	private String tempFolderName;//系统临时文件名称所在的上下文域名
	private boolean isWebRoot = true;
	
	public boolean checkFile() {
		
		return false;
	}


   /**
    * A missing path is ignored. A file is deleted; a directory is walked recursively so every file
    * beneath it is deleted, while the directories themselves are left in place. The result of
    * delete is not checked.
    */
   public void deleteFile(String fileName) throws Exception{  
		File file = new File(fileName);  
		if(!file.exists()){  
			return;
		}  

		if(file.isFile()){
			file.delete();  
			return;
		}  

		if(file.isDirectory()){  
			File[] dir = file.listFiles();  
			for(int i = 0; i < dir.length; i++){   
				if(dir[i].exists()) deleteFile(dir[i].getAbsolutePath());  
			}  
		}  
  }   
    
		public String execute(Context context) throws GENEException {
			String fileName = "";
			
			System.out.println("----folderName-----------"+folderName);
			System.out.println("-------tempFolderName--------"+tempFolderName);
			
			// When isWebRoot is false the path starts empty, so folderName resolves relative to
			// the working directory.
			if (isWebRoot)
				fileName = LifeFile.getFileRootPath();

			if (folderName != null)
				fileName = fileName + folderName + LifeFile.DIR_SEPARATOR;

			// baseName is the bound for the containment check: the folder before the context value
			// is appended.
			String baseName = fileName;

			if (context.getDataValue(tempFolderName) != null)
				fileName = fileName + context.getDataValue(tempFolderName);
			System.out.println("-------fileName--------"+context.getDataValue(tempFolderName));
			try {
				String basePath = new File(baseName).getCanonicalPath();
				String targetPath = new File(fileName).getCanonicalPath();
				String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				// With base /root/tmp, a value "a" is deleted, while "../x" resolves to /root/x
				// and only logs a warning.
				if (targetPath.equals(basePath) || targetPath.startsWith(basePrefix)) {
					deleteFile(fileName);
				} else {
					Trace.logWarning("LifeFile", "文件路径不在指定目录内，未删除");
				}
			} catch (Exception e) {
				// Any exception, including one from deleteFile, is logged, and the action still
				// returns "0".
				Trace.logError("LifeFile","文件删除失败", e);
			}
			return "0";		
		}
		public String getFolderName() {
			return folderName;
		}
		public String getTempFolderName() {
			return tempFolderName;
		}
		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}
		public void setTempFolderName(String tempFolderName) {
			this.tempFolderName = tempFolderName;
		}


		public boolean isWebRoot() {
			return isWebRoot;
		}


		public void setWebRoot(boolean isWebRoot) {
			this.isWebRoot = isWebRoot;
		}
		
		
	}
