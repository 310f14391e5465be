/*
 * Reads a whole text file as UTF-8 and returns it with a \n after every line. Any failure is
 * wrapped in a RuntimeException that names the path.
 */
package com.aldarex.life.credit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class IOUtil {
	
	public static String readLocalFile(String path){
		StringBuffer content = new StringBuffer();
		File file = new File(path);
		try{
			InputStreamReader fr = new InputStreamReader(new FileInputStream(file),"utf-8");
			BufferedReader br = new BufferedReader(fr);
			String temp = null;
			while((temp=br.readLine()) != null){
				// readLine drops the original line endings. As a result, \r\n becomes \n, and a
				// final line with no terminator gains one.
				content.append(temp+"\n");
			}
			br.close();
			fr.close();
		}catch (Exception e){
			throw new RuntimeException("Failed to read file: " + path, e);
		}
		return content.toString();
	}

}
