/*
 * Reads and writes a legacy binary Excel workbook of transfer records held in a
 * MultiTransferSummary. parseFromFile takes the declared total amount and record count from row 0,
 * skips row 1 and maps each following row, up to the first missing one, by the pipe-separated
 * names in formatter. It accepts the result only if the count and total the summary reports after
 * the rows are added equal the declared ones, and the count is within a configured limit.
 * writeToFile writes that same layout, and getCellContent is the shared cell reader whose failures
 * become the parse-fail exception.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;
import com.aldarex.life.sujrb.file.RecordInterface;
import com.aldarex.life.sujrb.file.MultiTransferSummary;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 
 * 			<pre>
 * 				文件解析类
 * 			</pre>
 *
 */
public class MultiTransExcelFileParser implements BatchFileParserInterface {
	
	/**
	 * Pipe-separated column names, used to read record cells by position and written as row 1 by
	 * writeToFile; both methods need it set.
	 */
	private String formatter;
	
	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	/**
	 * 文件解析类的构造方法
	 */
	public MultiTransExcelFileParser() {
	    
	}
	
	/**
	 * 带解析文件格式的文件解析类构造方法
	 * @param formatter 文件解析格式
	 */
	public MultiTransExcelFileParser(String formatter) {
        this.formatter = formatter;
        
    }
        
    @Override
    public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
        POIFSFileSystem file;
        
        HSSFWorkbook workBook;
        
        // A read failure is logged and rethrown as EBLN0000 with the original exception as its
        // cause.
        try {
            file = new POIFSFileSystem(new FileInputStream(filePathName));
            workBook = new HSSFWorkbook(file);
            
        } catch (IOException ex) {
            Trace.logError("LifeFile", "文件读取失败", ex);
            throw new TranFailException("EBLN0000", "文件读取失败", ex);
        }
        
        MultiTransferSummary result = new MultiTransferSummary();
        
        // A header amount cell that is blank or a formula gives null from getCellContent, and the
        // BigDecimal constructor then fails, which the catch below turns into the parse-fail
        // exception.
        BigDecimal totalAmountInput;
        
        // The count passes through Double, so a text cell like "12.0" is accepted and a fractional
        // one is truncated ("12.9" gives 12).
        int recordNumberInput;
        
        try {
            // 读取第一个sheet
            HSSFSheet sheet = workBook.getSheetAt(0);
            
            // 读取第一行，第一行是标题
            HSSFRow summaryRow = sheet.getRow(0);
            
            // 从标题中获取记录总金额
            totalAmountInput = new BigDecimal(getCellContent(summaryRow, 1, false));
            
            // 从标题中获取记录总笔数
            recordNumberInput = new Double(getCellContent(summaryRow, 3, true)).intValue();
            
            // Records start at row 2 because row 1 holds the column names, as writeToFile writes
            // them; reading stops at the first missing row, so a gap ends the records early.
            int recordCount = 2;
            HSSFRow recordRow;
            
            // 遍历文件行，获取每笔记录
            while((recordRow = sheet.getRow(recordCount++)) != null) {
                result.addRecord(getRecordMap(recordRow, formatter));
            }
        } catch (Exception ex) {
            Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            throw FileConstants.EXCEPTION_PARSE_FAIL;
        }
        
