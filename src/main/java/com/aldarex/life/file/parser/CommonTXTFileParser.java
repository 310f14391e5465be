/*
 * Writes tabular records to a pipe-delimited text file: an optional title line, then one line per
 * record map, with each field looked up by key, formatted by FileParserUtil.transformFormat and
 * joined with '|'. The whole text is built in memory first. Every newline is then rewritten as
 * CRLF before LifeFile.writeStringToFile writes the text in the given encoding. The numbered
 * overload passes this parser to FileParserUtil.writeNumbered, and the overload taking an
 * expression string delegates to the six-argument write.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 文件解析工具
 */
public class CommonTXTFileParser implements CommonFileParserInterface
{

	/***
	 * 向文件中写入内容(写数据,无合计)
	 * @param titles 标题
	 * @param recordList 数据
	 * @param outputFields 字段
	 * @param outputFormats 格式
	 * @param filePathName 文件路径
	 * @param encoding 编码
	 * @throws TranFailException
	 */
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding)
			throws TranFailException
	{
		StringBuffer fileContent = new StringBuffer();
		// 写入表头
		if (titles != null)
		{
			for (int i = 0; i < titles.size(); i++)
			{
				String title = (String) titles.get(i);
				fileContent.append(title);
				// The separator goes only between titles, so titles a, b, c give 'a|b|c' with no
				// trailing pipe.
				if (i < titles.size() - 1)
				{
					fileContent.append("|");
				}
			}
			fileContent.append(LifeFile.LINE_SEPARATOR);
		}
		if (recordList != null)
		{
			Iterator iterator = recordList.iterator();
			while (iterator.hasNext())
			{
				Map record = (Map) iterator.next();
				// outputFields and outputFormats are read by the same index, so outputFormats
				// needs at least as many entries as outputFields. A missing key or null value
				// becomes an empty string before formatting.
				for (int i = 0; i < outputFields.size(); i++)
				{
					// 数据字段
					Object obj = record.get(outputFields.get(i)) == null ? ""
							: record.get(outputFields.get(i));
					// 字段格式
					String format = (String) outputFormats.get(i);
					String fieldValue = FileParserUtil.transformFormat(obj
							.toString(), format);
					// 添加正文内容
					fileContent.append(fieldValue);
					if (i < outputFields.size() - 1)
					{
						fileContent.append("|");
					}
				}
				fileContent.append(LifeFile.LINE_SEPARATOR);
			}
		}
		// 兼容WINDOWS环境下的换行符处理，添加"\r\n"
		StringBuffer sb = new StringBuffer();
		String tempString = fileContent.toString();
		// Normalising after assembly turns every '\n', whether from titles, field values or the
		// line separator, into '\r\n'. Any '\r' already present is discarded, so 'x\r\n' becomes
		// 'x\r\n' and not 'x\r\r\n'.
		for (int i = 0; i < tempString.length(); i++)
		{
			char ch;
			if ((ch = tempString.charAt(i)) == '\n')
			{
				sb.append("\r\n");// 添加windows环境下的换行符
			}
			else if (ch == '\r')
			{
				;// 原有的回车符丢弃
			}
			else if (ch == ' ')
			{
				sb.append(" ");
			}
			else
			{
				sb.append(ch);
			}
		}
		LifeFile.writeStringToFile(filePathName, sb.toString(), encoding, false);
	}

	
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,boolean seqFlag)
			throws TranFailException
	{
		FileParserUtil.writeNumbered(this, titles, recordList, outputFields, outputFormats, filePathName, encoding, seqFlag);
	}
	
	public void writeToFile(List oneTitles,List twoTitles, List recordList, List outputFields,
			List titleColWidthFormats,List leftRightColMergeFormats,List topBottomColMergeFormats,
			String filePathName, String encoding,String reportTitle,List leftRightColMergeNum)
			throws TranFailException
	{
	}

	
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,String expressionContent)
			throws TranFailException
	{
		// The expression string is not passed on, so the output matches the six-argument write for
		// the same lists.
		writeToFile(titles,recordList,outputFields,outputFormats,filePathName, encoding);
	}
}
