/*
 * Builds a one-sheet .xls report from the list of maps stored under classReportList in the
 * context. It writes the report to a new file under the temporary download folder and puts that
 * path in the context as downloadFile. execute calls initFromContext to copy the records, then
 * getFileName to make a date folder and a time-stamped name, then writeToFile. writeToFile lays
 * out one column per record beside a column of row labels.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * <p>Description: 信保贷业务逐月进度统计报表下载</p>
 */

public class CreditLoanDownloadAction extends LifeAction {
	private static final String FIELD_SEPERATOR = "||";
	private String iCollName;

	public String execute(Context ctx) throws GENEException {
		try{
			ctx.terminate();
			//数据内容
			List recordList = initFromContext(ctx, "classReportList");						
			// 取得要下载的文件名
			String filePathName = getFileName("xls", "creditLoanReport");
			// 写入文件
			writeToFile(recordList, filePathName);
			ctx.put("downloadFile", filePathName);
		} catch(Exception ex){
			// Any failure, including a missing list or a missing record key, is logged here; the
			// new TranFailException RZPT90001 is built without the original exception.
			Trace.logError("LifeAction", "RZPT90001:报表下载处理出错", ex);
			throw new TranFailException("RZPT90001", "报表下载处理出错", false);
		}
		
    	return "0";
	}

	/**
	* 根据队列结构写文件
	*
	* @param recordList 队列
	* @param filePathName 生成的文件的全路径
	* @throws TranFailException 程序异常
	*/
	private void writeToFile(List recordList, String filePathName) throws TranFailException {
		//创建一个新的workBook
		HSSFWorkbook workBook = new HSSFWorkbook();
		//创建一个新的sheet
		HSSFSheet sheet = workBook.createSheet();
		// 大标题字体
		HSSFFont font = workBook.createFont(); 
		font.setFontName("黑体"); 
		font.setColor((short)8); 
		// Font heights are in twentieths of a point, so 300 gives 15 pt for the main title and 250
		// gives 12.5 pt for the column titles.
		font.setFontHeight((short)300); 
		//列标题字体
		HSSFFont titleFont = workBook.createFont(); 
		titleFont.setFontName("黑体"); 
		titleFont.setColor((short)8); 
		titleFont.setFontHeight((short)250); 
		
		//列标题style
		HSSFCellStyle titleCellStyle = workBook.createCellStyle(); 
		titleCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 设置单元格居中对齐
		titleCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER); //垂直居中
		titleCellStyle.setFont(titleFont); 
		
		//内容居中样式
		HSSFCellStyle cellConStyle = workBook.createCellStyle();
		cellConStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		//大标题样式
		HSSFCellStyle cellStyle = workBook.createCellStyle(); 
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 设置单元格居中对齐
		cellStyle.setFont(font); 
		// The title spans columns 0 to recordList.size(), which is the label column plus one
		// column per record; with 3 records it merges columns 0 to 3 of row 0.
		sheet.addMergedRegion(new Region(0,(short)0,0,(short)recordList.size())); //合并标题单元格
		//标题
		HSSFRow row = sheet.createRow((short)0);
		createCell(row,0,"信保贷业务逐月进度统计",cellStyle);
	    
		// Row 1 holds each record's date as a column heading; rows 2 to 5 hold a label in column 0
		// and one value per record.
		HSSFRow rowOne = sheet.createRow((short)1);
		
		HSSFRow rowTwo = sheet.createRow((short)2);
		createCell(rowTwo,0,"当月放款笔数",cellConStyle);
		HSSFRow rowThree = sheet.createRow((short)3);
		createCell(rowThree,0,"当月放款金额(万元)",cellConStyle);
		HSSFRow rowFour = sheet.createRow((short)4);
		createCell(rowFour,0,"放款笔数环比",cellConStyle);
		HSSFRow rowFive = sheet.createRow((short)5);
		createCell(rowFive,0,"放款金额环比",cellConStyle);
		//定义列标
		int i = 1;
	    //设置列宽
	    sheet.setColumnWidth(0, 5000);
	    