        // Count and amount must both match before the limit is checked, so a mismatched file
        // reports the mismatch even if it is also too large; compareTo ignores scale, so 100.5 and
        // 100.50 match.
        if (result.getRecordNumber() == recordNumberInput
            && totalAmountInput.compareTo(result.getTotalAmount()) == 0) {
        	int maxTransCount = 0;
			// The limit comes from the system parameter CB_BATCH_TRANSFER_MAX_NUM; a value
			// Integer.parseInt rejects, null included, falls back to 500. A file of exactly the
			// limit passes.
			try {
				maxTransCount = Integer.parseInt(LifeStandard.getSystemParam("CB_BATCH_TRANSFER_MAX_NUM"));
			} catch (NumberFormatException e) {
				maxTransCount = 500;
			}
			if(recordNumberInput > maxTransCount){
				Trace.logWarning("LifeAction", "EBCB0505::提交文件总笔数超过要求的值");
	            throw new TranFailException("EBCB0505", "提交文件总笔数超过要求的值",false);
			}
            return result;
        } else {
            Trace.logWarning("LifeFile", "提交文件中总笔数或总金额和明细不符");
            
            throw FileConstants.EXCEPTION_VALIDATE_FAIL;
        }
    }
    
    /**
     * StringTokenizer splits on each '|' and skips empty tokens, so "a||b" gives a for column 0
     * and b for column 1.
     */
    private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {
        Map result = new HashMap();
        
        StringTokenizer formatters = new StringTokenizer(formatter, "||");
        int i = 0;
        
        while(formatters.hasMoreTokens()) {
            String name = (String)formatters.nextElement();
            // numbers keep their decimals (up to two): an amount column is read by name like any other
            result.put(name, getCellContent(recordRow, i, false));
            
            i++;
        }
        
        return result;
    }
    
    private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
        Map result = new HashMap();
        
        String payAccount         = getCellContent(recordRow, 0,  true);
        String payAccountName     = getCellContent(recordRow, 1,  true);
        String recAccount         = getCellContent(recordRow, 2,  true);
        String recAccountName     = getCellContent(recordRow, 3,  true);
        String recAccountOpenBank = getCellContent(recordRow, 4,  true);
        String unionBankNo        = getCellContent(recordRow, 5,  true);
        String recBankType        = getCellContent(recordRow, 6,  true);
        String currencyType       = getCellContent(recordRow, 7,  true);
        String payAmount          = getCellContent(recordRow, 8,  false);
        String rmtType            = getCellContent(recordRow, 9,  true);
        String transferTowardType = getCellContent(recordRow, 10, true);
        String tranChannel        = getCellContent(recordRow, 11, true);
        String payUse             = getCellContent(recordRow, 12, true);
        String payRem             = getCellContent(recordRow, 13, true);
        
        result.put("payAccount",         payAccount);
        result.put("payAccountName",     payAccountName);
        result.put("recAccount",         recAccount);
        result.put("recAccountName",     recAccountName);
        result.put("recAccountOpenBank", recAccountOpenBank);
        result.put("unionBankNo",        unionBankNo);
        result.put("recBankType",        recBankType);
        result.put("currencyType",       currencyType);
        
        result.put("payAmount",          LifeFormat.unFormatCurrency(
        									LifeFormat.formatCurrency(
        										LifeFormat.unFormatCurrency(payAmount))));
        
        result.put("rmtType",            rmtType);
        result.put("transferTowardType", transferTowardType);
        result.put("tranChannel",        tranChannel);
        result.put("payUse",             payUse);
        result.put("payRem",             payRem);
        
        return result;
    }
    
    /**
     * Text cells are returned as is, numbers through DecimalFormat rounded to a whole number when
     * toInt is set or to at most two decimals otherwise (1234.567 gives "1234.57"); formula and
     * blank cells give null, and nothing is trimmed. A missing row or cell makes the lookup throw,
     * which is logged and replaced by FileConstants.EXCEPTION_PARSE_FAIL, so every named column
     * must exist in each record row.
     */
    private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {
        String result = null;
        HSSFCell cell;

        try {
        	cell = row.getCell(index);
            switch(cell.getCellType()) {
                case HSSFCell.CELL_TYPE_STRING :
                    result = cell.getRichStringCellValue().getString();
                    break;
                case HSSFCell.CELL_TYPE_FORMULA : break;
                case HSSFCell.CELL_TYPE_NUMERIC : 
                	/* 数值单元格转为字符串，toInt为true时不保留小数，
                	 * 否则最多保留两位小数，结果四舍五入
                	 */	
                	DecimalFormat df; 
                	String format = "######.##"; 
                    if (toInt) {
                        format = "#######";
                    }
                    df = new DecimalFormat(format); 
                    result = df.format(cell.getNumericCellValue()); 
                	break;
               
                case HSSFCell.CELL_TYPE_BLANK : break;
                default : break;
            }
            
            return result;
        } catch(Exception ex) {
            Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            
            throw FileConstants.EXCEPTION_PARSE_FAIL;
        }
    }
    
    /**
     * Writes what parseFromFile reads: row 0 the total amount in column 1 and the record count in
     * column 3, row 1 the column names of the formatter, and from row 2 one record a row, every
     * cell as text.
     */
    @Override
    public void writeToFile(BatchFileSummary salary, String filePathName, String encoding) throws TranFailException {
        HSSFWorkbook workBook = new HSSFWorkbook();
        HSSFSheet sheet = workBook.createSheet();
        // The total is written with toString into a text cell, which parseFromFile reads back
        // through new BigDecimal.
        String[] summary = {"总金额", salary.getTotalAmount().toString(), "总笔数", String.valueOf(salary.getRecordNumber())};
        HSSFRow row = sheet.createRow(0);
        for (int i = 0; i < summary.length; i++) {
            row.createCell(i).setCellValue(new HSSFRichTextString(summary[i]));
        }
        // Splitting here is on the two-character "||", while reading tokenizes on single '|', so
        // header names and read positions line up only when every separator is exactly "||".
        String[] columns = formatter.split("\\|\\|");
        row = sheet.createRow(1);
        for (int i = 0; i < columns.length; i++) {
            row.createCell(i).setCellValue(new HSSFRichTextString(columns[i]));
        }
        int rowIndex = 2;
        for (Iterator iter = salary.getRecordList().iterator(); iter.hasNext();) {
            Map record = ((RecordInterface) iter.next()).toKeyedCollection();
            row = sheet.createRow(rowIndex++);
            for (int i = 0; i < columns.length; i++) {
                row.createCell(i).setCellValue(new HSSFRichTextString(BatchPayParserFactory.value(record, columns[i])));
            }
        }
        // try-with-resources closes the stream whether or not the write succeeds; a write error is
        // logged and rethrown as EBLN0000 with its cause.
        try (FileOutputStream out = new FileOutputStream(filePathName)) {
            workBook.write(out);
        } catch (IOException ex) {
            Trace.logError("LifeFile", "文件写入失败", ex);
            throw new TranFailException("EBLN0000", "文件写入失败", ex);
        }
    }

}
