/*
 * Writes a pipe-delimited text file that starts with a totals line, then an optional title line,
 * then one line per record. Records use the same key lookup, transformFormat formatting and '|'
 * joining as the plain text writer. The assembled text has every '\n' turned into '\r\n' and every
 * '\r' dropped before LifeFile.writeStringToFile writes it.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 文件解析工具
 */
public class CommonTXTFileWithTotalParser implements
	CommonFileParserWithTotalInterface
{
	/**
	 * 向文件中写入内容(合计、表头、数据)
	 */
	@SuppressWarnings("unchecked")
	public void writeToFile(List titles, List recordList, List outputFields,
		List outputFormats, List total, String filePathName, String encoding)
		throws TranFailException
	{
		HSSFWorkbook workBook = new HSSFWorkbook();
		@SuppressWarnings("unused")
		HSSFSheet sheet = workBook.createSheet();
		StringBuffer fileContent = new StringBuffer();
		
		// 写基础信息开始
		StringBuffer totalList = new StringBuffer();
		String totalNumber, totalAmount;
		// Only the first two entries of a non-empty total list are read, and both must be Strings.
		// A list {"12", "3400.00"} yields the line '12|3400.00', while a one-entry list fails at
		// get(1). A null or empty list writes no totals line.
		if (total != null && total.size() != 0)
		{
			totalNumber = (String) total.get(0);
			totalAmount = (String) total.get(1);
			totalList.append(totalNumber);
			totalList.append("|");
			totalList.append(totalAmount);
			
			fileContent.append(totalList);
			fileContent.append(LifeFile.LINE_SEPARATOR);
		}
		// 写基础信息结束
		
		// 写表头开始
		@SuppressWarnings("unused")
		HSSFRow row = sheet.createRow(0);
		StringBuffer titleList = new StringBuffer();
		if (titles != null)
		{
			for (short i = 0; i < titles.size(); i++)
			{
				String titleItem = (String) titles.get(i);
				titleList.append(titleItem);
				// The pipe goes between titles only, never after the last one.
				if (i < titles.size() - 1)
				{
					titleList.append("|");
				}
			}
			fileContent.append(titleList);
			fileContent.append(LifeFile.LINE_SEPARATOR);
		}
		// 写表头结束
		
		// 写数据开始
		if (recordList != null)
		{
			Iterator iterator = recordList.iterator();
			while (iterator.hasNext())
			{
				Map record = (Map) iterator.next();
				// Each record needs an outputFormats entry for every outputFields index. A null or
				// missing value is written through transformFormat as an empty string.
				for (int i = 0; i < outputFields.size(); i++)
				{
					// 数据字段
					Object obj = record.get(outputFields.get(i)) == null ? ""
						: record.get(outputFields.get(i));
					// 字段格式
					String format = (String) outputFormats.get(i);
					String fieldValue = FileParserUtil.transformFormat(obj
						.toString(), format);
					fileContent.append(fieldValue);
					if (i < outputFields.size() - 1)
					{
						fileContent.append("|");
					}
				}
				fileContent.append(LifeFile.LINE_SEPARATOR);
			}
		}
		// 写数据结束
		
		// 兼容WINDOWS环境下的换行符处理，添加"\r\n"
		StringBuffer sb = new StringBuffer();
		String tempString = fileContent.toString();
		// Rewrites each '\n' as '\r\n' and drops existing '\r', so a line ending stays a single
		// CRLF even if the separator already contained '\r\n'.
		for (int i = 0; i < tempString.length(); i++)
		{
			char ch;
			if ((ch = tempString.charAt(i)) == '\n')
			{
				// 添加windows环境下的换行符
				sb.append("\r\n");
			}
			else if (ch == '\r')
			{
				// 原有的回车符丢弃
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
	
	/**
	 * 设置单元格值
	 * @param row
	 * @param index
	 * @param content
	 */
	private void createCell(HSSFRow row, short index, String content)
	{
		// Stores the text as an HSSFRichTextString, giving the cell a string value at the given
		// column.
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(new HSSFRichTextString(content));
	}
}
