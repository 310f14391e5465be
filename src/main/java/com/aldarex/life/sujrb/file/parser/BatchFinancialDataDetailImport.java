/*
 * Imports financial detail rows from the first sheet of a .xls workbook into a
 * BatchFinancialDataDetailSummary. It reads from the row below the header until it reaches a row
 * whose first cell is "结束". Without a formatter, each row gives ten fixed columns plus a
 * "didRemark" string that gathers validation messages; with a formatter, column i is stored under
 * the i-th name. getCellContent turns each cell into trimmed text, rendering dates and numbers by
 * format. Failures while walking the sheet become FileConstants.EXCEPTION_PARSE_FAIL.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchFinancialDataDetailSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class BatchFinancialDataDetailImport implements BatchFileParserInterface
{
  private String formatter;
  
  public BatchFinancialDataDetailImport() {}
  
  
  public BatchFinancialDataDetailImport(String formatter)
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
    BatchFinancialDataDetailSummary result = new BatchFinancialDataDetailSummary();
   
    
    
   
    try
    {
      HSSFSheet sheet = workBook.getSheetAt(0);
      sheet.getRow(0);
      int rowIndex = 1;
      // An end marker in the first data row means no records; the exception thrown here is caught
      // below and replaced by the generic parse failure.
      HSSFRow recordRowTemp = sheet.getRow(1);
      if(getCellContent(recordRowTemp, 0, true).trim().equals("结束")){
    	  throw new TranFailException("excelError","文件解析失败");
      }
      for (;;) {
    	  // Without a marker row, a missing row makes getCellContent throw and the whole parse
    	  // fails.
    	  HSSFRow recordRow = sheet.getRow(rowIndex++);
    	  if (getCellContent(recordRow, 0, true).trim().equals("结束")){
    		  return result;
    	  }
      if (formatter == null) {
    	  Map recordMap = getRecordMap(recordRow);
    	  result.addRecord(recordMap);
      } else {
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
    // Codes, name, year, unit and currency are read with toInt=true and the four amounts with
    // false, so 12.0 reads "12" in either case, while an amount of 1234.5 keeps "1234.5".
    String corpCode = getCellContent(recordRow, 0, true);
    String orgCode = getCellContent(recordRow, 1, true);
    String corName = getCellContent(recordRow, 2, true);
    String year = getCellContent(recordRow, 3, true);
    String totalAssets = getCellContent(recordRow, 4, false);
    String creRealCapical = getCellContent(recordRow, 5, false);
    String income = getCellContent(recordRow, 6, false);
    String atrNetprofits = getCellContent(recordRow, 7, false);
    String unit = getCellContent(recordRow, 8, true);
    String currency = getCellContent(recordRow, 9, true);
    String remark="";
    // An empty code adds no remark; a present one must be 8 to 25 letters, digits or hyphens in
    // full.
    if(!("".equals(orgCode)) && orgCode != null){
    	 Pattern p = Pattern.compile("^[a-zA-Z0-9[-]]{8,25}");
 	    Matcher m = p.matcher(orgCode); 
 	  if(!m.matches()){
 	   remark+="统一社会信用代码不符合规则";
 	  }
     }
    if(!("".equals(corName)) && corName != null){
    	
    	if(corName!=null){
    		// Half-width brackets become full-width before the length check, and the converted
    		// name is the one stored.
    		corName = corName.replace("(", "（");
    		corName = corName.replace(")", "）");
    	}
    	// Length counts chars, so the limit is 50 characters of either width.
    	if(corName.length()>50){ 
    		  remark+="企业名称过长";
    	  }
    }else{
    	remark+=" 企业名称为空";
    }
    // Unit and currency are optional; when present they must be exactly "万元" and "人民币".
    if(!("".equals(unit)) && unit != null){
    	
    	if(unit!=null && !("万元".equals(unit))){
    		remark+="单位只能是万元";
    	}
    }else{
    	remark+="";
    }
    if(!("".equals(currency)) && currency != null){
    	
    	if(unit!=null && !("人民币".equals(currency))){
    		remark+="币种只能是人民币";
    	}
    }else{
    	remark+="";
    }
   
    // Messages are joined with no separator, so a long name with unit "元" gives "企业名称过长单位只能是万元";
    // an empty remark means the row passed.
    result.put("corpCode",corpCode);
    result.put("orgCode", orgCode);
    result.put("corName", corName);
    result.put("year", year);
    result.put("totalAssets",totalAssets);
    result.put("creRealCapical", creRealCapical);
    result.put("income", income);
    result.put("atrNetprofits", atrNetprofits);
    result.put("unit", unit);
    result.put("currency",currency);
    result.put("didRemark",remark);
    return result;
  }
  
  private Map getRecordMap(HSSFRow recordRow, String formatter)
    throws TranFailException
  {
    Map result = new HashMap();
    // Each '|' is a delimiter, so "a||b" yields names a and b; every column is read with
    // toInt=true and no remark is built.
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
      // A missing cell reads as "", but a missing row still throws and fails the parse.
      if(cell!=null){
	      switch (cell.getCellType())
	      {
	      case 1: 
	        result = cell.getRichStringCellValue().getString();
	        break;
	      case 0: 
	        String format = "########.########";
	        if (toInt) {
	          format = "########";
	        }
	        // Date-formatted numeric cells become "yyyy-MM-dd HH:mm:ss" text whatever toInt says.
	        if(HSSFDateUtil.isCellDateFormatted(cell)){
	        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	  result = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
	        }
	        else{
	        	// With toInt the value rounds to a whole number (3.7 gives "4"); otherwise up to
	        	// eight decimals are kept and trailing zeros dropped.
	        	DecimalFormat dft = new DecimalFormat(format);
	        	result = dft.format(cell.getNumericCellValue());
	        }
	        break;
			// Formula, boolean, error and blank cells leave result null and read as "".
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
