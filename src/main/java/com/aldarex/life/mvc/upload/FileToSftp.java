/*
 * Holds two configured string properties through getters and setters; its execute reads neither of
 * them nor the context, and returns "0".
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

//文件上传到sftp
public class FileToSftp extends LifeAction{
	private String filePathList;
	private String pathAdderss;
	@Override
	public String execute(Context context) throws GENEException {
		return "0";
	}

	public String getFilePathList() {
		return filePathList;
	}

	public void setFilePathList(String filePathList) {
		this.filePathList = filePathList;
	}

	public String getPathAdderss() {
		return pathAdderss;
	}

	public void setPathAdderss(String pathAdderss) {
		this.pathAdderss = pathAdderss;
	}

}
