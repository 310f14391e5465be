/*
 * Turns a Base64 string from the context into a chart image file on the server. The string is
 * decoded, gunzipped by uncompress, and written to download/account/bill under the temp root. The
 * file is named from the month and chartId context values, and its path is placed in the field
 * named by downloadFile. Any failure surfaces as TranFailException code GRZD02.
 */
package com.aldarex.life.sujrb.action;

import com.Ostermiller.util.Base64;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 账户查询
 * 数据转换成图形
 * 通过解析base64字符串，得到字节流，再经GZIP解压，转换成文件保存于服务器端相应目录
 * 返回服务器端文件路径给前台呈现
 *
 */
public class DataConvertToImageBillAction extends LifeAction {
	
	/**数据字符串所放置于上下文中的域名*/
	private String data;
	
	/**转换成功后文件路径对应的上下文域名*/
	private String downloadFile;
	
	public String execute(Context context) throws GENEException {
		
		FileOutputStream fos = null;
	
		String imagePath = LifeFile.getTempFileRootPath() + "download"+File.separator+
							"account"+File.separator+"bill"+File.separator;	
		// The file name is "_" + month + "_" + chartId + ".jpg", built from context values.
		File imageFile = new File(imagePath + "_"+context.getDataValue("month")+"_"+context.getDataValue("chartId")+".jpg");
		File fImagePath = new File(imagePath);
		String datas = (String)context.getDataValue(data);
		try{
			// The canonical path must lie inside the bill directory. A chartId containing "../"
			// resolves elsewhere and is rejected before any directory is created or file deleted.
			if(!imageFile.getCanonicalPath().startsWith(fImagePath.getCanonicalPath() + File.separator)){
				throw new TranFailException("GRZD02","获取账单图表数据失败");
			}
			if(!fImagePath.exists()){
				fImagePath.mkdirs();
			}
			// An existing non-empty file with the same name is removed before the new content is
			// written.
			if(imageFile.exists() && imageFile.length() > 0){
				imageFile.delete();
			}
			
			// The string is decoded using ISO-8859-1 and then gunzipped. Empty decoded bytes make
			// uncompress return null, which is reported as GRZD02.
			byte[] imageBytes = uncompress(Base64.decodeToBytes(datas,"ISO-8859-1"));
			if(imageBytes == null){
				throw new TranFailException("GRZD02","获取账单图表数据失败");
			}
			fos = new FileOutputStream(imageFile);
			fos.write(imageBytes);
			// The path is stored under the field named by downloadFile, with doubled backslashes
			// collapsed to single ones.
			context.setDataValue(downloadFile, imageFile.toString().replace("\\\\", "\\"));
		} catch (IOException e) {
    		 e.printStackTrace();
    		 throw new TranFailException("GRZD02","IOException  获取账单图表数据失败");
		} finally{
			// The stream is flushed and closed in finally. A close failure only logs a warning, so
			// the path already stored in the context stays in place.
			try {
				if(fos != null){
				fos.flush();
				fos.close();
				}
			} catch (IOException e) {
				Trace.logWarning("LifeAction","文件对象关闭异常");
			}
			
		}
	return "0";	
	}
	
	/**
	  * GZIP解压方法
	  * @param b 字节流
	  * @return 字节数组
	  * @throws IOException
	*/
	 public static byte[] uncompress(byte[] b) throws IOException {
	
	        // Null or empty input returns null rather than an empty array, and execute treats that
	        // as a failure.
	        if(b == null || b.length == 0) {
	            return null;
	        }
	        
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        ByteArrayInputStream in = new ByteArrayInputStream(b);
	        // The GZIPInputStream constructor reads the header, so input that is not GZIP data
	        // throws IOException here.
	        GZIPInputStream gunzip = new GZIPInputStream(in);
	        
	        byte[] buffer = new byte[256];
	        int n;
	        try {
	            // Copies 256-byte chunks until read returns -1, which marks the end of the
	            // decompressed data.
	            while ((n = gunzip.read(buffer)) >= 0) {
	                out.write(buffer, 0, n);
	            }
	        } finally {
	            gunzip.close();
	        }
	        return out.toByteArray();
	    }

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}

}
