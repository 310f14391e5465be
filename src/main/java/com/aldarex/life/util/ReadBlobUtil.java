/*
 * Reads one Blob column of the current ResultSet row fully into memory and returns it as a String.
 * Any failure, including an IOException during the copy, is logged and rethrown as
 * TranFailException.
 */
package com.aldarex.life.util;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;

/**
 * 读取ResultSet中的Blob字段工具类
 *
 */
public class ReadBlobUtil {
	
	/**
	 * 从ResultSet结果集中的Blob字段中读取信息
	 * @param resultSet
	 * 			结果集
	 * @param fieldName
	 * 			Blob字段名称
	 * @return String
	 * 			从Blob字段中取得的字符串
	 * @throws TranFailException
	 * 			交易失败异常
	 */
	public static String getStringFromBlobResultSet(ResultSet resultSet,String fieldName) throws TranFailException{
		try {
			//	Blob信息输出流
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			// Reads from the row the cursor is on, so the caller must already have moved it with
			// next().
			Blob blob = resultSet.getBlob(fieldName);
			
			InputStream ins = blob.getBinaryStream();
			BufferedInputStream buffer = new BufferedInputStream(ins);
			BufferedOutputStream out = new BufferedOutputStream(output);
			
			byte[] b = new byte[1024];
			try{			
				int len=0;
				// Copies in chunks of 1024 bytes until read returns -1 at the end of the stream.
				while (( len = buffer.read(b)) != -1) {
		        	out.write(b,0,len);
		        	out.flush();
				}
				
				// The bytes are decoded with the platform default charset.
				return new String(output.toByteArray());
			}catch(IOException ex){
				Trace.logError("LifeAction","解析Blob字段IO异常",ex);
				throw new TranFailException("EBLN0000","解析Blob字段IO异常",ex,false);
			}finally{
				try{
					// Closing the buffered wrapper also closes the underlying blob stream.
					buffer.close();
				}catch(IOException closeEx){
					Trace.logError("LifeAction","关闭Blob输入流异常",closeEx);
				}
			}
		}catch(java.lang.Exception ex){
			Trace.logError("LifeAction","解析Blob字段失败",ex);
			throw new TranFailException("EBLN0000","解析Blob字段失败",ex,false);
		}
	}
}
