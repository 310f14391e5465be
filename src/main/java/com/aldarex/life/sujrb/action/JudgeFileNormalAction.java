/*
 * Checks that an uploaded file can be parsed, either as a PDF or as an image that iText can place
 * into a PDF. It resolves the file under the part of LifeFile's root path that comes before
 * "upload", and it rejects paths outside that root. It then writes a stamped copy, either straight
 * from the PDF or from a temporary one-page PDF made from the image, and reopens that copy. On a
 * parse failure it deletes the uploaded file, stores a TranFailException with code "00000001" in
 * the context under "GENEException", and throws it. The generated PDFs are deleted in every case.
 */
package com.aldarex.life.sujrb.action;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import org.apache.commons.io.IOUtils;

/**
 * 检查上传的文件能不能正常解析<br>
 */
public class JudgeFileNormalAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		String filePath = (String) context.getDataValue("filePath");//文件路径
		
		String fullfile = LifeFile.getFileRootPath();
		// rootPath is everything before the first "upload", so "/data/upload/files" gives
		// "/data/"; if the root has no "upload", indexOf returns -1 and substring throws.
		int index = fullfile.indexOf("upload");
		String rootPath = fullfile.substring(0,index);
		filePath = rootPath + filePath;
		
		String fileName = (String) context.getDataValue("fileName");//文件名
		String realFilePath = filePath + LifeFile.DIR_SEPARATOR + fileName;//绝对路径
		// A millisecond timestamp plus a random number from 0 to 999 keeps concurrent checks from
		// writing to the same scratch name.
		String fileName2 = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000) + "_toDelete.pdf";//要转的pdf文件名
		String filePath2 = filePath + LifeFile.DIR_SEPARATOR + fileName2;
		String tempfilePath = "";
		
		// Both the directory and the full path are checked, so ".." in either filePath or fileName
		// cannot reach outside rootPath; this rejection deletes nothing.
		if (!isInside(rootPath, filePath) || !isInside(rootPath, realFilePath)) {
			String sessionLanguage = (String) context.get("session_language");
			TranFailException ex = new TranFailException("00000001", //
				LifeStandard.getResouceDisplayAt("文件解析失败", sessionLanguage), false);
			context.put("GENEException", ex);
			throw ex;
		}
		
		PdfReader reader = null;
		FileOutputStream out = null;
		FileOutputStream out2 = null;
		try{
			PdfStamper stamp = null;
			// The suffix test is case-sensitive and needs no dot, so "x.Pdf" goes to the image
			// branch.
			if(fileName.endsWith("pdf") || fileName.endsWith("PDF")){
				reader = new PdfReader(realFilePath);
				out2 = new FileOutputStream(filePath2);
				stamp = new PdfStamper(reader, out2);
			}else{
				tempfilePath = filePath + LifeFile.DIR_SEPARATOR + LifeStandard.getServerTime("yyyyMMddHHmmssSSS")
					+ new Random().nextInt(1000) + "_toDelete.pdf";
				Document document =new Document();  
	            out = new FileOutputStream(tempfilePath);
	            PdfWriter.getInstance(document,out);  
	            document.open();  
	            Image img = Image.getInstance(realFilePath);//添加要显示的图片
	            document.add(img);
	            document.close();
	            
	            reader = new PdfReader(tempfilePath);
				out2 = new FileOutputStream(filePath2);
				stamp = new PdfStamper(reader, out2);
			}
			// Closing the stamper writes the copy to filePath2, and reader is set to null so that
			// finally does not close it a second time.
			stamp.close();
			reader.close();
			reader = null;
			// Opening the written copy again confirms that the output itself parses.
			new PdfReader(filePath2).close();
		}catch(Exception e){
			// On failure the uploaded source file is deleted as well, not only the scratch files.
			File file =new File(realFilePath);
			if(file.exists()){
				file.delete();
			}
			String sessionLanguage = (String) context.get("session_language");
			TranFailException ex = new TranFailException("00000001", //
				LifeStandard.getResouceDisplayAt("文件解析失败", sessionLanguage), false);
			context.put("GENEException", ex);
			throw ex;
		}finally{
			if(reader != null){
				reader.close();
			}
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(out2);
			// This runs on success and on failure, so no generated PDF is left in the upload
			// directory.
			File file =new File(filePath2);
			File file2 =new File(tempfilePath);
			if(file.exists()){
				file.delete();
			}
			if(file2.exists()){
				file2.delete();
			}
		}
		return "0";
	}
	
	/**
	 * Both paths are made canonical to resolve ".." and links, and appending the separator stops
	 * "/data2" from matching base "/data"; an IOException counts as outside.
	 */
	private static boolean isInside(String basePath, String path) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
