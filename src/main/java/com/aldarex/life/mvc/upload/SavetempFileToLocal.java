/*
 * Copies an already uploaded temporary file into a per-person folder under the file root. execute
 * reads the temp path and three folder parts from the context, using the fields as key names.
 * getUploadDirectory builds root/upload/pic/id/type/flag, refuses paths that leave that base and
 * creates the folder. The file is then copied under a name from getFileName. It returns "0"
 * whether or not the copy succeeds; failures only reach the log.
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

public class SavetempFileToLocal extends LifeAction {

	private String picPath;//临时文件在服务器上的路径

	private String identityCard;//图片所属的身份证号
	
	private String cardType;//身份证 的类型  身份证  护照等
	
	private String fileFlag;//不同图片的类型
	
	public String execute(Context context) throws GENEException {
		String imgPath = (String)context.getDataValue(picPath);
		String idCard = (String)context.getDataValue(identityCard);
		String cardTy = (String)context.getDataValue(cardType);
		String fileSymbol = (String)context.getDataValue(fileFlag);
		//拼成上传的路径（本地路径）
		String localPath = this.getUploadDirectory(idCard, cardTy, fileSymbol);
		//拼成上传成功后的文件名
		String fileName = this.getFileName(imgPath);
		
		Writer out = null;
		// Files.copy without REPLACE_EXISTING throws if a file with the generated name is already
		// there, so that case also ends in the catch.
		try {
			// the temp file is copied into the folder under the generated name
			Files.copy(Paths.get(imgPath), Paths.get(localPath, fileName));
			return "0";
		}
		catch (Exception e) {
			Trace.logError("LifeAction", e.getMessage(), e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	
	
	protected String getUploadDirectory(String idCard, String cardTy, String fileSymbol) {
        String base = LifeFile.getFileRootPath()
                      + "/upload/pic";
        String dir =  base
                      + LifeFile.DIR_SEPARATOR + idCard
                      + LifeFile.DIR_SEPARATOR + cardTy 
                      + LifeFile.DIR_SEPARATOR + fileSymbol;
        // Normalizing resolves dot segments, so an idCard of ".." would put the folder at
        // root/upload/<type>/<flag>, and it is refused here.
        if (!isInsideBase(base, dir)) {
            throw new IllegalArgumentException("upload path outside upload directory");
        }
        checkFolder(dir);
        return dir;
	}
	
	protected String getFileName(String filePath) { 
		// The name is the 17-digit server time plus an unpadded random 0 to 999, then the source
		// extension. "/tmp/a.jpg" gives ".jpg"; no dot, or a dot only at position 0, adds none.
		String dateTime = LifeStandard.getServerTime("yyyyMMddHHmmssSSS")
		       + new Random().nextInt(1000); 
		String ext = "";
		int index = filePath.lastIndexOf(".");
		if (index > 0) 
			ext = filePath.substring(index); 
		return dateTime + ext; 
	} 
	
	private boolean isInsideBase(String base, String path) {
		Path basePath = Paths.get(base).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		// Path.startsWith compares whole elements, so a sibling like "picx" does not match. The
		// base itself is excluded, leaving only strict subfolders.
		return target.startsWith(basePath) && !target.equals(basePath);
	}
	
	private void checkFolder(String path) { 
		File dirFile = new File(path);
		if (!dirFile.isDirectory()) {
			Trace.logError("LifeFile", "本地目录--->" + path + " 不可用");
			LifeFile.makeMultiDirectory(path);
		} 
	}


	public String getPicPath() {
		return picPath;
	}


	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}


	public String getIdentityCard() {
		return identityCard;
	}


	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}


	public String getCardType() {
		return cardType;
	}


	public void setCardType(String cardType) {
		this.cardType = cardType;
	}


	public String getFileFlag() {
		return fileFlag;
	}


	public void setFileFlag(String fileFlag) {
		this.fileFlag = fileFlag;
	}

	


}
