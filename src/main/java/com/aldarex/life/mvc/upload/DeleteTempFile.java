/*
 * Deletes an uploaded temporary file and then its containing folder, taking the path from the
 * context entry named by picPath. Each deletion requires the canonical path to lie under the temp
 * file root. Errors in the deletion steps are only logged, and the result is "0".
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.LifeFile;

import java.io.File;

//删除临时文件
public class DeleteTempFile extends LifeAction{
	
	private String picPath;//临时目录文件

	@Override
	public String execute(Context context) throws GENEException {
		
		String tempPath = (String) context.getDataValue(picPath);
		String parentPath = tempPath.substring(0,tempPath.lastIndexOf("/"));
		try{
			File base = new File(LifeFile.getTempFileRootPath()).getCanonicalFile();
			//删除临时文件
			File file = new File(tempPath);
			if(!isWithin(base, file.getCanonicalFile())){
				Trace.logError("LifeAction", "文件[" + tempPath + "]不在临时目录内");
				return "0";
			}
			if(file.exists()){
				file.delete();
			}
			//删除临时文件所在的文件夹
			File parentDir = new File(parentPath);
			if(parentDir.exists() && isWithin(base, parentDir.getCanonicalFile())){
				parentDir.delete();
			}
		}catch(Exception e){
			Trace.logError("LifeAction", e.getMessage(), e);
		}
		return "0";
	}

	/**
	 * True only when base is a strict ancestor of target. For example, base /tmp/up and target
	 * /tmp/up/a/x.png match at the second parent, while a target equal to base returns false.
	 */
	private static boolean isWithin(File base, File target) {
		File parent = target.getParentFile();
		while (parent != null) {
			if (parent.equals(base)) {
				return true;
			}
			parent = parent.getParentFile();
		}
		return false;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
