/*
 * Reads the first sheet of an old-format (.xls) Excel workbook into a
 * BankOrganizationDataDetailSummary, one Map per data row. parseFromFile opens the workbook,
 * checks that row 0 has 35 cells, then reads from row index 2 until it reaches a row whose column
 * 0 holds the end-marker text. Each row goes through one of two getRecordMap versions: the fixed
 * 35-column version that validates fields, or a name-mapping version chosen when the constructor
 * was given a formatter string. Both versions read cells through getCellContent, which turns every
 * cell into a trimmed string. The validating version does not throw on bad field values; it
 * collects messages into a "didRemark" entry and sets status codes based on which optional column
 * groups are filled.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BankOrganizationDataDetailSummary;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class BankOrganizationDataDetailImport implements BatchFileParserInterface {
	
	/**
	 * When non-null, parseFromFile uses the name-mapping reader: each token of this string names
	 * one column, in order from column 0.
	 */
	private String formatter;
	/**
	 * Only stored and returned by its accessors in this class; parsing does not read it.
	 */
	private Context context;
	
	public BankOrganizationDataDetailImport() {
	}
	
	public BankOrganizationDataDetailImport(String formatter) {
		this.formatter = formatter;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		
		// POIFSFileSystem reads only the OLE2 (.xls) container, so an .xlsx file raises
		// OfficeXmlFileException, which gets its own message.
		POIFSFileSystem file;
		HSSFWorkbook workBook;
		try {
			file = new POIFSFileSystem(new FileInputStream(filePathName));
			workBook = new HSSFWorkbook(file);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile", "Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件读取失败", e);
			throw new TranFailException("excelError", "文件读取失败");
		}
		
		BankOrganizationDataDetailSummary result = new BankOrganizationDataDetailSummary();
		
		try {
			HSSFSheet sheet = workBook.getSheetAt(0);
			// Row 0's physical cell count serves as the template check; row 1 is never read
			// because data rows start at index 2.
			HSSFRow summaryRow = sheet.getRow(0);
			int rowIndex = 2;
			// 模板列数
			int columnNum = summaryRow.getPhysicalNumberOfCells();
			// An end marker already in the first data row means the file has no records, and it is
			// rejected before the column count is checked.
			HSSFRow recordRowTemp = sheet.getRow(2);
			String firstCell = getCellContent(recordRowTemp, 0, true);
			if (firstCell.trim().equals("结束")) {
				throw new TranFailException("excelError", "文件解析失败");
			}
			if (columnNum != 35) {
				throw new TranFailException("excelError", "模板错误");
			}
			// The loop ends only on the end marker; if a row is missing, getRow returns null and
			// getCellContent fails with the shared parse-fail exception.
			while (true) {
				HSSFRow recordRow = sheet.getRow(rowIndex++);
				firstCell = getCellContent(recordRow, 0, true);
				if (firstCell.trim().equals("结束")) {
					break;
				}
				
				if (this.formatter == null) {
					result.addRecord(getRecordMap(recordRow));
				} else {
					result.addRecord(getRecordMap(recordRow, formatter));
				}
				
			}
		} catch (TranFailException e) {
			// TranFailExceptions pass through unchanged, so template and marker errors keep their
			// own codes instead of becoming EBCB0504.
			throw e;
		} catch (Exception e) {
			// Any other failure in the block above is replaced by the single EBCB0504 error.
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
			throw new TranFailException("EBCB0504", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", false);
		}
		return result;
		
	}
	
	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName, String encoding) throws TranFailException {
	}
	
	@SuppressWarnings("unchecked")
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
		//个别字段默认值
		Map result = new HashMap();
		// Derived outputs start as empty strings and are filled only when their source fields
		// validate, so a map always holds every key.
		String repayStt = "";
		String isGeneral = "";
		// amtFlag stays true only while both the credit amount and the loan amount are valid, and
		// it guards the loan-versus-credit comparison; amtFlags does the same for the loan and
		// repayment amounts.
		boolean amtFlag = true;
		boolean amtFlags = true;
		String publishTime = "";
		String acceptTime = "";
		String openCheckTime = "";
		String checkOperationTime = "";
		String creditOperationTime = "";
		String loanOperationTime = "";
		String repayOperationTime = "";
		String financeAmt = "";
		String financeLimit = "";
		//各个字段
		String corName = getCellContent(recordRow, 0, true);
		String orgCode = getCellContent(recordRow, 1, true);
		String financeName = getCellContent(recordRow, 2, true);
		String secendBraUserName = getCellContent(recordRow, 3, true);
		String secendBraUserPhone = getCellContent(recordRow, 4, true);
		String rateBegin = getCellContent(recordRow, 5, false);
		String assureWay = getCellContent(recordRow, 6, true);
		String corContactName = getCellContent(recordRow, 7, true);
		String corContactTel = getCellContent(recordRow, 8, true);
		String incomeLastYear = getCellContent(recordRow, 9, true);
		String salesThisYear = getCellContent(recordRow, 10, true);
		String applyForProduct = getCellContent(recordRow, 11, true);
		String financePurpose = getCellContent(recordRow, 12, true);
		String financeStation = getCellContent(recordRow, 13, true);
		String decomandRemark = getCellContent(recordRow, 14, true);
		String joinProduct = getCellContent(recordRow, 15, true);
		String creditNo = getCellContent(recordRow, 16, true);
		String startDate = getCellContent(recordRow, 17, true);
		String endDate = getCellContent(recordRow, 18, true);
		String assureType = getCellContent(recordRow, 19, true);
		String reGuaOrgCode = getCellContent(recordRow, 20, true);
		String pledgeNo = getCellContent(recordRow, 21, true);
		String patentNo = getCellContent(recordRow, 22, true);
		String creditMoney = getCellContent(recordRow, 23, false);
		String dealUserName = getCellContent(recordRow, 24, true);
		String dealUserPhone = getCellContent(recordRow, 25, true);
		String creditRemark = getCellContent(recordRow, 26, true);
		String loansStartDate = getCellContent(recordRow, 27, true);
		String loansEndDate = getCellContent(recordRow, 28, true);
		String loanContractNum = getCellContent(recordRow, 29, true);
		String lendingRate = getCellContent(recordRow, 30, false);
		String loanAmt = getCellContent(recordRow, 31, false);
		String termOfLoan = getCellContent(recordRow, 32, true);
		String repayAmount = getCellContent(recordRow, 33, false);
		String repayDate = getCellContent(recordRow, 34, true);
		// Each failed check appends a message starting with a space. The status starts at 3/30/30,
		// moves to 4/41/40 when any loan column is filled, and moves to 6/60/60 when repayment
		// columns are also filled.
		String remark = "";
		String flowStt = "3";
		String opStt = "30";
		String reqStt = "30";
		//校验
		if (!"".equals(corName) && corName != null) {
			// 名称中()转化为中文格式
			corName = corName.replace("(", "（").replace(")", "）");
			if (corName.length() > 50) {
				remark = remark + " 企业名称过长";
			}
		} else {
			remark = remark + " 企业名称为空";
		}
		if (!"".equals(orgCode) && orgCode != null) {
			// The code is checked only when present and must be 8 to 25 characters long in total.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9[-]]{8,25}");
			Matcher matchers = pattern.matcher(orgCode);
			if (!matchers.matches()) {
				remark = remark + " 统一社会信用代码不符合规则";
			}
		}
		if ("".equals(financeName) || financeName == null) {
			remark = remark + " 金融机构为空";
		}
		if ("".equals(secendBraUserName) || secendBraUserName == null) {
			remark = remark + " 二级机构联系人姓名为空";
		}
		// Accepts a 0-led 3–4 digit area code plus hyphen plus 7–8 digits, an 11-digit number
		// starting with 1, or exactly 8 digits; for example "010-12345678" passes and "12345"
		// fails. It is reused for all three phone columns.
		Pattern phoneNumPat = Pattern.compile("^((0\\d{2,3}\\-\\d{7,8})|(1[0-9]{10})|(\\d{8}))$");
		if (!"".equals(secendBraUserPhone) && secendBraUserPhone != null) {
			Matcher ma = phoneNumPat.matcher(secendBraUserPhone);
			if (!ma.matches()) {
				remark = remark + " 二级机构联系人联系方式不符合规则";
			}
		}
		// Up to three integer digits and at most four decimals: "4.35" passes, "1000" and
		// "4.123456" fail; also reused for the lending rate.
		Pattern rate = Pattern.compile("^\\d{1,3}(\\.\\d{1,4})?$");
		if (!"".equals(rateBegin) && rateBegin != null) {
			Matcher m = rate.matcher(rateBegin);
			if (!m.matches()) {
				remark = remark + " 期望利率不符合规则";
			}
		}
		if ("".equals(assureWay) || assureWay == null) {
			remark = remark + " 担保方式为空";
		}
		if (!"".equals(corContactTel) && corContactTel != null) {
			Matcher m = phoneNumPat.matcher(corContactTel);
			if (!m.matches()) {
				remark = remark + " 联系电话不符合规则";
			}
		}
		// Whole numbers of 1 to 8 digits with no leading zero, so "0", "012" and "12.5" all fail.
		Pattern yearReg = Pattern.compile("^[1-9]{1}\\d{0,7}$");
		if (!"".equals(incomeLastYear) && incomeLastYear != null) {
			Matcher matc = yearReg.matcher(incomeLastYear);
			if (!matc.matches()) {
				remark = remark + " 上一年度销售收入不符合规则";
			}
		}
		if (!"".equals(salesThisYear) && salesThisYear != null) {
			Matcher matc = yearReg.matcher(salesThisYear);
			if (!matc.matches()) {
				remark = remark + " 本年度销售收入不符合规则";
			}
		}
		if ("".equals(joinProduct) || joinProduct == null) {
			remark = remark + " 对接产品为空";	
		}
		Calendar cal = Calendar.getInstance();
		// The shared formatter is made strict before every parse, so an impossible date such as
		// "2020-02-30" raises ParseException and adds a format remark instead of rolling over.
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");
		Calendar befCal = Calendar.getInstance();
		int befMon = -1;
		int befYear = -1;
		int befDay = -1;
		if (!"".equals(startDate) && startDate != null) {
			try {
				formats.setLenient(false);
				// DateFormat.parse(String) reads from the start and ignores trailing text, so a
				// date cell that getCellContent rendered as "2020-01-15 00:00:00" still parses.
				cal.setTime(formats.parse(startDate));
				 
				 //日期可以随机
				 String creditDate = formats.format(cal.getTime());
				 // Hours fall in 9–16, and minutes and seconds in 0–59 without zero padding,
				 // giving values such as "9:5:7".
				 String hour = (9 + (int)(Math.random()*8))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
				 creditOperationTime = creditDate + " " + hour;
				 // From a start date of 2020-01-15, the publish time lands on 2020-01-12. Accept,
				 // open-check and check times all land on 2020-01-13, in the hour bands 9–11,
				 // 12–14 and 15–16 in that order.
				 cal.add(Calendar.DATE, -3); 
				 String pubDate = formats.format(cal.getTime());
				 String pubHour = (9 + (int)(Math.random()*8))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
				 publishTime = pubDate + " " + pubHour;
				 cal.add(Calendar.DATE, 1); 
				 String accDate = formats.format(cal.getTime());
				 String accHour = (9 + (int)(Math.random()*3))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);	
				 acceptTime = accDate + " " + accHour;
				 String openHour = (12 + (int)(Math.random()*3))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
				 openCheckTime = accDate + " " + openHour;
				 String checkHour = (15 + (int)(Math.random()*2))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
				 checkOperationTime = accDate + " " + checkHour;
				// The year, month and day fields stay at -1 when the start date is empty or fails
				// to parse, and this sentinel blocks the term calculation below.
				befCal.setTime(formats.parse(startDate));
				
				// 授信期限通过授信开始日期和结束日期计算得来
				befMon = befCal.get(Calendar.MONTH);
				befYear = befCal.get(Calendar.YEAR);
				befDay = befCal.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				remark = remark + " 授信开始时间格式不正确";
			}
		} else {
			remark = remark + " 授信开始时间为空";
		}
		Calendar calendars = Calendar.getInstance();
		int aftMon = -1;
		int aftYear = -1;
		int aftDay = -1;
		if (!"".equals(endDate) && endDate != null) {
			try {
				formats.setLenient(false);
				calendars.setTime(formats.parse(endDate));
				aftMon = calendars.get(Calendar.MONTH);
				aftYear = calendars.get(Calendar.YEAR);
				aftDay = calendars.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) { 
				remark = remark + " 授信结束时间格式不正确";
			}
		} else {
			remark = remark + " 授信结束时间为空";
		}
		// The term is calculated only when both credit dates parsed. It is the month difference
		// plus the day difference divided by 30 and rounded; for example, 2020-01-10 to 2020-04-28
		// gives 3 + round(18/30) = 4.
		if (!(aftMon == -1 || befMon == -1 || aftYear == -1 || befYear == -1 || befDay == -1 || aftDay == -1)) {
			Double day = (aftDay - befDay) / 30.0;
			int month = aftMon - befMon;
			int year = (aftYear - befYear) * 12;
			int end = month + year + (int) Math.round(day);
			// The absolute value means an end date before the start date still gives a positive
			// term.
			financeLimit = String.valueOf(Math.abs(end));
		}
		if ("".equals(assureType) || assureType == null) {
			remark = remark + " 担保类型为空";
		}
		// Only an exact match on this guarantee type sets isGeneral to "1" and makes the guarantor
		// code required.
		if ("一般保证".equals(assureType)) {
			isGeneral = "1";
			if ("".equals(reGuaOrgCode) || reGuaOrgCode == null) {
				remark = remark + " 担保机构为空";
			}
		}
		if ("质押".equals(assureType)) {
			if ("".equals(pledgeNo) || pledgeNo == null) {
				remark = remark + " 担保类型为质押时质押登记号不能为空";
			}
			if ("".equals(patentNo) || patentNo == null) {
				remark = remark + " 担保类型为质押时专利号不能为空";
			}
		}
		// Amounts must have 1 to 5 integer digits and up to 6 decimals: "500.25" passes, "123456"
		// fails. The same rule applies to credit, loan and repayment amounts.
		Pattern reg = Pattern.compile("^\\d{1,5}(\\.\\d{1,6})?$");
		if (!"".equals(creditMoney) && creditMoney != null) {
			// An amount that fails the pattern or is zero, such as "0.00", gets the remark, so
			// parseDouble reads only a value that matched.
			if (!reg.matcher(creditMoney).matches() || Double.parseDouble(creditMoney) == 0) {
				amtFlag = false;
				remark = remark + " 授信金额不符合规则";
			} else {
				Matcher metric = reg.matcher(creditMoney);
				if (!metric.matches()) {
					amtFlag = false;
					remark = remark + " 授信金额不符合规则";
				} else {
					// financeAmt is set only for a credit amount that passed both the pattern and
					// the non-zero test.
					financeAmt = creditMoney;
				}
			}
		} else {
			amtFlag = false;
			remark = remark + " 授信金额为空";
		}
		if (!"".equals(dealUserPhone) && dealUserPhone != null) {
			Matcher m = phoneNumPat.matcher(dealUserPhone);
			if (!m.matches()) {
				remark = remark + " 经办人联系电话不符合规则";
			}
		}
		// The loan block runs if any of the six loan columns is non-blank; the contract number can
		// trigger it but is not validated.
		if (!(StringUtils.isBlank(loansStartDate) && StringUtils.isBlank(loansEndDate) && StringUtils.isBlank(loanContractNum)
				&& StringUtils.isBlank(lendingRate) && StringUtils.isBlank(loanAmt) && StringUtils.isBlank(termOfLoan))) {
			flowStt = "4";
			opStt = "41";
			reqStt = "40";
			Calendar calendar = Calendar.getInstance();
			if (!"".equals(loansStartDate) && loansStartDate != null) {
				try {
					formats.setLenient(false);
					calendar.setTime(formats.parse(loansStartDate));
					String loanTime = formats.format(calendar.getTime());
					String hour = (9 + (int)(Math.random()*8))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
					loanOperationTime = loanTime + " " + hour;
				} catch (ParseException e) {
					remark = remark + " 贷款起始日格式不正确";
				}
			} else {
				remark = remark + " 贷款起始日为空";
			}
			if (!"".equals(loansEndDate) && loansEndDate != null) {
				try {
					formats.setLenient(false);
					formats.parse(loansEndDate);
				} catch (ParseException e) {
					remark = remark + " 贷款到期日格式不正确";
				}
			} else {
				remark = remark + " 贷款到期日为空";
			}
			if (!"".equals(lendingRate) && lendingRate != null) {
				Matcher m = rate.matcher(lendingRate);
				if (!m.matches()) {
					remark = remark + " 放款利率不符合规则";
				}
			}
			if (!"".equals(loanAmt) && loanAmt != null) {
				if (!reg.matcher(loanAmt).matches() || Double.parseDouble(loanAmt) == 0) {
					amtFlag = false;
					amtFlags = false;
					remark = remark + " 放款金额不符合规则";
				} else {
					Matcher metric = reg.matcher(loanAmt);
					if (!metric.matches()) {
						amtFlag = false;
						amtFlags = false;
						remark = remark + " 放款金额不符合规则";
					}
				}
			} else {
				amtFlag = false;
				amtFlags = false;
				remark = remark + " 放款金额为空";
			}
			// amtFlag is still true here only if both amounts passed the pattern, so both
			// parseDouble calls read matched numbers.
			if (amtFlag) {
				if (Double.parseDouble(loanAmt) > Double.parseDouble(creditMoney)) {
					remark = remark + " 放款金额不能大于授信金额";
				}
			}
			if (!"".equals(termOfLoan) && termOfLoan != null) {
				// The loan term must be a whole number from 1 to 999 with no leading zero.
				Pattern p = Pattern.compile("^[1-9]{1}\\d{0,2}$");
				Matcher ma = p.matcher(termOfLoan);
				if (!ma.matches()) {
					remark = remark + " 放款期限不符合规则";
				}
			} else {
				remark = remark + " 放款期限为空";
			}
		}
		// Repayment is processed only when a repayment column is filled and the loan block has
		// already set reqStt to "40"; otherwise the repayment columns are copied through without
		// checks.
		if (!(StringUtils.isBlank(repayAmount) && StringUtils.isBlank(repayDate)) && "40".equals(reqStt)) {
			flowStt = "6";
			opStt = "60";
			reqStt = "60";
			if (!"".equals(repayAmount) && repayAmount != null) {
				if (!reg.matcher(repayAmount).matches() || Double.parseDouble(repayAmount) == 0) {
					amtFlags = false;
					remark = remark + " 还款金额不符合规则";
				} else {
					Matcher metric = reg.matcher(repayAmount);
					if (!metric.matches()) {
						amtFlags = false;
						remark = remark + " 还款金额不符合规则";
					}
				}
			} else {
				amtFlags = false;
				remark = remark + " 还款金额为空";
			}
			// repayStt becomes "2" when the repayment equals the loan amount and "1" when it is
			// smaller; it stays empty when the repayment is larger or either amount is invalid.
			if (amtFlags) {
				if (Double.parseDouble(repayAmount) > Double.parseDouble(loanAmt)) {
					remark = remark + " 还款金额不能大于放款金额";
				} else if (Double.parseDouble(repayAmount) == Double.parseDouble(loanAmt)) {
					repayStt = "2";
				} else if (Double.parseDouble(repayAmount) < Double.parseDouble(loanAmt)) {
					repayStt = "1";
				}
			}
			Calendar calendar = Calendar.getInstance();
			if (!"".equals(repayDate) && repayDate != null) {
				try {
					formats.setLenient(false);
					calendar.setTime(formats.parse(repayDate));
					String repaDate = formats.format(calendar.getTime());
					String hour = (9 + (int)(Math.random()*8))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60);
					repayOperationTime = repaDate + " " + hour;
				} catch (ParseException e) {
					remark = remark + " 还款时间格式不正确";
				}
			} else {
				remark = remark + " 还款时间为空";
			}
		}
		// 封装数据
		result.put("corName", corName);
		result.put("orgCode", orgCode);
		result.put("financeName", financeName);
		result.put("secendBraUserName", secendBraUserName);
		result.put("secendBraUserPhone", secendBraUserPhone);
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
		result.put("creditNo", creditNo);
		result.put("startDate", startDate);
		result.put("endDate", endDate);
		result.put("assureType", assureType);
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
		result.put("reGuaOrgCode", reGuaOrgCode);
		result.put("repayStt", repayStt);
		result.put("acceptTime", acceptTime);
		result.put("isGeneral", isGeneral);	
		result.put("didRemark", remark);
		result.put("flowStt", flowStt);
		result.put("opStt", opStt);
		result.put("reqStt", reqStt);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {
		Map result = new HashMap();
		// StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "a||b" and
		// "a|b" both map column 0 to a and column 1 to b; no validation is done here.
		StringTokenizer formatters = new StringTokenizer(formatter, "||");
		int i = 0;
		while (formatters.hasMoreTokens()) {
			String name = (String) formatters.nextElement();
			result.put(name, getCellContent(recordRow, i, true));
			i++;
		}
		return result;
	}
	
	/**
	 * Date-formatted numeric cells come back as "yyyy-MM-dd HH:mm:ss", other numeric cells as
	 * their text form, and string cells as they are. Other cell types and absent cells give "".
	 * The toInt argument is not read.
	 */
	private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {
		String result = null;
		HSSFCell cell;
		SimpleDateFormat format;
		try {
			cell = row.getCell(index);
			if (cell != null) {
				switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC:
						if (HSSFDateUtil.isCellDateFormatted(cell)) {
							format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							result = format.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						} else {
							// Switching the cell type changes the workbook's in-memory cell so
							// that its value can be read as text.
							cell.setCellType(HSSFCell.CELL_TYPE_STRING);
							result = cell.getRichStringCellValue().getString();
						}
						break;
					case HSSFCell.CELL_TYPE_STRING:
						result = cell.getRichStringCellValue().getString();
						break;
				}
			}
		} catch (Exception e) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		if (result == null) {
			return "";
		}
		return result.trim();
	}
	
	/**
	 * Converts each character in U+4E00–U+9FA5 to its first lowercase, toneless pinyin reading,
	 * with ü written as v, and copies every other character unchanged. A null argument fails at
	 * trim. If the output format is rejected, the stack trace is printed and the text built so far
	 * is returned.
	 */
	public String changeToPY(String chinese) {
		// 设置汉字拼音输出的格式
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音标
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		
		// 将字符串中的每一个字符放在字符数组中
		char[] input = chinese.trim().toCharArray();
		String output = "";
		
		try {
			// 循环数组中的元素,依次将每一个字符转化,
			for (int i = 0; i < input.length; i++) {
				// 将中文转化为拼音
				if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
					output += temp[0];
				} else { // 不是中文,直接加上
					output += java.lang.Character.toString(input[i]);
				}
			}
			
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return output;
		
	}
	
	/**
	 * Prints the fixed date with a random time in hours 9–11, then the month index 0 (Calendar
	 * months start at 0 for January), then 4.5.
	 */
	public static void main(String[] args) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");
		Calendar befCal = Calendar.getInstance();
		int befMon = 0;
		String startDate = "2020-01-01";
		try {
			cal.setTime(formats.parse(startDate));
			System.out.println(formats.format(cal.getTime()) + " " + (9 + (int)(Math.random()*3))+":"+(int)(Math.random()*60)+":"+(int)(Math.random()*60));
			befCal.setTime(formats.parse(startDate));
			befMon = befCal.get(Calendar.MONTH);
			 
         } catch (ParseException e) {
        	 e.printStackTrace();
         }finally {
        	 System.out.println(befMon);
        	 System.out.println(Math.abs(4.5));
         }
	}
}
