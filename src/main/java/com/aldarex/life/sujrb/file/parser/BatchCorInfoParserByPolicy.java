/*
 * Reads the first sheet of a legacy .xls workbook into a BatchCorInfoSummary, one record map per
 * row. It starts below the header row and stops at the first row whose first cell reads "结束". Each
 * row goes to one of two getRecordMap overloads: with no formatter it reads a company name and an
 * org code and builds a remark from checks on them, and with a formatter it maps column i to the
 * i-th name. Both read cells through getCellContent. Any failure while walking the sheet is logged
 * and rethrown as FileConstants.EXCEPTION_PARSE_FAIL.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchCorInfoSummary;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class BatchCorInfoParserByPolicy implements BatchFileParserInterface
{
  /**
   * Column names separated by '|'; when null, parseFromFile uses the fixed two-column layout.
   */
  private String formatter;
  
  public BatchCorInfoParserByPolicy() {}
  
  
  public BatchCorInfoParserByPolicy(String formatter)
  {
    this.formatter = formatter;
  }
  
  private Context context;
  
  public Context getContext()
  {
    return this.context;
  }
  
  public void setContext(Context context)
  {
    this.context = context;
  }
  
  @Override
  public BatchFileSummary parseFromFile(String filePathName)
    throws TranFailException
  {
    HSSFWorkbook workBook;
	try {
		POIFSFileSystem file = new POIFSFileSystem(
		          new FileInputStream(filePathName));
		 workBook = new HSSFWorkbook(file);
	} catch (OfficeXmlFileException e) {
		Trace.logError("LifeFile", "Excel版本过高", e);
		throw new TranFailException("excelError","Excel版本过高");
	} catch (IOException ex) {
		Trace.logError("LifeFile", "文件读取失败", ex);
		throw new TranFailException("excelError","文件读取失败");
	}
	 // 对应excel文件
    BatchCorInfoSummary result = new BatchCorInfoSummary();
    BigDecimal valueAmt = new BigDecimal("0");
    
    
    
    try
    {
      HSSFSheet sheet = workBook.getSheetAt(0);
      sheet.getRow(0);
      int rowIndex = 1;
      // If row 1 is already the end marker there are no records; the exception thrown here is
      // caught below and replaced by the generic parse failure.
      HSSFRow recordRowTemp = sheet.getRow(1);
      if(getCellContent(recordRowTemp, 0, true).trim().equals("结束")){
    	  throw new TranFailException("excelError","文件解析失败");
      }
      for (;;)
      {
    	  // There is no row limit: without a "结束" row, reading reaches a missing row,
    	  // getCellContent throws on it, and the whole parse fails.
    	  HSSFRow recordRow = sheet.getRow(rowIndex++);
    	  if (getCellContent(recordRow, 0, true).trim().equals("结束")){
    		  return result;
    	  }
    	  if(formatter==null){
    		  Map recordMap = getRecordMap(recordRow);
    		  result.addRecord(recordMap);
    	  }else{
    		  Map recordMap = getRecordMap(recordRow, formatter);
    		  result.addRecord(recordMap);
    	  }
      }
    }
    catch (Exception ex)
    {
      Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
      throw FileConstants.EXCEPTION_PARSE_FAIL;
    }
  }
  
  private Map getRecordMap(HSSFRow recordRow)
    throws TranFailException
  {
	 
    Map result = new HashMap();
    String pci_namecn = getCellContent(recordRow, 0, true);
    String orgcode = getCellContent(recordRow, 1, true);
	String remark = "";
    // The name is checked first, so a row with no name gets only " 企业名称为空" and its org code is not
    // checked.
    if(!("".equals(pci_namecn)) && pci_namecn != null){
    	if(!("".equals(orgcode)) && orgcode != null){
    		
    		// matches() needs the whole code to be 8 to 20 letters, digits or hyphens: "ABC-12345"
    		// (9 chars) passes, while "ABC123" (6) adds the remark.
    		Pattern p = Pattern.compile("^[a-zA-Z0-9[-]]{8,20}");
    		Matcher m = p.matcher(orgcode); 
    		if(!m.matches()){
    			remark+="三证合一证不符合规则";
    		}
    	}else{
    		remark+=" 三证合一为空";
    	}
    }else{
    	remark+=" 企业名称为空";
    }
    result.put("pci_namecn",pci_namecn);
    result.put("orgcode", orgcode);
    result.put("remark", remark);
    return result;
  }
  
  private Map getRecordMap(HSSFRow recordRow, String formatter)
    throws TranFailException
  {
    Map result = new HashMap();
    // Each '|' is a delimiter, so "a||b" and "a|b" both give names a and b; name i takes column i,
    // and no remark is built.
    StringTokenizer formatters = new StringTokenizer(formatter, "||");
    
    int i = 0;
    while (formatters.hasMoreTokens()){
      String name = (String)formatters.nextElement();
      String value = getCellContent(recordRow, i, true);
      result.put(name, value);
      
      i++;
    }
    return result;
  }
  
  private String getCellContent(HSSFRow row, int index, boolean toInt)
    throws TranFailException
  {
    String result = null;
    try
    {
      HSSFCell cell = row.getCell(index);
      // POI type 1 is string and 0 is numeric; formula, blank, boolean and error leave result null
      // and read as "". A missing row or cell throws and becomes the parse failure.
      switch (cell.getCellType())
      {
      case 1: 
        result = cell.getRichStringCellValue().getString();
        break;
      case 0: 
        String format = "######.##";
        if (toInt) {
          // Every caller here passes true, so 1234.567 reads "1235"; with false it would read
          // "1234.57".
          format = "#######";
        }
        DecimalFormat dft = new DecimalFormat(format);
        result = dft.format(cell.getNumericCellValue());
        break;
      case 2: 
        break;
      case 4: 
        break;
      case 5: 
        break;
      case 3: 
        break;
      }
    }
    catch (Exception ex)
    {
      Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
      throw FileConstants.EXCEPTION_PARSE_FAIL;
    }
    if (result == null) {
      return "";
    }
    return result.trim();
  }
  
  @Override
  public void writeToFile(BatchFileSummary salary, String filePathName, String encoding)
    throws TranFailException
  {}
}
