/*
 * Builds a fixed five-row Excel sheet of guarantee balance changes from the first record of a
 * context result list, then publishes the file path for download. execute ends the controller and
 * copies the list named by iCollName through initFromContext. It builds a unique path with
 * getFileName, which makes a day folder under the temp download directory and checks the result
 * with isInsideFolder. writeToFile then fills and saves the workbook, and the path is stored under
 * downloadFile. Configuration arrives through the setters before execute runs, and any failure on
 * this path comes out as TranFailException RZPT90001.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
* <p/>  在保余额变动表下载
* <pre>
* <b>Usage: </b>
*   报表下载处理类
*   1、从iCollName指定的结果集iColl里获取结果集
*   2、在临时下载目录下生成Excel输出文件
* </pre>
*/
public class ReportDownloadGuaBalanceAction extends LifeAction
{
	/**
	 * Delimiter for the list-valued setters. StringTokenizer treats each character of it as a
	 * separate delimiter, so '|' and '||' split alike and empty pieces between pipes are dropped.
	 */
	private static final String FIELD_SEPERATOR = "||";
	/**
	 * Context key whose value becomes the output file extension in execute.
	 */
	protected String fileTypeField;
	/**
	 * Put as-is into the generated file name by getFileName; it is not looked up in the context.
	 */
	protected String fileNameField;
	protected String titleField;
	protected String encoding;
                
	private List outputFields;
	private List outputFormats;
	private List titles;
	/**
	 * Context key of the result list that initFromContext copies; every element of that list must
	 * be a Map.
	 */
	private String iCollName;






	/**
	 * Returns "0" on success. Every exception raised inside, including a TranFailException from
	 * getFileName or writeToFile, is logged and replaced by a new RZPT90001, so callers never see
	 * inner codes such as EBLN0000.
	 */
	public String execute(Context context) throws GENEException
	{
	        try
	        {
				// 使控制器自动结束
				context.terminate();

	            // 从输入上下文中获取结果集
		        List recordList = initFromContext(context, iCollName);

                // 从context中获取输出扩展名
                String strFileType = (String)context.get(fileTypeField);

                // 构造输出文件名
                String strFilePathName =getFileName(strFileType,fileNameField);

                // writeToFile reads only the first record, so an empty list fails at it.next() and
                // ends as RZPT90001.
                writeToFile(recordList, strFilePathName, encoding);

                // Set only after the file has been written, so a failed run never stores
                // downloadFile here.
                context.put("downloadFile",strFilePathName);

	        }
	        catch (Exception e)
	        {
	            Trace.logError("LifeAction", "RZPT90001:报表下载处理出错", e);
	            throw new TranFailException("RZPT90001", "报表下载处理出错", false);
	        }
	        return "0";
	}

