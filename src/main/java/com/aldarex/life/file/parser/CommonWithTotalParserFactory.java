/*
 * Maps a file type name to a new totals-capable writer by comparing it case-insensitively with the
 * FileConstants type names, so 'txt' and 'TXT' both yield a CommonTXTFileWithTotalParser.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.FileConstants;

public class CommonWithTotalParserFactory
{
	/***
	 * 创建 <code>CommonWithTotalParserFactory</code>对象的一个实例。
	 */
	private CommonWithTotalParserFactory()
	{
	}

	/**
	 * Each call returns a fresh instance. A null or unrecognised type fails every equalsIgnoreCase
	 * test and throws the shared FileConstants.EXCEPTION_WRONG_TYPE instance.
	 */
	public static CommonFileParserWithTotalInterface createParser(String fileType)
			throws TranFailException
	{
		if (FileConstants.FILE_TYPE_CSV.equalsIgnoreCase(fileType))
		{
			return new CommonCSVFileWithTotalParser();
		}
		else if (FileConstants.FILE_TYPE_TXT.equalsIgnoreCase(fileType))
		{
			return new CommonTXTFileWithTotalParser();
		}
		else if (FileConstants.FILE_TYPE_XLS.equalsIgnoreCase(fileType))
		{
			return new CommonXLSFileWithTotalParser();
		}
		else if (FileConstants.FILE_TYPE_XML.equalsIgnoreCase(fileType))
		{
			return new CommonXMLFileWithTotalParser();
		}
		else
		{
			// 报错 暂不支持的文件类型
			throw FileConstants.EXCEPTION_WRONG_TYPE;
		}
	}
}
