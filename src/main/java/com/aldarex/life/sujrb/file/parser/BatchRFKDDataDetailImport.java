/*
 * Reads the first sheet of a binary Excel workbook into a BatchRFKDDataDetailSummary, one map per
 * data row. parseFromFile opens the file and checks the header row. It then walks rows from the
 * third row until it reaches a row whose first cell holds the end marker, passing each row to one
 * of two getRecordMap overloads chosen by the formatter field. Without a formatter, rows follow a
 * fixed 44-column layout and are validated: each failed check appends a message to a remark stored
 * under didRemark, and the row is still added. With a formatter, columns are mapped by position to
 * the formatter's names and are not checked. Both overloads read cells through getCellContent,
 * which turns each cell into trimmed text.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchRFKDDataDetailSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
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

/**
 * Excel 明细数据导入解析<br>
 */
public class BatchRFKDDataDetailImport implements BatchFileParserInterface {
	
	/**
	 * When null, rows use the fixed 44-column layout with validation. Otherwise its tokens name
	 * the columns in order.
	 */
	private String formatter;
	private Context context;
	
	/**
	 * Leaves formatter null, so parseFromFile requires the 44-column template.
	 */
	public BatchRFKDDataDetailImport() {
		
	}

	/**
	 * A non-null formatter skips the 44-column header check and all field validation.
	 */
	public BatchRFKDDataDetailImport(String formatter) {
		this.formatter = formatter;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 从文件中进行解析
	 */
	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		HSSFWorkbook workBook;
		try{
			// A workbook in the newer XML format makes POIFSFileSystem throw
			// OfficeXmlFileException, which is reported as an Excel version that is too new. Any
			// other read failure is reported as a file read error.
			POIFSFileSystem file = new POIFSFileSystem(new FileInputStream(filePathName));
			workBook = new HSSFWorkbook(file);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile","Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch (IOException ex) {
			Trace.logError("LifeFile","文件读取失败", ex);
			throw new TranFailException("excelError", "文件读取失败");
		}
		BatchRFKDDataDetailSummary result = new BatchRFKDDataDetailSummary();
		try{
			// Row 0 is the header, and data starts at row 2, so row 1 is never read.
			HSSFSheet recordSheet = workBook.getSheetAt(0);       
			HSSFRow titileRow = recordSheet.getRow(0);
			HSSFRow recordRowTemp = recordSheet.getRow(2);
			// A file whose first data row is already the end marker has no records and is
			// rejected.
			if(getCellContent(recordRowTemp,0,true).trim().equals("结束")){
				throw new TranFailException("excelError", "文件解析失败");
			}
			int columnNumber = titileRow.getPhysicalNumberOfCells();
			// Without a formatter, the header row must have exactly 44 defined cells, matching
			// columns 0 to 43 read in getRecordMap.
			final int ROW_NUMBERS = 44;
			if(formatter == null && columnNumber!=ROW_NUMBERS){
				throw new TranFailException("excelError", "模板错误");
                }
			int index=2;
			while (true) {
				// Stopping depends on the end marker alone. If the sheet runs out of rows first,
				// getRow returns null and getCellContent fails on it.
				HSSFRow recordRow = recordSheet.getRow(index++);
				if(getCellContent(recordRow,0,true).trim().equals("结束")){
					break;
				}
				if(formatter == null){
					result.addRecord(getRecordMap(recordRow));
				}else{
					result.addRecord(getRecordMap(recordRow, formatter));
				}
			}
		}catch(TranFailException ex){
			// Rethrown unchanged so that specific failures, such as a template or empty-file
			// error, reach the caller with their own message. Anything else, such as a missing
			// header row, becomes the generic EBCB0504 failure.
			throw ex;
		}catch(Exception ex){
			Trace.logError("LifeFile","文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw new TranFailException("EBCB0504", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", false);
		}
		
		return result;
	}

	/**
	 * Reads all 44 columns by fixed index and validates them. Each failed check appends a message
	 * to remark, so the map is always returned, with every problem listed under didRemark.
	 */
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
        Map result = new HashMap();
        
        // Stays "0" unless the repay checks compare amounts and set it to "1" or "2".
        String repayStt = "0";
        // amtFlag is cleared when the loan amount is empty or invalid, so the later comparison
        // with the credit amount never parses a bad value.
        boolean amtFlag = true;
        // amtFlags is cleared by an invalid loan amount or an invalid repay amount, and it gates
        // the comparison of repay against loan.
        boolean amtFlags = true;
        
        String corName= getCellContent(recordRow,0,true);
        String reqStt= getCellContent(recordRow,1,true);
        String orgCode= getCellContent(recordRow,2,true);
        String financeName= getCellContent(recordRow,3,true);
        String secendBraUserName= getCellContent(recordRow,4,true);
        String publishTime= getCellContent(recordRow,5,true);
        String financeAmt= getCellContent(recordRow,6,false);
        String financeLimit= getCellContent(recordRow,7,true);
        String rateBegin= getCellContent(recordRow,8,false);
        String assureWay= getCellContent(recordRow,9,true);
        String corContactName= getCellContent(recordRow,10,true);
        String corContactTel= getCellContent(recordRow,11,true);
        String incomeLastYear= getCellContent(recordRow,12,true);
        String salesThisYear= getCellContent(recordRow,13,true);
        String applyForProduct= getCellContent(recordRow,14,true);
        String financePurpose= getCellContent(recordRow,15,true);
        String financeStation= getCellContent(recordRow,16,true);
        String decomandRemark= getCellContent(recordRow,17,true);
        String acceptTime= getCellContent(recordRow,18,true);
        String joinProduct= getCellContent(recordRow,19,true);
        String openCheckTime= getCellContent(recordRow,20,true);
        String checkOperationTime= getCellContent(recordRow,21,true);
        
        String creditNo= getCellContent(recordRow,22,false);
        String startDate= getCellContent(recordRow,23,false);
        String endDate = getCellContent(recordRow,24,false);
        String assureType = getCellContent(recordRow,25,false);
        String reGuaOrgCode= getCellContent(recordRow,26,false);
        String pledgeNo = getCellContent(recordRow,27,false);
        String patentNo = getCellContent(recordRow,28,false);
        String creditMoney = getCellContent(recordRow,29,false);
        String dealUserName = getCellContent(recordRow,30,false);
        String dealUserPhone= getCellContent(recordRow,31,false);
        String creditRemark= getCellContent(recordRow,32,false);
        String creditOperationTime = getCellContent(recordRow,33,false);
        
        String loansStartDate= getCellContent(recordRow,34,false);
        String loansEndDate= getCellContent(recordRow,35,false);
        String loanContractNum= getCellContent(recordRow,36,false);
        String lendingRate = getCellContent(recordRow,37,false);
        String loanAmt= getCellContent(recordRow,38,false);
        String termOfLoan= getCellContent(recordRow,39,false);
        String loanOperationTime = getCellContent(recordRow,40,false);
      
        String repayAmount = getCellContent(recordRow,41,false);
        String repayDate = getCellContent(recordRow,42,false);
        String repayOperationTime = getCellContent(recordRow,43,false);
    	
    	// Collects the messages for this row. Most begin with a space, and the string stays empty
    	// when every check passes.
    	String remark = "";
		if ("".equals(corName) || corName == null){
			remark = remark + " 企业名称为空";
        } else {
			// Half-width parentheses become full-width before the length check, so the stored name
			// uses the full-width form. The limit of 50 counts Java chars.
			corName = corName.replace("(", "（").replace(")", "）");
        	if (corName.length() > 50) {
				remark = remark + " 企业名称过长";
			}
        }
		if("".equals(reqStt) || reqStt == null){
			remark = remark + " 需求状态为空";
		} else {
			if (!"授信".equals(reqStt) && !"放款".equals(reqStt) && !"还款".equals(reqStt)) {
				remark = remark + " 需求状态不符合条件";
			}
		}
		if(!"".equals(orgCode) && orgCode != null){
			// Inside the class, the nested [-] adds the hyphen to letters and digits. matches()
			// requires the whole code to be 8 to 25 of these characters. An empty code is not
			// checked.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9[-]]{8,25}");
			Matcher matcher = pattern.matcher(orgCode);
			if (!matcher.matches()){
				remark = remark + " 统一社会信用代码不符合规则";
			}
        }
		if("".equals(financeName) || financeName == null){
			remark = remark + " 金融机构为空";
		}
		if("".equals(secendBraUserName) || secendBraUserName == null){
			remark = remark + " 二级机构联系人姓名为空";
		}
		
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range fields, such as month 13 or day 30 of February,
        // instead of rolling them into a later date.
        format.setLenient(false);
        if(!"".equals(publishTime)&&publishTime!=null){
        	try {
        		// parse reads only a leading yyyy-MM-dd, so a date cell returned as "yyyy-MM-dd
        		// HH:mm:ss" passes. Its date is then kept as yyyy-MM-dd and a fixed hour is
        		// added with a random minute and second, unpadded, for example " 9:5:37".
        		format.parse(publishTime);
				publishTime = format.format(format.parse(publishTime)) + " 9:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
			} catch (ParseException e2) {
				remark = remark + " 发布时间格式不正确";
			}
        }else{
			remark = remark + " 发布时间为空";
        }
        
        /**申请融资金额*/
        String rex2 = "^[1-9]{1}\\d{0,7}$";
        // Accepts 1 to 8 digits with no leading zero, so 1 to 99999999. Values such as "0", "0500"
        // and "12.5" fail, and an empty amount is flagged separately.
        Pattern pattern2 = Pattern.compile(rex2);
        Matcher isNum2 = null;
        if("".equals(financeAmt)||financeAmt==null){
    		remark = remark + "申请融资金额为空";
		}else{
			isNum2 = pattern2.matcher(financeAmt);
			if(!isNum2.matches()){
				remark = remark + "申请融资金额不符合规则";
			}
		}
        
        
        /**融资期限*/
        if(!"".equals(financeLimit)&&financeLimit!=null){
			// The regex allows 1 to 999, and the second test caps the value at 360. For example,
			// "480" passes the regex but is flagged. parseInt runs only after the regex matched,
			// so it gets at most three digits.
			String rex3 = "^[1-9]{1}\\d{0,2}$";
			Pattern pattern3 = Pattern.compile(rex3);
			Matcher isNum3 = pattern3.matcher(financeLimit);
			if (!isNum3.matches()){
				remark = remark + " 融资期限不符合规则";
			}else if( Integer.parseInt(financeLimit) > 360){
        		remark = remark + " 融资期限不能大于360";
        		}
        }
        
        /**期望利率*/
		String rex4 = "^\\d{1,3}(\\.\\d{1,4})?$";
		// Up to three integer digits with an optional fraction of one to four digits. "4.35"
		// passes, while "4.12345" and "1000" fail. The rate is optional.
		Pattern pattern4 = Pattern.compile(rex4);
		Matcher isNum4 = null;
		if(!"".equals(rateBegin)&&rateBegin!=null){
			isNum4 = pattern4.matcher(rateBegin);
			if(!isNum4.matches()){
				remark = remark + " 期望利率不符合规则";
			}
		}
        /**联系电话*/
        if(!"".equals(corContactTel)&&corContactTel!=null){
        	// Accepts an area code of 0 plus two or three digits, a hyphen and seven or eight
        	// digits; eleven digits starting with 1; or exactly eight digits.
        	String rex5 = "^((0\\d{2,3}\\-\\d{7,8})|(1[0-9]{10})|(\\d{8}))$";
        	Pattern pattern5 = Pattern.compile(rex5);
        	Matcher isNum5 = pattern5.matcher(corContactTel);
        	if(!isNum5.matches()){
        		remark = remark + " 联系电话不符合规则";
        	}
        }
        
        /**企业上一年度销售收入和本年度销售收入*/
        String rex6 = "^[1-9]{1}\\d{0,7}$";
        // Reuses the 1 to 99999999 integer rule for both optional revenue fields.
        Pattern pattern6 = Pattern.compile(rex6);
        Matcher isNum6 = null;
        if(!"".equals(incomeLastYear)&&incomeLastYear!=null){
			isNum6 = pattern6.matcher(incomeLastYear);
			if(!isNum6.matches()){
				remark = remark + " 上一年度销售收入不符合规则";
			}
        }
        if(!"".equals(salesThisYear)&&salesThisYear!=null){
			isNum6 = pattern6.matcher(salesThisYear);
			if (!isNum6.matches()){
				remark = remark + " 本年度销售收入不符合规则";
			}
        }
		if(!"".equals(acceptTime)&&acceptTime!=null){
        	try {
        		format.parse(acceptTime);
				// Each operation time gets its own fixed hour, from 9 for the publish time through
				// 15 for the repay operation time, with a random unpadded minute and second.
				acceptTime = format.format(format.parse(acceptTime)) + " 10:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
        	} catch (ParseException e) {
				remark = remark + " 受理时间格式不正确";
        	}	
        }else{
			remark = remark + " 受理时间为空";
        }
    	if ("".equals(joinProduct)||joinProduct == null){
    		remark = remark + " 对接产品为空";
        }
    	if(!"".equals(openCheckTime)&&openCheckTime!=null){
    		 try {
    			 format.parse(openCheckTime);
    			 openCheckTime = format.format(format.parse(openCheckTime)) + " 11:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
			} catch (ParseException e1) {
				remark = remark + " 启动审核操作时间格式不正确";
			}
    	}else{
			remark = remark + " 启动审核操作时间为空";
    	}
    	if (!"".equals(checkOperationTime)&&checkOperationTime!=null) {
    		try {
    			format.parse(checkOperationTime);
    			checkOperationTime = format.format(format.parse(checkOperationTime)) + " 12:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
			} catch (ParseException e) {
				remark = remark + " 审核操作时间格式不正确";
			}
    	}else{
			remark = remark + " 审核操作时间为空";
    	}

		//授信的逻辑
    	SimpleDateFormat formatss = new SimpleDateFormat("yyyy-MM-dd");
    	// Only validates. Unlike the operation times, startDate is stored as read, so a date cell
    	// keeps its "yyyy-MM-dd HH:mm:ss" text.
    	if(!"".equals(startDate)&&startDate!=null){
    		try {
    			formatss.setLenient(false);
    			formatss.parse(startDate);
			} catch (ParseException e) {
				remark = remark + " 授信开始时间格式不正确";
			}
    	}else{
			remark = remark + " 授信开始时间为空";
    	}

		//授信金额的逻辑
		String rex11 = "^[1-9]{1}\\d{0,4}(\\.\\d{1,6})?$";
		// One to five integer digits with no leading zero and up to six decimals, so "50000.5"
		// passes and "0.5" or "123456" fail. The same pattern is used for the credit, loan and
		// repay amounts.
		Pattern pattern11 = Pattern.compile(rex11);
		Matcher isNum11 = null;
		// Required for every status, not only for credit rows.
		if(!"".equals(creditMoney)&&creditMoney!=null){
			isNum11 = pattern11.matcher(creditMoney);
			if(!isNum11.matches()){
				remark = remark + "授信金额不符合规则";
			}
    	}else{
			remark = remark + "授信金额为空";
    	}
    	if(!"".equals(creditOperationTime)&&creditOperationTime != null){
    		try {
    			format.parse(creditOperationTime);
				creditOperationTime = format.format(format.parse(creditOperationTime)) + " 13:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
    		} catch (ParseException e) {
				remark = remark + " 授信操作时间格式不正确";
    		}
    	}else{
			remark = remark + " 授信操作时间为空";
    	}
        //放款的逻辑
        if("放款".equals(reqStt) || "还款".equals(reqStt)){
        	// This block runs for both the loan and the repay status, so a repay row must also
        	// carry valid loan data.
        	if(!"".equals(loansStartDate) && loansStartDate != null){
        		try {
	            	formatss.setLenient(false);
        			formatss.parse(loansStartDate);
            	} catch (ParseException e) {
					remark = remark + " 贷款起始日格式不正确";
        		}
        	}else{
				remark = remark + " 贷款起始日为空";
        	}
        	if(!"".equals(loanAmt) && loanAmt != null){
        		
        		// A loan amount that fails the pattern or is zero is flagged, with the same message
        		// as a mismatch.
        		if(!pattern11.matcher(loanAmt).matches() || Double.parseDouble(loanAmt) == (double)0){
        			// Both flags drop here so that neither amount comparison parses this loanAmt.
        			amtFlag = false;
        			amtFlags = false;
					remark = remark + " 放款金额不符合规则";
        		}else {
        			isNum11 = pattern11.matcher(loanAmt);
        			if(!isNum11.matches()){
            			amtFlag = false;
            			amtFlags = false;
						remark = remark + " 放款金额不符合规则";
        			}
        		}
            }else{
            	amtFlag = false;
            	amtFlags = false;
				remark = remark + " 放款金额为空";
            }
        	// Compares only when both amounts matched pattern11. For example, a loan of 600
        	// against a credit of 500 is flagged.
        	if(amtFlag && pattern11.matcher(creditMoney).matches()){
        		if(Double.parseDouble(loanAmt) > Double.parseDouble(creditMoney)){
					remark = remark + " 放款金额不能大于授信金额";
        		}
        	}
        	
            if(	!"".equals(loanOperationTime)&&loanOperationTime!=null){
            	try {
                	 format.parse(loanOperationTime);
                	 loanOperationTime = format.format(format.parse(loanOperationTime)) + " 14:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
        		} catch (ParseException e) {
					remark = remark + " 放款操作时间格式不正确";
        		}
            }else{
				remark = remark + " 放款操作时间为空";
            }
        }
        
        //还款
        if ("还款".equals(reqStt)) {
        	// Repay checks run only for the repay status, after the loan checks above.
        	if(!"".equals(repayDate)&&repayDate!=null){
        		try {
        			formatss.setLenient(false);
        			formatss.parse(repayDate);
            	} catch (ParseException e) {
					remark = remark + " 还款时间格式不正确";
            	}
        	}else{
				remark = remark + " 还款时间为空";
        	}
        	if(!"".equals(repayAmount) && repayAmount != null){	            		
        		if(!pattern11.matcher(repayAmount).matches() || Double.parseDouble(repayAmount) == (double)0){
        			amtFlags = false;
					remark = remark + " 还款金额不符合规则";
        		}else {
        			isNum11 = pattern11.matcher(repayAmount);
        			if (!isNum11.matches()) {
        				amtFlags = false;
						remark = remark + " 还款金额不符合规则";
					}
        		}
            }else{
            	amtFlags = false;
				remark = remark + " 还款金额为空";
            }
        	// Runs only when the loan and repay amounts both matched pattern11. For example, repay
        	// 200 against loan 500 gives repayStt "1", and 500 against 500 gives "2". A larger
        	// repayment keeps "0" and adds a remark.
        	if(amtFlags){
        		if(Double.parseDouble(repayAmount) > Double.parseDouble(loanAmt)){
				remark = remark + " 还款金额不能大于放款金额";
        		}else if(Double.parseDouble(repayAmount) == Double.parseDouble(loanAmt)){
        			repayStt = "2";
        		}else if(Double.parseDouble(repayAmount) < Double.parseDouble(loanAmt)){
        			repayStt = "1";
        			}
        	}
        	if(!"".equals(repayOperationTime)&&repayOperationTime !=null){
        		try {
        			format.parse(repayOperationTime);
        			repayOperationTime = format.format(format.parse(repayOperationTime)) + " 15:"+(int) (Math.random() * 60) + ":"+ (int) (Math.random() * 60);
        		} catch (ParseException e) {
					remark = remark + " 还款操作时间格式不正确";
        		}
        	}else{
				remark = remark + " 还款操作时间为空";
        	}
        }
	        // Fields are stored after the rewrites above, so operation times hold their generated
	        // hour, minute and second, and corName uses full-width parentheses.
	        result.put("corName", corName);
	        result.put("orgCode", orgCode);
	        result.put("reqStt", reqStt);
	        result.put("financeName", financeName);
	        result.put("secendBraUserName", secendBraUserName);
	        result.put("publishTime", publishTime);
	        result.put("financeAmt", financeAmt);
	        result.put("financeLimit", financeLimit);
	        result.put("rateBegin", rateBegin);
	        result.put("assureWay", assureWay);
	        result.put("corContactName", corContactName);
	        result.put("corContactTel", corContactTel);
	        result.put("incomeLastYear", incomeLastYear);
	        result.put("salesThisYear", salesThisYear);
	        result.put("applyForProduct", applyForProduct);
	        result.put("financePurpose", financePurpose);
	        result.put("financeStation", financeStation);
	        result.put("decomandRemark", decomandRemark);
	        result.put("joinProduct", joinProduct);
	        result.put("openCheckTime", openCheckTime);
	        result.put("checkOperationTime", checkOperationTime);
	        result.put("acceptTime", acceptTime);
	        result.put("creditNo", creditNo);
	        result.put("startDate", startDate);
	        result.put("endDate", endDate);
	        result.put("assureType", assureType);
	        result.put("reGuaOrgCode", reGuaOrgCode);
	        result.put("pledgeNo", pledgeNo);
	        result.put("patentNo", patentNo);
	        result.put("creditMoney", creditMoney);
	        result.put("dealUserName", dealUserName);
	        result.put("dealUserPhone", dealUserPhone);
	        result.put("creditRemark", creditRemark);
	        result.put("creditOperationTime", creditOperationTime);
	        result.put("loansStartDate", loansStartDate);
	        result.put("loansEndDate", loansEndDate);
	        result.put("loanContractNum", loanContractNum);
	        result.put("lendingRate", lendingRate);
	        result.put("loanAmt", loanAmt);
	        result.put("termOfLoan", termOfLoan);
	        result.put("loanOperationTime", loanOperationTime);
	        result.put("repayAmount", repayAmount);
	        result.put("repayDate", repayDate);
	        result.put("repayOperationTime", repayOperationTime);
	        result.put("repayStt", repayStt);//还款状态
	        // Callers can tell a clean row by an empty didRemark.
	        result.put("didRemark", remark);
	        return result;
    }
	
