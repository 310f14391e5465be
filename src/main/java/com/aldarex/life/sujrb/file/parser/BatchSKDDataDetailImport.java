/*
 * Reads the first sheet of a legacy binary Excel workbook into a BatchSkdBusnissSummary, adding
 * one map per data row. The header row must have exactly 13 cells. Data rows run from row 1 up to
 * the first row whose first cell reads "结束"; that marker in row 1 itself means the file is
 * rejected. With no formatter, each row goes through a fixed 13-column mapping that scales amounts
 * given in ten-thousands, strips and strictly checks dates, and collects validation messages into
 * a remark instead of rejecting the row. With a formatter, cells are stored by position under its
 * names. getCellContent turns every cell into a trimmed string.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchSkdBusnissSummary;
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

public class BatchSKDDataDetailImport implements BatchFileParserInterface {
	
	/**
	 * Pipe-separated column names; when null, rows use the fixed validated 13-column layout,
	 * otherwise each cell is stored under its positional name with no checks.
	 */
	private String formatter;
	
	private Context context;
	
	public BatchSKDDataDetailImport() {
	    
	}
	
	public BatchSKDDataDetailImport(String formatter) {
        this.formatter = formatter;
        
    }
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	
	/**
	 * 解析excel文件
	 */
	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
        POIFSFileSystem file;

        HSSFWorkbook workBook;
        
        // POI raises OfficeXmlFileException when handed an OOXML (.xlsx) file, so that case gets
        // its own message; other read failures surface as IOException.
        try {
            file = new POIFSFileSystem(new FileInputStream(filePathName));
            workBook = new HSSFWorkbook(file);
            
        } catch (OfficeXmlFileException e) {
        	Trace.logError("LifeFile", "Excel版本过高", e);
    		throw new TranFailException("excelError", "Excel版本过高");
        } catch (IOException ex) {
        	Trace.logError("LifeFile", "文件读取失败", ex);
    		throw new TranFailException("excelError", "文件读取失败");
        }
        
        BatchSkdBusnissSummary result = new BatchSkdBusnissSummary();
        
        try {
            // 读取第一个sheet
            HSSFSheet sheet = workBook.getSheetAt(0);
            
            // 读取第二行，并判断模板文件格式是否正确
            HSSFRow recordRowTemp = sheet.getRow(1);
            // A "结束" marker in row 1 means the file has no data rows. This throw, and the template
            // check below, happen inside the try; the catch at the end passes them on as they are.
            String  flag = getCellContent(recordRowTemp, 0, true).trim();
           
            if(flag.equals("结束")){
            	throw new TranFailException("excelError", "文件解析失败");
            }
            
            // 读取第一行，第一行是标题
            HSSFRow summaryRow = sheet.getRow(0);
            
            // getPhysicalNumberOfCells counts only cells that exist, so a header with a
            // never-filled cell or an extra cell fails here as a template error.
            int cn = summaryRow.getPhysicalNumberOfCells();
            
            if(cn != 13){
            	  throw new TranFailException("excelError", "模板错误");
            }
           
            // A sheet that runs out of rows before the "结束" marker passes a null row to
            // getCellContent, whose lookup then fails and ends the parse.
            int recordCount = 1;
            
            while(true) {
                HSSFRow recordRow = sheet.getRow(recordCount++);
                // 如果无下一行标题为结束，那么说明解析结束
                if (getCellContent(recordRow, 0, true).trim().equals("结束")) {
                    break;
                }
                if (formatter == null) {
                    result.addRecord(getRecordMap(recordRow));
                } else {
                    result.addRecord(getRecordMap(recordRow, formatter));
                }
            }
           
        } catch (TranFailException ex) {
            throw ex;
        } catch (Exception ex) {
        	Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            throw new TranFailException("EBCB0504", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", false);
        }
        
        return result;
    }
	
	/**
	 * Maps the 13 fixed columns to named keys and records problems instead of rejecting the row:
	 * each one appends a message to desc, stored as skdRemark, so an empty remark means every
	 * check passed. Only columns 0 to 3 are read with toInt, so amount columns keep up to two
	 * decimals, which the integer pattern below then rejects.
	 */
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
        Map result = new HashMap();
        
        String skdBsnsCorName = getCellContent(recordRow, 0, true);
        String skdBsnsOrgcode = getCellContent(recordRow, 1, true);
        String skdContactName = getCellContent(recordRow, 2, true);
        String skdLoanProcess = getCellContent(recordRow, 3, true);
        String skdType        = getCellContent(recordRow, 4, false);
        String skdLoanBranch  = getCellContent(recordRow, 5, false);
        String skdApplyAmt    = getCellContent(recordRow, 6, false);
        String skdAproBaAmt   = getCellContent(recordRow, 7, false);
        String skdLoanAmt     = getCellContent(recordRow, 8, false);
        String skdLoanDate    = getCellContent(recordRow, 9, false);
        String skdRepayDate   = getCellContent(recordRow, 10, false);
        String skdCenterBaDate = getCellContent(recordRow, 11, false);
        String skdLoanNo      = getCellContent(recordRow, 12, false);
        
        // setLenient(false) makes parse reject impossible dates such as month 13 or day 32 instead
        // of rolling them into the next month or year.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        String desc = "";
      //1 企业名称
        if(!"".equals(skdBsnsCorName)&& skdBsnsCorName!=null){
        	// Half-width parentheses in the company name become full-width, so a name typed either
        	// way is stored the same.
        	skdBsnsCorName=skdBsnsCorName.replace("(", "（");
    		skdBsnsCorName=skdBsnsCorName.replace(")", "）");
  		}else{
  			desc=desc+"企业名称为空";
  		}
        if("".equals(skdContactName)||skdContactName==null){
        	desc=desc+" 二级机构联系人姓名为空";
        }
        // Only these three progress values are accepted; they also decide below which of loan
        // amount, loan date and repayment date are required.
        if(!"".equals(skdLoanProcess)&&skdLoanProcess!=null){
        	if(!("企业已还款".equals(skdLoanProcess)||"省中心备案通过".equals(skdLoanProcess)||"已放款".equals(skdLoanProcess))){
        		desc=desc+" 贷款进程错误";
        	}
        }else{
        	desc=desc+" 贷款进程为空";
        }
        if("".equals(skdType)||skdType==null){
        	desc=desc+" 苏科贷类型为空";
        }
        if("".equals(skdLoanBranch)||skdLoanBranch==null){
        	desc=desc+" 贷款银行-总行为空";
        }
        // An amount must be a positive whole number with no leading zero, given in ten-thousands,
        // and is stored multiplied by 10000: "50" becomes "500000", while "050", "0" or "50.5"
        // stay as read and are only noted in the remark. A value too long for a long makes
        // parseLong throw, which parseFromFile turns into EBCB0504.
        if(!("".equals(skdApplyAmt)||skdApplyAmt==null)){
        	Pattern pattern = Pattern.compile("^[1-9]{1}\\d*$"); // 匹配规则
            Matcher matcher = pattern.matcher(skdApplyAmt); // 待匹配的文本
        	if(!matcher.matches()){
        		desc=desc+" 申请苏科贷金额(万元)不符合规则";
        	}else{
        		skdApplyAmt = String.valueOf(Long.parseLong(skdApplyAmt)*10000);
        	}
        }else{
        	desc=desc+" 申请苏科贷金额(万元)为空";
        }
        if(!("".equals(skdAproBaAmt)||skdAproBaAmt==null)){
        	Pattern pattern = Pattern.compile("^[1-9]{1}\\d*$"); // 匹配规则
            Matcher matcher = pattern.matcher(skdAproBaAmt); // 待匹配的文本
        	if(!matcher.matches()){
        		desc=desc+" 省同意备案金额(万元)不符合规则";
        	}else{
        		skdAproBaAmt = String.valueOf(Long.parseLong(skdAproBaAmt)*10000);
        	}
        }else{
        	desc=desc+" 省同意备案金额(万元)为空";
        }
        
        // Loan amount and loan date are checked only once the loan is paid out or repaid; at other
        // stages they pass through as read, unscaled and unchecked.
        if("已放款".equals(skdLoanProcess)||"企业已还款".equals(skdLoanProcess)){
        	if(!("".equals(skdLoanAmt)||skdLoanAmt==null)){
        		Pattern pattern = Pattern.compile("^[1-9]{1}\\d*$"); // 匹配规则
                Matcher matcher = pattern.matcher(skdLoanAmt); // 待匹配的文本
            	if(!matcher.matches()){
            		desc=desc+" 实际放款金额(万)不符合规则";
            	}else{
            		skdLoanAmt = String.valueOf(Long.parseLong(skdLoanAmt)*10000);
            	}
            }else{
            	desc=desc+" 实际放款金额(万)为空";
            }
        	if(!("".equals(skdLoanDate)||skdLoanDate==null)){
        		try{
        			// Characters matched by the pattern are stripped before the strict yyyyMMdd
        			// parse; a parse failure only adds to the remark.
        			sdf.parse(skdLoanDate.replaceAll("[[\\s-:punct:]]","")); 
        		}catch(Exception e){
        			desc=desc+" 贷款发放日期不符合规则";
        		}
            }else{
            	desc=desc+" 贷款发放日期为空";
            	skdLoanDate="";
            }
        }
        
        // A repayment date is required only when the progress says the company has repaid.
        if("企业已还款".equals(skdLoanProcess)){
        	if(!("".equals(skdRepayDate)||skdRepayDate==null)){
        		try {
                	sdf.parse(skdRepayDate.replaceAll("[[\\s-:punct:]]",""));
                } catch (Exception e) {
                	desc=desc+" 贷款偿还日期不符合规则";
                }
            }else{
            	desc=desc+" 贷款偿还日期为空";
            	skdRepayDate="";
            }
        }
        // The provincial filing date is checked at every stage, whatever the progress value.
        if(!("".equals(skdCenterBaDate)||skdCenterBaDate==null)){
        	try {
               	sdf.parse(skdCenterBaDate.replaceAll("[[\\s-:punct:]]",""));
               } catch (Exception e) {
               	desc=desc+" 省中心同意备案日期不符合规则";
               }
           }else{
           	desc=desc+" 省中心同意备案日期为空";
           	skdCenterBaDate="";
           }
        
        result.put("skdBsnsCorName", skdBsnsCorName);
        result.put("skdBsnsOrgcode", skdBsnsOrgcode);
        result.put("skdContactName", skdContactName);
        result.put("skdLoanProcess", skdLoanProcess);
        result.put("skdType",        skdType);
        result.put("skdLoanBranch",  skdLoanBranch);
        result.put("skdApplyAmt",    skdApplyAmt);
        result.put("skdAproBaAmt",   skdAproBaAmt);
        result.put("skdLoanAmt",     skdLoanAmt);
        
        
        // Dates are stored in the same stripped form that was validated, or as "" when the empty
        // branch above assigned it.
        result.put("skdLoanDate",   "" == skdLoanDate?"":skdLoanDate.replaceAll("[[\\s-:punct:]]",""));
        result.put("skdRepayDate",  "" == skdRepayDate?"":skdRepayDate.replaceAll("[[\\s-:punct:]]",""));
        result.put("skdCenterBaDate", "" == skdCenterBaDate?"":skdCenterBaDate.replaceAll("[[\\s-:punct:]]",""));
        
        result.put("skdLoanNo",      skdLoanNo);
        result.put("skdRemark",       desc);
        
        
        return result;
    }
	
	/**
	 * Reads the row by position against the names: StringTokenizer treats each '|' as a delimiter
	 * and skips empty tokens, so "a||b" maps column 0 to a and column 1 to b, and columns beyond
	 * the last name are ignored. Every cell is read with toInt, so numbers lose their decimals.
	 */
	private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {
        Map result = new HashMap();
        
        StringTokenizer formatters = new StringTokenizer(formatter, "||");
        int i = 0;
        
        while(formatters.hasMoreTokens()) {
            String name = (String)formatters.nextElement();
            result.put(name, getCellContent(recordRow, i, true));
            
            i++;
        }
        
        return result;
    }
    
    /**
     * Returns a trimmed string, never null: text cells as is, date-formatted numbers as yyyy-MM-dd
     * HH:mm:ss, other numbers through DecimalFormat rounded to a whole number when toInt is set
     * (3.7 gives "4") or to at most two decimals otherwise (3.14159 gives "3.14"); formula, blank
     * and missing cells give "". A null row or any read error is logged and turned into
     * FileConstants.EXCEPTION_PARSE_FAIL.
     */
    private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {
        String result = null;
        HSSFCell cell;
        
        try {
            cell = row.getCell(index);
            
            if (cell != null) {
                switch(cell.getCellType()) {
                    case HSSFCell.CELL_TYPE_STRING :
                        result = cell.getRichStringCellValue().getString();
                        break;
                    case HSSFCell.CELL_TYPE_FORMULA : 
                        break;
                    case HSSFCell.CELL_TYPE_NUMERIC : 
                        SimpleDateFormat dateFormat;
                        DecimalFormat df;
                        
                        String format = "######.##";
                        
                        if (toInt) {
                            format = "#######";
                        }
                        
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            
                            result = dateFormat.format(HSSFDateUtil.getJavaDate(
                                cell.getNumericCellValue()));
                        } else {
                            df = new DecimalFormat(format);
                            
                            result = df.format(cell.getNumericCellValue());
                        }
                        
                        break;
                    case HSSFCell.CELL_TYPE_BLANK : break;
                    default : break;
                }
            }
        } catch(Exception ex) {
        	Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            throw FileConstants.EXCEPTION_PARSE_FAIL;
        }
        if(result==null){
        	result = "";
        }
        
        return result.trim();
    }
    
    

	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName,
			String encoding) throws TranFailException {

	}


}
