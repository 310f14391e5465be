/*
 * Loads a classpath properties file into a new Properties object on each call; getResource reads
 * one key from such a load.
 */
package com.aldarex.life.util;

import com.aldarex.life.base.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取类路径下的属性文件，如"/properties/dataSource.properties"。每次调用都重新读文件。
 */
public class PropertiesFile {

	private PropertiesFile() {
	}

	/**
	 * 读取UTF-8属性文件；路径开头的"/"可有可无，文件不存在或读取失败时返回空的Properties
	 */
	public static Properties getProperties(String path) {
		Properties properties = new Properties();
		// Class-loader resource names take no leading slash, so "/properties/a.properties" is
		// looked up as "properties/a.properties".
		String name = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = PropertiesFile.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			Trace.logWarning("LifeCore", "属性文件[" + path + "]不存在");
			return properties;
		}
		try {
			// The UTF-8 reader keeps characters intact that Properties.load(InputStream) would
			// garble, since that overload reads ISO-8859-1.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			Trace.logError("LifeCore", "属性文件[" + path + "]读取失败", e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return properties;
	}

	/**
	 * 读取属性文件中key对应的值，没有时返回null
	 */
	public static String getResource(String path, String key) {
		return getProperties(path).getProperty(key);
	}
}