		// i advances together with the iterator, so the first record fills column 1 and record n
		// fills column n.
		for (Iterator iterator = recordList.iterator(); iterator.hasNext(); i++) {
			Map record = (Map) iterator.next();
			
			sheet.setColumnWidth(i, 3000);			
			
			// Each record needs non-null date, loaCount, loaAmt, loaCountRate and loaAmtRate
			// values, since toString is called on each of them.
			createCell(rowOne,i, record.get("date").toString(), titleCellStyle);
			createCell(rowTwo,i, record.get("loaCount").toString(), cellConStyle);
			createCell(rowThree,i, record.get("loaAmt").toString(), cellConStyle);
			createCell(rowFour,i, record.get("loaCountRate").toString(), cellConStyle);
			createCell(rowFive,i, record.get("loaAmtRate").toString(), cellConStyle);
		}
		FileOutputStream fileOut = null;
		// A failure while writing, or while closing the stream, is logged and raised as
		// TranFailException EBLN0000.
		try {
			fileOut = new FileOutputStream(filePathName);
			workBook.write(fileOut);
		} catch (IOException ex) {
			Trace.logError("LifeFile", "文件写入失败", ex);
			throw new TranFailException("EBLN0000", "文件写入失败", ex);
		} finally {
			try {
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException ex) {
				Trace.logError("LifeFile", "I/O异常", ex);
				throw new TranFailException("EBLN0000", "I/O异常", ex);
			}
		}
	}
	/**
	* 创建内容单元格
	*
	* @param row 当前行
	* @param index 列下标
	* @param content 单元格内容
	* @param cellStyle 单元格样式
	* @return void
	*/
	private void createCell(HSSFRow row, int index, String content,
		HSSFCellStyle cellStyle) {
		// Each cell holds rich text, so numeric record values end up in the sheet as text, not as
		// numbers.
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(new HSSFRichTextString(content));
		cell.setCellStyle(cellStyle);
	}

    /**
	* 取得语种信息
	*
	* @param context 内容上下文信息
	* @return 语种
	*/
	private String getLanguage(Context context) {
	// Returns null when there is no context or when the session_language lookup throws
	// GENEException.
	if (context == null) {
		return null;
	}
	String language = null;
	try {
		language = (String)context.getDataValue("session_language");
	} catch (GENEException e) {
	    //-Ignore
	}
	return language;
}
	
	/**
	* 取得要下载的文件名
	*
	* @param fileType 文件扩展名
	* @param fileName 用户自定义的文件部分的名称
	* @return 返回要下载的文件名
	* @throws TranFailException 程序异常
	*/
	protected String getFileName(String fileType, String fileName) throws TranFailException {
	// 基准路径
		String rootPath = LifeStandard.getSelfDefineSettingsValue(
			"tempDownloadDir");
		// 当前时间字符串表示
		String folder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
		// 创建文件夹
		LifeFile.makeMultiDirectory(rootPath, folder);
		// 生成文件名称
		String filePathName = LifeStandard.getServerTime("HHmmssSSS")
		+ (new Random()).nextInt(1000) + fileName + '.' + fileType;
		// 返回完整路径
		return rootPath + folder + filePathName;
	}
	
	/**
	* 从队列中取数据
	*
	* @param context 数据队列的容器
	* @param iCollName 数据队列在容器中的名称
	* @throws TranFailException 程序异常
	* @return 返回队列
	*/
	public List initFromContext(Map context, String iCollName)
	   throws TranFailException {	
	   // Copies each element of the list stored under the given key into a new ArrayList, casting
	   // each to Map; the list must be present under that key.
	   List recordList = new ArrayList();
		//数据
       List sourceList = (List)context.get(iCollName); 
       for (Iterator iterator = sourceList.iterator(); iterator.hasNext();) {
           Map kcoll = (Map) iterator.next();
           recordList.add(kcoll);	          
       }

   return recordList;
	}

	
}