	/**
	 * Maps column i to the i-th name in formatter. Values are stored as trimmed text, with no
	 * checks.
	 */
	private Map getRecordMap(HSSFRow recordRow,String formatter) throws TranFailException {
		Map result = new HashMap();
		// StringTokenizer treats each '|' as a delimiter and skips empty tokens. So
		// "corName||orgCode" gives two names, placed in columns 0 and 1.
		StringTokenizer formatters = new StringTokenizer(formatter,"||");
		int i=0;
		
		String name = "";
	    while (formatters.hasMoreTokens()){
	    	name = (String)formatters.nextElement();
	        result.put(name, getCellContent(recordRow,i,true));
	    	i++;
	    }
		return result;
	}
	
	/**
	 * Missing cells and cell types other than string or numeric yield "", so callers never receive
	 * null. Any failure is logged and rethrown as FileConstants.EXCEPTION_PARSE_FAIL.
	 */
	private String getCellContent(HSSFRow row,int index,boolean toInt) throws TranFailException{
		String result = null;
		try{
			HSSFCell cell = row.getCell(index);
			if (cell != null) {
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_STRING :
					result = cell.getRichStringCellValue().getString();
					break;
				case HSSFCell.CELL_TYPE_NUMERIC :
					// Date-formatted numbers come back as "yyyy-MM-dd HH:mm:ss" text. The date
					// checks in getRecordMap parse only the leading date part.
					if (HSSFDateUtil.isCellDateFormatted(cell)) {  //同理日期也是一种数字
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						result = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue())).toString() ;
					} else {
						// Switching the cell to string type gives the number's text instead of a
						// double, so 5000 reads as "5000" rather than "5000.0". This changes the
						// cell in the in-memory workbook.
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						result = cell.getRichStringCellValue().getString();
					}
				default:	
				} 
			}
		}catch(Exception ex){
			Trace.logError("LifeFile","文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		// Trimming here means the validation regexes never see surrounding spaces.
		if(result == null){
    		return "";
		}
    	return result.trim();
	}

	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName,String encoding) throws TranFailException {
		// Returns at once without writing anything.
		return;
	}

}
