/*
 * Holds the file-type extension strings and two TranFailException instances with fixed error codes
 * for wrong file type and parse failure.
 */
package com.aldarex.life.file;

import com.aldarex.life.exception.TranFailException;

/*
 * 文件处理相关常量
 */
public class FileConstants {
	public static String FILE_TYPE_TXT = "txt";
	public static String FILE_TYPE_CSV = "csv";
	public static String FILE_TYPE_XML = "xml";
	public static String FILE_TYPE_XLS = "xls";
	public static String FILE_TYPE_PDF = "pdf";
	
	/**
	 * Each constant is a single instance created once, so every place that throws it throws the
	 * same object.
	 */
	public static final TranFailException EXCEPTION_WRONG_TYPE = new TranFailException("EBCB0501");//文件类型不匹配
	public static final TranFailException EXCEPTION_PARSE_FAIL = new TranFailException("EBCB0504");//文件解析失败
	
	private FileConstants(){}
}
