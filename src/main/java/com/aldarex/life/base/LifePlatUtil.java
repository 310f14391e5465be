/*
 * Copies a properties file at a filesystem path into a String-to-String HashMap. Failures are
 * logged rather than thrown, so the caller gets an empty or partial map when the file is missing
 * or unreadable.
 */
package com.aldarex.life.base;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class LifePlatUtil {

	private static String logName = "LifePlatUtil";
	
	public static HashMap<String, String> getPlatDataSource(String dataSourceFilePath){
		
		HashMap<String,String> ds = new HashMap<String,String>();
		
		FileInputStream ins = null;
		
		try {
			ins = new FileInputStream(dataSourceFilePath);
		} catch (FileNotFoundException e) {
			Trace.logError(logName, e.getMessage(), e);
		}
		
		Properties pro = new Properties();
		
		try {
			pro.load(ins);
		
			Enumeration<Object> e = pro.keys();
			
			while(e.hasMoreElements()){
				
				// Each key is copied with its value, so the returned map mirrors the file's
				// entries.
				String key = e.nextElement().toString();
				String value = pro.getProperty(key);
				ds.put(key, value);
			}
		
		}catch (Exception e) {
			e.printStackTrace();
			Trace.log(logName, e.getMessage());
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					Trace.log(logName, e.getMessage());
				}
			}
		}
		
		return ds;
	}
	
}