	/**
	 * Lays out a 6-row by 3-column sheet: a merged title in row 0, column headers in row 1, then
	 * opening, added, released and closing rows. Each of those rows holds an amount and a customer
	 * count, taken as strings from the first record.
	 */
	private void writeToFile(List recordList, String filePathName, String encoding) throws TranFailException {
					   //0,声明创建一个workbook对象
					   HSSFWorkbook wb = new HSSFWorkbook();
					   //1,创建sheet对象
					   HSSFSheet sheet = wb.createSheet();
					   HSSFRow rowOne = sheet.createRow(0);
					   rowOne.setHeightInPoints((float) 20.0);
					   HSSFCell cellOne = rowOne.createCell(0);

					   //合并单元格
					   Region  region1 = new Region(0,(short)0,(short)0,(short)2);
					   // Region(rowFrom 0, colFrom 0, rowTo 0, colTo 2) merges A1:C1 so the title
					   // spans all three data columns.
					   sheet.addMergedRegion(region1);

					   //第一标题居中风格

					   HSSFCellStyle styleOne = wb.createCellStyle();
					   styleOne.setAlignment(HSSFCellStyle.ALIGN_CENTER);
					   final HSSFFont fontOne = wb.createFont();
					   fontOne.setFontName("黑体");
					   fontOne.setColor((short) 8);// 指定颜色为黑色
					   // Font height is in 1/20-point units: 300 gives a 15 pt title, and the
					   // header font's 250 below gives 12.5 pt.
					   fontOne.setFontHeight((short) 300);
					   styleOne.setFont(fontOne);
					   // getCell(0) returns cellOne created above; the style comes from wb, the
					   // same workbook that owns the cell.
					   rowOne.getCell(0).setCellStyle(styleOne);
					   rowOne.getCell(0).setCellValue(new HSSFRichTextString("在保余额变动表"));

					   //第二标题风格
					   final HSSFFont fontTwo = wb.createFont();
					   fontTwo.setFontName("黑体");
					   fontTwo.setColor((short) 8);// 指定颜色为黑色
					   fontTwo.setFontHeight((short) 250);
					   HSSFCellStyle styleTwo = wb.createCellStyle();

					   styleTwo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
					   styleTwo.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
					   styleTwo.setFont(fontTwo);

					   Iterator it = recordList.iterator();
					   // Only the first record is read, and later records are ignored. An empty
					   // list throws NoSuchElementException here, and a missing key below throws
					   // NullPointerException on toString(); both reach execute's catch.
					   Map bean = (Map) it.next();

					   //第二行数据
					   HSSFRow RowOne = sheet.createRow(1);
					   RowOne.setHeightInPoints((float) 20.0);
					   // Width is in 1/256 of a character, so 6000 is about 23 characters. Columns
					   // 1 and 2 get the same width in the following rows.
					   sheet.setColumnWidth(0 , Short.parseShort("6000"));
					   HSSFCell RowOnecellone = RowOne.createCell(0);
					   RowOnecellone.setCellStyle(styleTwo);
					   // The corner cell gets an empty value but keeps the header style, so the
					   // header row is styled across all three columns.
					   RowOnecellone.setCellValue(new HSSFRichTextString(""));
					   HSSFCell RowOnecell1 = RowOne.createCell(1);
					   RowOnecell1.setCellStyle(styleTwo);
					   RowOnecell1.setCellValue(new HSSFRichTextString("担保金额（万元）"));
					   HSSFCell RowOnecell2 = RowOne.createCell(2);
					   RowOnecell2.setCellStyle(styleTwo);
					   RowOnecell2.setCellValue(new HSSFRichTextString("客户数量（个）"));

					   //第三行数据
					   HSSFRow RowTow = sheet.createRow(2);
					   RowTow.setHeightInPoints((float) 20.0);
					   sheet.setColumnWidth(1 , Short.parseShort("6000"));
					   HSSFCell RowTowcellone = RowTow.createCell(0);
					   RowTowcellone.setCellStyle(styleTwo);
					   RowTowcellone.setCellValue(new HSSFRichTextString("期初在保"));
					   HSSFCell RowTowcell1 = RowTow.createCell(1);
					   // Value cells are stored as text through toString() and keep the default
					   // style, unlike the label cells in column 0.
					   RowTowcell1.setCellValue(new HSSFRichTextString(bean.get("startAmt").toString()));
					   HSSFCell RowTowcell2 = RowTow.createCell(2);
					   RowTowcell2.setCellValue(new HSSFRichTextString(bean.get("startCorNum").toString()));

					   //第四行数据
					   HSSFRow RowThree = sheet.createRow(3);
					   RowThree.setHeightInPoints((float) 20.0);
					   sheet.setColumnWidth(2 , Short.parseShort("6000"));
					   HSSFCell RowThreecellone = RowThree.createCell(0);
					   RowThreecellone.setCellStyle(styleTwo);
					   RowThreecellone.setCellValue(new HSSFRichTextString("本期增加担保"));
					   HSSFCell RowThreecell1 = RowThree.createCell(1);
					   RowThreecell1.setCellValue(new HSSFRichTextString(bean.get("addAmt").toString()));
					   HSSFCell RowThreecell2 = RowThree.createCell(2);
					   RowThreecell2.setCellValue(new HSSFRichTextString(bean.get("addCorNum").toString()));

					   //第五行数据
					   HSSFRow RowFour = sheet.createRow(4);
					   RowFour.setHeightInPoints((float) 20.0);
					   HSSFCell RowFourcellone = RowFour.createCell(0);
					   RowFourcellone.setCellStyle(styleTwo);
					   RowFourcellone.setCellValue(new HSSFRichTextString("本期解除担保"));
					   HSSFCell RowFourcell1 = RowFour.createCell(1);
					   RowFourcell1.setCellValue(new HSSFRichTextString(bean.get("releaseAmt").toString()));
					   HSSFCell RowFourcell2 = RowFour.createCell(2);
					   RowFourcell2.setCellValue(new HSSFRichTextString(bean.get("releaseCorNum").toString()));

					   //第六行数据
					   HSSFRow RowFive = sheet.createRow(5);
					   RowFive.setHeightInPoints((float) 20.0);
					   HSSFCell RowFivecellone = RowFive.createCell(0);
					   RowFivecellone.setCellStyle(styleTwo);
					   RowFivecellone.setCellValue(new HSSFRichTextString("期末在保"));
					   HSSFCell RowFivecell1 = RowFive.createCell(1);
					   RowFivecell1.setCellValue(new HSSFRichTextString(bean.get("endAmt").toString()));
					   HSSFCell RowFivecell2 = RowFive.createCell(2);
					   RowFivecell2.setCellValue(new HSSFRichTextString(bean.get("endCorNum").toString()));
					   //文件输出
					   FileOutputStream fileOut = null;
					   try
					   {
						fileOut = new FileOutputStream(filePathName);
						// Serializes the whole workbook in one call, creating or truncating the
						// file at filePathName.
						wb.write(fileOut);
					   }
					   catch (IOException e)
					   {
						Trace.logError("LifeFile", "文件写入失败", e);
						throw new TranFailException("EBLN0000", "文件写入失败", e);
					   }
					   finally
					   {
						// Runs after both success and failure. If close() fails after a write
						// error, the exception thrown here replaces the earlier one.
						try
						{
							if (fileOut != null)
								fileOut.close();

						}
						catch (IOException e)
						{
							Trace.logError("LifeFile", "I/O异常", e);
							throw new TranFailException("EBLN0000", "I/O异常", e);
						}
					   }
	}

