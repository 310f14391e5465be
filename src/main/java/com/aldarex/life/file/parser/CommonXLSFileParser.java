/*
 * Writes records into a single-sheet Excel workbook built with Apache POI HSSF and saves it to
 * filePathName through a FileOutputStream. The plain write puts titles in row 0 and one formatted
 * record per later row. The titled write adds a merged, centred report title above a styled header
 * row with optional column widths. The two-level write stacks two header rows and merges header
 * cells across and down. Each of these three writes streams the workbook out in one step and logs,
 * then wraps, any IOException from writing or closing in a TranFailException.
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
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/***
 * 文件解析工具
 */
public class CommonXLSFileParser implements CommonFileParserInterface
{

	/**
	 * Creates a plain string cell at the given column; the three workbook writers use it for every
	 * body cell.
	 */
	private void createCell(HSSFRow row, short index, String content)
	{
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(new HSSFRichTextString(content));
	}
	
	/***
	 * 
	 * @param wb
	 *            HSSFWorkbook对象
	 * @param row
	 *            HSSFRow对象
	 * @param index
	 *            列id
	 * @param content
	 *            值
	 * @param fieldType
	 *            字段格式
	 */
	private void createCell(HSSFWorkbook wb, HSSFRow row, short index,
			String content, String fieldType)
	{
		// For fieldType 'amount', in any case, a new right-aligned style is created on this call
		// and the cell type is set to numeric before the text value is stored. Any other fieldType
		// gets a plain string cell.
		HSSFCell cell = row.createCell(index);
		if ("amount".equalsIgnoreCase(fieldType))
		{
			HSSFCellStyle cellStyle = wb.createCellStyle();
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
			cell.setCellStyle(cellStyle);
			cell.setCellValue(new HSSFRichTextString(content));
		}
		else
		{
			cell.setCellValue(new HSSFRichTextString(content));
		}
	}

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
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet();
		// 写表头
		HSSFRow row = sheet.createRow(0);
		// Row 0 is created even when titles is null, so records always start at row 1.
		if (titles != null)
		{
			for (short i = 0; i < titles.size(); i++)
			{
				String titleItem = (String) titles.get(i);
				createCell(row, i, titleItem);
			}
		}
		int rowIndex = 1;
		// recordList is iterated without a null check, so callers must pass a list, which may be
		// empty.
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext())
		{
			Map record = (Map) iterator.next();
			row = sheet.createRow(rowIndex++);
			short cellIndex = 0;
			// cellIndex advances with i, so field i lands in column i. outputFormats must hold at
			// least outputFields.size() entries.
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
			// FileOutputStream creates the file at filePathName or truncates an existing one
			// before the workbook bytes are written.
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
			// Close is tried even after a failed write. A close failure also becomes a
			// TranFailException, and when it follows a write failure it replaces the exception
			// already in flight.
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

	
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,boolean seqFlag)
			throws TranFailException
	{
		// The sequence-numbering variant is handled entirely by FileParserUtil.writeNumbered, with
		// this parser passed in.
		FileParserUtil.writeNumbered(this, titles, recordList, outputFields, outputFormats, filePathName, encoding, seqFlag);
	}

	/**
	 * Row 0 holds the report title and row 1 the styled column headers; records follow from row 2.
	 * Here outputFormats carries column widths, not value formats. Body values are written with
	 * toString() and are not passed through transformFormat.
	 */
	@SuppressWarnings("null")
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,String title)
			throws TranFailException
	{
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet();
		int rowIndex = 0;
		HSSFRow row = null;
		row = sheet.createRow(rowIndex++);
		//设置表格内容CELL行号对应为0 列号为第一列，指定标题内容，标题的单元格在文件的合并单元格里定义
		//分别指定行高、字体、颜色、样式、数据对齐
		row.setHeightInPoints(20);
		HSSFFont fontTitle = workBook.createFont();
		fontTitle.setFontName("黑体");
		fontTitle.setColor((short) 8);
		// POI font heights are in twentieths of a point, so 300 gives a 15-point title and 250 a
		// 12.5-point header.
		fontTitle.setFontHeight((short)300);
		// With null titles no title or header is written, row 0 stays empty and records begin at
		// row 1.
		if (titles != null)
		{
			for (short i = 0; i < titles.size(); i++) {
				row.createCell(i);
			}
			// One cell is created per title column, then row 0 columns 0 to titles.size()-1 are
			// merged. With 4 titles the title spans columns 0 to 3.
			sheet.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)(titles.size()-1)));
			HSSFCellStyle cellStyle= workBook.createCellStyle();
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cellStyle.setFont(fontTitle);
			// Style and text go only on cell 0, whose content the merged region displays.
			row.getCell(0).setCellStyle(cellStyle);
			row.getCell(0).setCellValue(new HSSFRichTextString(title));
			//标题头部的单元格
			HSSFFont font = workBook.createFont();
			font.setFontName("黑体");
			font.setColor((short) 8);
			font.setFontHeight((short)250);
			HSSFCellStyle headStyle= workBook.createCellStyle();
			headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 左右居中 
			headStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 上下居中
			headStyle.setFont(font);
			//生成表头
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints(20);
			for (short i = 0; i < titles.size(); i++) {
				if(outputFormats != null)
				{
					// When outputFormats is not null, each entry must parse as a short, and there
					// must be one per title. setColumnWidth counts in 1/256 of a character, so
					// '5120' gives about 20 characters.
					int widthHin = Short.parseShort((String)outputFormats.get(i));
					sheet.setColumnWidth(i, (short)widthHin);
				}
				
				String titleItem = (String) titles.get(i);
				HSSFCell cell = row.createCell(i);
				cell.setCellStyle(headStyle);
				cell.setCellValue(new HSSFRichTextString(titleItem));
			}
		}
		//生成正文
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext())
		{
			Map record = (Map) iterator.next();
			row = sheet.createRow(rowIndex++);
			short cellIndex = 0;
			for (int i = 0; i < outputFields.size(); i++)
			{
				// 数据字段
				Object obj = record.get(outputFields.get(i)) == null ? ""
						: record.get(outputFields.get(i));
				// Values go in as raw toString() text, without transformFormat.
				createCell(row, cellIndex++, obj.toString());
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

	
	/**
	 * Row 0 is the merged report title, rows 1 and 2 are the oneTitles and twoTitles header rows,
	 * and records follow. The merge lists then join header cells on rows 1 and 2. If oneTitles is
	 * null, the title and first header row are skipped, so twoTitles lands in row 1 while the
	 * merges still target rows 1 and 2.
	 */
	public void writeToFile(List oneTitles, List twoTitles, List recordList, List outputFields,
			List titleColWidthFormats,List leftRightColMergeFormats,List topBottomColMergeFormats,
			String filePathName, String encoding,String reportTitle, List leftRightColMergeNum)
			throws TranFailException
	{
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet();
		int rowIndex = 0;
		HSSFRow row = null;
		//设置表格内容CELL行号对应为0 列号为第一列，指定标题内容，标题的单元格在文件的合并单元格里定义
		//分别指定行高、字体、颜色、样式、数据对齐
		row = sheet.createRow(rowIndex++);
		row.setHeightInPoints(20);
		HSSFFont fontTitle = workBook.createFont();
		fontTitle.setFontName("黑体");
		fontTitle.setColor((short) 8);
		fontTitle.setFontHeight((short)300);
		if (oneTitles != null) {
			for (short i = 0; i < oneTitles.size(); i++) {
				row.createCell(i);
			}
			// The title merge spans as many columns as oneTitles has entries.
			sheet.addMergedRegion(new Region((short)0,(short)0,(short)0,(short)(oneTitles.size()-1)));
			HSSFCellStyle cellStyle= workBook.createCellStyle();
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cellStyle.setFont(fontTitle);
			row.getCell(0).setCellStyle(cellStyle);
			row.getCell(0).setCellValue(new HSSFRichTextString(reportTitle));
		}
		//标题头部的单元格
		HSSFFont font = workBook.createFont();
		font.setFontName("黑体");
		font.setColor((short) 8);
		font.setFontHeight((short)250);
		// headStyle is created whether or not a header row is written, and both header rows share
		// it.
		HSSFCellStyle headStyle= workBook.createCellStyle();
		headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 左右居中 
		headStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 上下居中
		headStyle.setFont(font);
		//生成表头
		if (oneTitles != null) {
			//表头第一行
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints(20);
			for (short i = 0; i < oneTitles.size(); i++) {
				//如果指定列宽度的数组不为空,在表头标题生成前指定该列的列宽
				if (titleColWidthFormats != null) {
					// titleColWidthFormats is indexed by header column, so it needs an entry for
					// every column of the longer header row.
					int widthHin = Short.parseShort((String) titleColWidthFormats
							.get(i));
					sheet.setColumnWidth(i, (short) widthHin);
				}
				String titleItem = (String) oneTitles.get(i);
				HSSFCell cell = row.createCell(i);
				cell.setCellStyle(headStyle);
				cell.setCellValue(new HSSFRichTextString(titleItem));
			}
		}
		//表头第二行表头
		if (twoTitles != null) {
			//表头第二行
			row = sheet.createRow(rowIndex++);
			row.setHeightInPoints(20);
			for (short i = 0; i < twoTitles.size(); i++) {
				//如果指定列宽度的数组不为空,在表头标题生成前指定该列的列宽
				if (titleColWidthFormats != null) {
					// Widths are applied again for the second row, overwriting any width already
					// set for the same column.
					int widthHin = Short.parseShort((String) titleColWidthFormats
							.get(i));
					sheet.setColumnWidth(i, (short) widthHin);
				}
				String titleItem = (String) twoTitles.get(i);
				HSSFCell cell = row.createCell(i);
				cell.setCellStyle(headStyle);
				cell.setCellValue(new HSSFRichTextString(titleItem));
			}
		}
		//双层表头处理
		if (leftRightColMergeFormats != null) {
			// Each leftRightColMergeFormats entry is a start column, and the leftRightColMergeNum
			// entry at the same index counts the further columns to join on row 1. Start '2' with
			// count '3' merges columns 2 to 5. leftRightColMergeNum must be non-null and at least
			// as long.
			for (int i = 0; i < leftRightColMergeFormats.size(); i++) {
				short col = (short) Integer
						.parseInt((String) leftRightColMergeFormats.get(i));
				short colNum = (short) Integer
						.parseInt((String) leftRightColMergeNum.get(i));
				sheet.addMergedRegion(new Region((short) 1, col,
						(short) 1, (short) (col + colNum)));
			}
		}
		//双层表头处理
		if (topBottomColMergeFormats != null) {
			// Each listed column is merged from row 1 down to row 2, so a header spanning both
			// rows shows its first-row cell.
			for (int i = 0; i < topBottomColMergeFormats.size(); i++) {
				short col = (short) Integer
						.parseInt((String) topBottomColMergeFormats.get(i));
				sheet.
				addMergedRegion(new Region((short) 1, col, (short) 2, col));
			}
		}
		//生成正文
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext())
		{
			Map record = (Map) iterator.next();
			row = sheet.createRow(rowIndex++);
			short cellIndex = 0;
			for (int i = 0; i < outputFields.size(); i++)
			{
				// 数据字段
				Object obj = record.get(outputFields.get(i)) == null ? ""
						: record.get(outputFields.get(i));
				// Body cells take the raw toString() of each value; missing fields become empty
				// strings.
				createCell(row,cellIndex++, obj.toString());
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
}
