/*
 * Converts between files and Base64 text using Apache Commons Codec. GetBaseStrFromFile reads a
 * file into memory and encodes it; GenerateFileFromBaseStr decodes a string and writes the bytes
 * to a path. A read failure is rethrown as RuntimeException, while a write failure shows only as a
 * false result. mai1n chains both methods and then writes a second decoded copy through
 * commons-io.
 */
package com.aldarex.life.credit.util;

import com.aldarex.gene.log.GENELog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class Base64Utils {
	
	
	
	
    
    /**
     * 根据字文件读字节长度数组获取字符串
     * @param imgFilePath
     * @return
     */
    public static String GetBaseStrFromFile(String imgFilePath)  
    {  
        byte[] data = null;  
          
        InputStream in = null; 
        // A null path returns null before any stream is opened.
        if (imgFilePath == null){
        	return null;
        }
        // 读取图片字节数组   
        try   
        {  
            in = new FileInputStream(imgFilePath);         
            // The array is sized from available() and filled by a single read() call, so the
            // encoding covers what that one call returned.
            data = new byte[in.available()];  
            in.read(data);  
            // The stream is closed here and again in finally; closing a FileInputStream a second
            // time has no effect.
            in.close();  
        }   
        catch (Exception e)   
        {  
            e.printStackTrace();  
            // The cause is kept, and callers need not declare a checked exception.
            throw new RuntimeException(e);
        } finally {
        	  if (in != null) {
 				 try {
 					 in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
           }
        }
        // 对字节数组Base64编码 
        GENELog.log("Base64\ufffd\ufffd\ufffd\ufffd===\ufffd\ufffd",GENELog.INFO,0,"\ufffd\ufffd\ufffd\ufffd\u01f0=="+data);
        // Base64 output is ASCII, so building the String with the platform charset gives the same
        // text under ASCII-compatible charsets.
        return new String(Base64.encodeBase64(data));
        // 返回Base64编码过的字节数组字符串  
    }
    
    /**
     * 根据字节数组获取 ,pdf文件
     * @param imgStr 需要生成的文件字节数组,imgFilePath 存储地址
     * @return
     */
    public static boolean GenerateFileFromBaseStr(String imgStr, String imgFilePath)  
    {   
        // A null string returns false, and no file is created.
        if (imgStr == null){ 
        	return false;
        }    
        OutputStream out = null;  
        
        try   
        {  
            // Base64解码  
            byte[] b= Base64.decodeBase64(imgStr);   
            // b[i] += 256 narrows back to byte, so a value keeps its value: -1 + 256 = 255 casts
            // back to -1. The loop leaves the decoded bytes as they were.
            for(int i=0;i<b.length;++i)   
            {   
                if(b[i]<0){
                	b[i]+=256;
                }   
            }        
            // 生成pdf  
            out = new FileOutputStream(imgFilePath);
            out.write(b);    
            out.flush();  
        }   
        catch (Exception e)   
        {  
            // Any failure, such as a missing directory or a write error, returns false without
            // logging.
            return false;  
        }  finally {
        	 if (out != null) {
 				 try {
 					 out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
          }
        }     
        return true;  
    }

	
	/**
	 * Named mai1n, so the JVM does not launch it as an entry point. It encodes a local PDF, writes
	 * it back with GenerateFileFromBaseStr, then decodes again and writes a second copy.
	 */
	public static void mai1n(String[] args) throws Exception {
		String path = "E:/\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\u0637\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\u03f5\u0373\ufffd\ufffd\u03e2\ufffd\u027c\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\u046f\ufffd\ufffd\u0228\u03af\ufffd\ufffd\ufffd\ufffd.pdf";
		
		String coder = GetBaseStrFromFile(path);

		 

		
		System.out.println(coder);
		boolean flag = GenerateFileFromBaseStr(coder, "E:/20171115.pdf");
		
		System.out.println(flag);
		
		String basestr = coder;
		byte[] b= Base64.decodeBase64(coder);   
        for(int i=0;i<b.length;++i)   
        {   
            if(b[i]<0){
            	b[i]+=256;
            }   
        }
        InputStream sbs = new ByteArrayInputStream(b);
        
        File file = new File("E:/20171116-02.pdf");   
        FileOutputStream fos = new FileOutputStream(file);
        // toByteArray copies the in-memory stream, so buf holds the same bytes as b.
        byte[] buf = IOUtils.toByteArray(sbs);
        fos.write(buf);   
        fos.flush();   
        fos.close();
        
		System.out.println("<<<<<<<<<<<end>>>>>>>>>");

	}
	
	  
}
