/*
 * Writes a one-sheet Excel workbook with the total entries in row 0, one cell each, the titles in
 * row 1 and formatted records from row 2, then saves it through a FileOutputStream. Rows 0 and 1
 * are created even when total or titles is null, so records always start at row 2. Every entry of
 * total is written, each as its own cell.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CommonXLSFileWithTotalParser implements CommonFileParserWithTotalInterface
{
	public CommonXLSFileWithTotalParser()
	{
		super();
	}
	
	/**
	 * 写入合计
	 * @param titles 标题
	 * @param recordList 写入数据
	 * @param outputFields 字段
	 * @param outputFormats 格式
	 * @param total 总计
	 * @param filePathName 写入文件路径
	 * @param encoding 文件编码
	 * @throws TranFailException
	 */
	@SuppressWarnings("unchecked")
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, List total, String filePathName, String encoding)
			throws TranFailException
	{
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet();
		HSSFRow row = sheet.createRow(0);
		//写入合计信息
		if (total != null)
		{
			// Each total entry must be a String. An empty or null list leaves row 0 with no cells.
			for (short i = 0; i < total.size(); i++)
			{
				String totalItem = (String) total.get(i);
				createCell(row, i, totalItem);
			}
		}
		
		//写入标题
		row = sheet.createRow(1);
		if (titles != null)
		{
			for (short i = 0; i < titles.size(); i++)
			{
				String titleItem = (String) titles.get(i);
				createCell(row, i, titleItem);
			}
		}
		//写入正文
		int rowIndex = 2;
		// recordList must be non-null; an empty list produces only the total and title rows.
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext())
		{
			Map record = (Map) iterator.next();
			row = sheet.createRow(rowIndex++);
			short cellIndex = 0;
			// Field i goes to column i after transformFormat with outputFormats entry i, so both
			// lists need matching lengths.
			for (int i = 0; i < outputFields.size(); i++)
			{
				// 数据字段
				Object obj = record.get(outputFields.get(i)) == null ? ""
						: record.get(outputFields.get(i));
				// 字段格式
				String format = (String) outputFormats.get(i);
				String fieldValue = FileParserUtil.transformFormat(obj
						.toString(), format);

				createCell(row, cellIndex++, fieldValue);
			}
		}
		FileOutputStream fileOut = null;
		try
		{
			fileOut = new FileOutputStream(filePathName);
			workBook.write(fileOut);
		}
		catch (IOException ex)
		{
			Trace.logError("LifeFile", "文件写入失败", ex);
			throw new TranFailException("EBLN0000", "文件写入失败", ex);
		}
		finally
		{
			// A close failure after a failed write replaces the earlier TranFailException, since
			// the exception thrown from finally wins.
			try
			{
				if (fileOut != null)
				{
					fileOut.close();
				}
			}
			catch (IOException ex)
			{
				Trace.logError("LifeFile", "I/O异常", ex);
				throw new TranFailException("EBLN0000", "I/O异常", ex);
			}
		}
	}

	
	private void createCell(HSSFRow row, short index, String content)
	{
		// Creates a string cell at the given column with the text wrapped in an
		// HSSFRichTextString.
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(new HSSFRichTextString(content));
	}
}
