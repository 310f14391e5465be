/*
 * Bundles files listed in a Context collection into one zip in a configured root directory.
 * execute reads each entry's outputFilePath and outputFileName, checks the combined path stays
 * under the root with isWithinRoot, and makes the parent directory through createWord. It then
 * hands the resulting File list to createZIP. Any exception is replaced by a TranFailException
 * 400, which is also stored in the Context under GENEException.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.credit.vo.output.OutBaseVo;
import com.aldarex.life.exception.TranFailException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 匯總文件成Zip的JAVA BEAN 目前只支持在原文件的根目錄下生成
 */
public class CreateFileListWithZip extends BaseApiExcutor<OutBaseVo>{

	/**
	 * Context name of the IndexedCollection of file entries; it must be set before execute.
	 */
	private String iCollName;

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
    }


	// 匯總文件成Zip
	@Override
	public String execute(Context context) throws GENEException {
		TranFailException tfe;
		try {
			IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
			Object[] fileArray = iColl.toArray();
			if (iColl == null || iColl.size() < 0) {
				tfe = new TranFailException("400", "下载失败", false);
				context.put("GENEException", tfe);
				throw tfe;
			}
			// An empty collection returns "0" and writes no zip.
			if (fileArray != null && fileArray.length > 0) {
				List<File> fileList = new ArrayList<>();
				KeyedCollection inKColl = null;
				String dataString = "";
				String name = "";
				String filePath = "";
				String rootPath = "";
				for(int i=0;i<iColl.size();i++){
					inKColl = (KeyedCollection) iColl.getElementAt(i);
					dataString=(String) inKColl.get("outputFilePath");
					name=(String) inKColl.get("outputFileName");
					//其他切片  暂时全部都是保存在根目录下的
					rootPath = "fileRootPath";
					// The root is looked up again on every pass from the self-defined setting
					// fileRootPath.
					rootPath = LifeStandard.getSelfDefineSettingsValue(rootPath);
					// dataString is joined to rootPath with no separator, the same way as in
					// createWord below, so the checked path matches the file path used.
					if (!isWithinRoot(rootPath, rootPath + dataString + File.separator + name)) {
						throw new TranFailException("400", "系统找不到指定文件", false);
					}
					filePath = createWord(rootPath+dataString,name);
					File file = new File(filePath);
					fileList.add(file);
				}
				// Entries are named by file name only, so any subdirectory structure is flattened
				// into the archive.
				createZIP(rootPath, fileList);    //自定义文件生成zip方法
				return "0";
			}
			return "0";
		} catch (Exception e) {
			// Because this catches Exception, TranFailExceptions from the loop and from createZIP
			// are also replaced by this one message.
			tfe = new TranFailException("400", "系统找不到指定文件", false);
			context.put("GENEException", tfe);
			throw tfe;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
	 * elements, so root /data does not match /database/x.
	 */
	private static boolean isWithinRoot(String rootPath, String path) throws IOException {
		File base = new File(rootPath).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	/**
	 * 创建文件的父目录并返回文件路径
	 * 
	 * @throws Exception
	 */
	public static String createWord(String filePath, String fileName) throws Exception {
		// Only the parent directories are created; the file itself is not, and the joined path
		// string is returned unchanged.
		File outFile = new File(filePath + File.separator + fileName);
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		return filePath + File.separator + fileName;
	}

	/**
	 * 读取InputStream为字节数组
	 * 
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Copies in 1 KB chunks until read returns -1; the caller still owns and must close
		// inputStream.
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * 生成zip文件-根據文件列表
	 * 
	 * @throws GENEException
	 */
	public static void createZIP(String filePath, List<File> files) throws GENEException {
		// Fixed archive name, so each run overwrites the previous zip in the same directory.
		String fileZip = "项目申报书.zip";
		filePath = filePath + File.separator + fileZip;
		byte[] buffer = new byte[1024];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(filePath))) {
			// Entry names are written in GBK.
			out.setEncoding("GBK");
			for (int i = 0; i < files.size(); i++) {
				// A missing source file raises FileNotFoundException, which is turned into a 400
				// carrying its message.
				try (FileInputStream fis = new FileInputStream(files.get(i))) {
				out.putNextEntry(new ZipEntry(files.get(i).getName()));
				int len;
				while ((len = fis.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
				}
			}
		} catch (FileNotFoundException e) {
			TranFailException tfe;
			tfe = new TranFailException("400", e.getMessage(), false);
			e.printStackTrace();
			throw tfe;
		} catch (IOException e) {
			e.printStackTrace();
			throw new TranFailException("400", e.getMessage(), false);
		}
	}

	/**
	 * 本地测试的后，生成文件使用main方法，正常流程需要注释
	 */
	public static void main(String[] args) {
		// Writes a fixed text to a fixed local path and is not reached from execute.
		File file = new File("C:/Users/user/Desktop/1.txt");
		System.out.println(file);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			String key = "this is a question";

			fos.write(key.getBytes());
			fos.close();
			System.out.println(fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
