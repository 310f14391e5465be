/*
 * Parses a pay batch CSV text file into a BatchPaySummary and writes one back. The first line is a
 * header "count,amount", and each later non-blank line is a detail of 14 comma-separated fields
 * that getRecordMap turns into a map. After parsing, the header count and total must equal those
 * the summary computes from its records, and the count must not exceed a system limit. writeToFile
 * emits the same header and column layout, taking column order from BatchPayParserFactory.COLUMNS.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.format.LifeFormat;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchPaySummary;
import com.aldarex.life.sujrb.file.FileConstants;
import com.aldarex.life.sujrb.file.RecordInterface;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 批次代付文件解析器
 *  解析csv格式文件
 */
public class BatchPayCSVFileParser implements BatchFileParserInterface
{
  private static final String COMMA = ",";
  
  
  public BatchPayCSVFileParser() {}
  
  
  @Override
  public BatchFileSummary parseFromFile(String filePathName) throws TranFailException
  {
    // 构建数据逻辑对象
    BatchPaySummary result = new BatchPaySummary();
    String content = LifeFile.readTextFileToString(filePathName);
    String[] lineArray = content.split(LifeFile.LINE_SEPARATOR);
    // split drops trailing empty strings, so a header followed only by empty lines gives size 1
    // and fails here.
    int size = lineArray.length;
    // 不能仅有头文件
    if (size < 2)
    {
    	Trace.logWarning("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏");
    	throw FileConstants.EXCEPTION_PARSE_FAIL;
    } 
    // 头记录解析
	int recordNumberInput = 0;
	BigDecimal totalAmountInput = null;
    try{
	    // Any failure in the header or a detail line, such as a bad count, a bad amount or too few
	    // fields, is logged and turned into the parse failure.
	    Map totalMap = getTotalRecordMap(lineArray[0]);
	    recordNumberInput = Integer.parseInt((String)totalMap.get("totalNumber"));
	    totalAmountInput = new BigDecimal(LifeFormat.unFormatCurrency((String)totalMap.get("totalAmount")));
		// 主记录解析
	    for (int i = 1; i < size; i++)
	    {
	    	String lineContent = lineArray[i];
	    	// Blank lines between details are skipped rather than rejected.
	    	if (lineContent.trim().length() > 0)
	    	{
	    		Map recordMap = getRecordMap(lineContent);
	    		result.addRecord(recordMap);
	    	} 
	    }
    }catch(Exception e)
    {
    	Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
    	throw FileConstants.EXCEPTION_PARSE_FAIL;
    }
    // 单边笔数和金额验证
    if ((result.getRecordNumber() != recordNumberInput) || (totalAmountInput.compareTo(result.getTotalAmount()) != 0)){
    	Trace.logWarning("LifeFile", "提交文件中总笔数或总金额和明细不符");
    	throw FileConstants.EXCEPTION_VALIDATE_FAIL;
    }
    
    int max;
	try {
		// A non-numeric value, including null, falls back to a limit of 500 records.
		max = Integer.parseInt(LifeStandard.getSystemParam("CB_BATCH_TRANSFER_MAX_NUM"));
	} catch (NumberFormatException e) {
		max = 500;
	}
    
    // 校验批付指令笔数
    if(recordNumberInput>max){
		Trace.logWarning("LifeAction", "EBCB0505::" + "提交文件总笔数超过要求的值");
		throw new TranFailException("EBCB0505","提交文件总笔数超过要求的值",false);
	}
    return result;
  }
  
  private Map getTotalRecordMap(String record)
    throws TranFailException
  {
    Map result = new HashMap();
    // Limit 2 keeps any further commas in the amount text, so "3,1,200.00" gives count "3" and
    // amount "1,200.00".
    String[] elementArray = record.split(",", 2);
    if(elementArray.length < 2){
    	Trace.logWarning("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏");
    	throw FileConstants.EXCEPTION_PARSE_FAIL;
    }
    String recordNumber = elementArray[0].trim(); 
    String totalAmount  = elementArray[1].trim();
    result.put("totalNumber",recordNumber);
    result.put("totalAmount",totalAmount);
    return result;
  }
  
  /**
   * 解析一行明细记录（逗号分隔，14个字段）
   *  
   * @param record
   * @return
   * @throws TranFailException
   */
  private Map getRecordMap(String record)
    throws TranFailException
  {
    Map result = new HashMap();
    
    // Limit 14 keeps extra commas inside the last field, payRem; a line with fewer than 14 fields
    // throws ArrayIndexOutOfBoundsException, which parseFromFile turns into the parse failure.
    String[] elementArray = record.split(",", 14);
    
    String payAccount = elementArray[0].trim();
    String payAccountName = elementArray[1].trim();
    String recAccount = elementArray[2].trim();
    String recAccountName = elementArray[3].trim();
    String recAccountOpenBank = elementArray[4].trim();
    String unionBankNo = elementArray[5].trim();
    String recBankType = elementArray[6].trim();
    String currencyType = elementArray[7].trim();
    String payAmount = elementArray[8].trim();
    String rmtType = elementArray[9].trim();
    String transferTowardType = elementArray[10].trim();
    String tranChannel = elementArray[11].trim();
    String payUse = elementArray[12].trim();
    String payRem = elementArray[13].trim();
    
    result.put("payAccount",payAccount);
    result.put("payAccountName",payAccountName);
    result.put("recAccount",recAccount);
    result.put("recAccountName",recAccountName);
    result.put("recAccountOpenBank",recAccountOpenBank);
    result.put("unionBankNo",unionBankNo);
    result.put("recBankType",recBankType);
    result.put("currencyType",currencyType);
    // The amount goes through formatCurrency and back through unFormatCurrency, so it is stored in
    // the form those helpers produce rather than as typed.
    payAmount = LifeFormat.formatCurrency(LifeFormat.unFormatCurrency(payAmount));
    payAmount = LifeFormat.unFormatCurrency(payAmount);
    result.put("payAmount",payAmount);
    result.put("rmtType",rmtType);
    result.put("transferTowardType",transferTowardType);
    result.put("tranChannel",tranChannel);
    result.put("payUse",payUse);
    result.put("payRem",payRem);
    return result;
  }
  
  /**
   * Writes the header "count,amount", then one line of the 14 fields a record, in the platform's
   * encoding that parseFromFile reads.
   */
  @Override
  public void writeToFile(BatchFileSummary salary, String filePathName, String encoding)
    throws TranFailException
  {
    StringBuffer content = new StringBuffer();
    content.append(salary.getRecordNumber()).append(COMMA).append(salary.getTotalAmount()).append(LifeFile.LINE_SEPARATOR);
    for (Iterator iter = salary.getRecordList().iterator(); iter.hasNext();)
    {
      Map row = ((RecordInterface) iter.next()).toKeyedCollection();
      for (int i = 0; i < BatchPayParserFactory.COLUMNS.length; i++)
      {
        // Fields are joined by commas without quoting, in COLUMNS order, with no separator before
        // the first.
        content.append(i > 0 ? COMMA : "").append(BatchPayParserFactory.value(row, BatchPayParserFactory.COLUMNS[i]));
      }
      content.append(LifeFile.LINE_SEPARATOR);
    }
    LifeFile.writeStringToFile(filePathName, content.toString(), null, false);
  }
}
