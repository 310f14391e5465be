/*
 * Reads the text file whose path is in the context field filePathName, decoded as UTF-8, into the
 * field "context". A null or empty path sets that field to an empty string instead.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.file.LifeFile;

/**
 * 功能描述：文件读取
 */
public class FileReadAction extends LifeAction {

	/**
	 * 文件读取
	 * @throws GENEException 
	 */
	@Override
	public String execute(Context context) throws GENEException {
		String filePathName=(String) context.getDataValue("filePathName");
		
		if(filePathName!=null && filePathName.length()!=0){
			context.setDataValue("context", LifeFile.readTextFileToString(filePathName,"UTF-8"));
		}else{
			// Clearing the field here means it never keeps content from an earlier read when no
			// path is given.
			context.setDataValue("context","");
		}
		
		return "0";

	}

}
