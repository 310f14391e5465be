/*
 * Reads the mail template file named by the emailPath entry of system.properties into one string.
 * The properties load once, when the class is first used, while the file is read again on every
 * call.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.life.util.PropertiesFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/* 读取邮件模板到字符串
 * 
 */
public class ReadHTML {

	static Properties sysProperties = PropertiesFile.getProperties("/properties/system.properties");
	
	public static String reMailString(){
		StringBuffer buff = new StringBuffer();
		InputStreamReader in = null;
		BufferedReader br = null;
		String path = sysProperties.getProperty("emailPath");
		// If emailPath is absent, path is null and new File throws NullPointerException.
		File file = new File(path);
		try {
			in = new InputStreamReader(new FileInputStream(file), "utf-8");
			br = new BufferedReader(in);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Lines are decoded as UTF-8 and each gets a "\n", so "\r\n" endings become "\n"
				// and non-empty output always ends with a newline.
				buff.append(line).append ("\n");
			}
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Mail template not found: " + path, e);
		} catch (IOException e) {
			throw new IllegalStateException("Mail template could not be read: " + path, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buff.toString();
	}
}