	/**
	 * Reads session_language. Returns null when the context is null, or when the lookup throws
	 * GENEException, which is swallowed.
	 */
	private String getLanguage(Context context) {

		if(context == null)
			return null;

		String language = null;
		try{
			language = (String)context.getDataValue("session_language");
		}
		catch(GENEException re){
		}
		return language;
	}

    /**
    * <p>
    * 构造用于进行处理所需的文件名
    */
    protected String getFileName(String fileType,
                                 String fileName)throws TranFailException
    {
        // 设置输出文件的根目录
        String strRootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
        // Files are grouped in a subfolder named after the server day in yyyyMMdd form;
        // makeMultiDirectory is called on it before the file path is built.
        String strFolder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
        LifeFile.makeMultiDirectory(strRootPath, strFolder);


        // 获取当前时间，作为输出文件名的一部分
        String strFilePathName =
                LifeStandard.getServerTime("HHmmssSSS") + (new Random()).nextInt(1000) + fileName + '.' + fileType;
        // Example: time 093015250, random 7, fileName gua and type xls give 0930152507gua.xls
        // inside the day folder. The random part is not padded, so it is 1 to 3 digits wide.
        strFilePathName = strRootPath + strFolder + strFilePathName;

        // If fileName or fileType holds separators or '..' that resolve outside the day folder,
        // the request fails with RZPT90001 before any file is written.
        if (!isInsideFolder(strRootPath + strFolder, strFilePathName))
        {
            throw new TranFailException("RZPT90001", "报表下载处理出错", false);
        }

        return strFilePathName;
    }

    /**
     * Canonicalizes both paths, resolving '.', '..' and symbolic links, then climbs from the
     * file's parent directory up to the root. Returns true if any ancestor equals the base folder;
     * an IOException during canonicalization counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePathName)
    {
        try
        {
            File base = new File(folder).getCanonicalFile();
            // Starting from the parent means a path equal to the folder itself is not treated as
            // inside it.
            File current = new File(filePathName).getCanonicalFile().getParentFile();
            while (current != null)
            {
                if (current.equals(base))
                    return true;
                current = current.getParentFile();
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return false;
    }




	/**
	 * <pre>
	 * 从特定context列表的数据中建立相应的list
	 * <pre>
	 */
	public List initFromContext(Map context, String iCollName) throws TranFailException
	{
		// Shallow copy: the records are the same Map objects, but changes to the returned list do
		// not touch the context's list. A missing key gives NullPointerException, and a non-Map
		// element gives ClassCastException.
		List recordList = new ArrayList();

		List list = (List)context.get(iCollName);
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			Map icoll=(Map)it.next();
            recordList.add(icoll);

		}
		return recordList;
    }


















	public void setOutputFields(String outputFields)
	{
		List result = new ArrayList();

		// Tokens are trimmed, so " a || b ||  || c " yields [a, b, "", c]: the blank-only token
		// survives as an empty string. Each call replaces the previous list rather than appending
		// to it.
		StringTokenizer toke = new StringTokenizer(outputFields, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.outputFields = result;

	}


	public void setOutputFormats(String outputFormats)
	{
		List result = new ArrayList();

		// Same splitting and trimming rule as setOutputFields.
		StringTokenizer toke = new StringTokenizer(outputFormats, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.outputFormats = result;

	}


	public void setTitles(String titles)
	{
		List title = new ArrayList();

		// Same splitting and trimming rule as setOutputFields.
		StringTokenizer toke = new StringTokenizer(titles, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				title.add(input);
			}
			this.titles = title;

	}


	public void setICollName(String collName)
	{
		iCollName = collName;
	}


	public void setFileTypeField(String fileTypeField)
	{
		this.fileTypeField = fileTypeField;
	}


	public void setTitleField(String titleField)
	{
		this.titleField = titleField;
	}


	public void setFileNameField(String fileNameField)
	{
		this.fileNameField = fileNameField;
	}


	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}


}
