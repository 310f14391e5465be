/*
 * Reads an old-format .xls workbook into a NotBankOrganizationDataDetailSummary, adding one Map
 * per data row. parseFromFile opens the file and checks that header row 0 has exactly 25 filled
 * cells. It then reads rows from index 2 until column 0 says "结束", passing each row to one of the
 * two getRecordMap overloads. Without a formatter, the fixed overload reads all 25 columns,
 * rewrites some values and collects every problem in a "didRemark" text instead of rejecting the
 * row; with a formatter, columns are stored under the given names without checks. Both overloads
 * read cells through getCellContent, which turns each cell into a trimmed string.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;
import com.aldarex.life.sujrb.file.NotBankOrganizationDataDetailSummary;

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

public class NotBankOrganizationDataDetailImport implements BatchFileParserInterface {
	/**
	 * List of map keys separated by "||", one per column starting at column 0; when it is null the
	 * fixed, validating 25-column mapping is used instead.
	 */
	private String formatter;
	private Context context;

	public NotBankOrganizationDataDetailImport() {

	}

	public NotBankOrganizationDataDetailImport(String formatter) {
		this.formatter = formatter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 解析Excel文件
	 *
	 * @param filePathName
	 *            String
	 * @throws TranFailException
	 * @return BatchFileSummary
	 */
	@Override
	@SuppressWarnings("unchecked")
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {

		HSSFWorkbook workBook;
		try {
			// POIFSFileSystem reads only the older binary Excel format; an .xlsx file raises
			// OfficeXmlFileException, which is reported as a version that is too new.
			POIFSFileSystem file = new POIFSFileSystem(new FileInputStream(filePathName));
			workBook = new HSSFWorkbook(file);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile", "Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch (IOException ex) {
			Trace.logError("LifeFile", "文件读取失败", ex);
			throw new TranFailException("excelError", "文件读取失败");
		}

		NotBankOrganizationDataDetailSummary result = new NotBankOrganizationDataDetailSummary();
		HSSFSheet sheet = null;

		try {
			sheet = workBook.getSheetAt(0);
			// Row 0 only serves to count columns, and getPhysicalNumberOfCells counts cells that
			// exist, so blank header cells lower the count and fail the 25-column check; a missing
			// row 0 throws here and becomes the generic EBCB0504 failure.
			HSSFRow summaryRow = sheet.getRow(0);
			// 处理行号
			int rowIndex = 2;
			// 总列数
			int columnNum = summaryRow.getPhysicalNumberOfCells();
			// 数据起始标识
			HSSFRow recordRowTemp = sheet.getRow(rowIndex);

			// A "结束" marker already at row 2 means the sheet has no data rows, which is rejected.
			if (getCellContent(recordRowTemp, 0, true).trim().equals("结束")) {
				throw new TranFailException("excelError", "文件解析失败");
			} else {
				// 25 matches columns 0 to 24 read by the fixed getRecordMap; the check also
				// applies when a formatter is set.
				if (columnNum == 25) {
					// The loop ends only on the "结束" marker: a blank column 0 gives "" and that
					// row is still stored, while a row that does not exist makes getCellContent
					// throw, ending the whole parse.
					while (true) {
						// 记录行对象
						HSSFRow recordRow = sheet.getRow(rowIndex++);
						// 数据结束标识
						if (getCellContent(recordRow, 0, true).trim().equals("结束")) {
							break;
						} else {
							if (formatter != null) {
								result.addRecord(getRecordMap(recordRow, formatter));
							} else {
								result.addRecord(getRecordMap(recordRow));
							}
						}
					}
				} else {
					throw new TranFailException("excelError", "模板错误");
				}
			}
		} catch (TranFailException tfe) {
			throw tfe;
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw new TranFailException("EBCB0504", "文件解析失败，请检查提交文件是否正确，" + "并确保文件未被损坏", false);
		}

		return result;
	}

	/**
	 * Reads the 25 fixed columns and checks them one by one, appending a space-led note to remark
	 * for each problem; the row is always returned, with the notes under "didRemark", empty when
	 * every check passes. orgCode, applyForProduct, financePurpose, financeStation and
	 * decomandRemark may be empty without a note.
	 */
	@SuppressWarnings("unchecked")
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
		Map result = new HashMap();
		String corName = getCellContent(recordRow, 0, true);// 企业名称
		String orgCode = getCellContent(recordRow, 1, true);// 统一社会信用代码
		String financeName = getCellContent(recordRow, 2, true);// 金融机构
		String secendBraUserName = getCellContent(recordRow, 3, true);// 二级机构联系人姓名
		String publishTime = getCellContent(recordRow, 4, true);// 发布时间
		String financeAmt = getCellContent(recordRow, 5, false);// 申请融资金额
		String financeLimit = getCellContent(recordRow, 6, true);// 融资期限
		String rateBegin = getCellContent(recordRow, 7, false);// 期望利率
		String assureWay = getCellContent(recordRow, 8, true);// 担保方式
		String corContactName = getCellContent(recordRow, 9, true);// 联系人
		String corContactTel = getCellContent(recordRow, 10, true);// 联系电话
		String incomeLastYear = getCellContent(recordRow, 11, true);// 上一年度销售收入
		String salesThisYear = getCellContent(recordRow, 12, true);// 本年度销售收入
		String applyForProduct = getCellContent(recordRow, 13, true);// 申请产品
		String financePurpose = getCellContent(recordRow, 14, true);// 融资用途
		String financeStation = getCellContent(recordRow, 15, true);// 融资进度
		String decomandRemark = getCellContent(recordRow, 16, true);// 接入意向备注
		String acceptTime = getCellContent(recordRow, 17, true);// 受理时间
		String joinProduct = getCellContent(recordRow, 18, true);// 对接产品
		String openCheckTime = getCellContent(recordRow, 19, true);// 启动审核操作时间
		String checkOperationTime = getCellContent(recordRow, 20, true);// 审核操作时间
		String creFinanceAmt = getCellContent(recordRow, 21, false);// 审核融资金额
		String financeDeadLine = getCellContent(recordRow, 22, true);// 审核融资期限
		String beginRate = getCellContent(recordRow, 23, false);// 审核期望利率
		String financeModelAudit = getCellContent(recordRow, 24, true);// 融资方式
		String remark = "";

		// 企业名称
		if (!"".equals(corName) && corName != null) {
			// Half-width parentheses become full-width before the length check, so "A(B)" turns
			// into "A（B）" and the 50-character limit counts the converted text.
			corName = corName.replace("(", "（");
			corName = corName.replace(")", "）");
			if (corName.length() > 50) {
				remark = remark + " 企业名称过长";
			}
		} else {
			remark = remark + " 企业名称为空";
		}

		// 统一社会信用代码
		if (!"".equals(orgCode) && orgCode != null) {
			// [a-zA-Z0-9[-]] is a class union of letters, digits and the hyphen, and matches()
			// needs the whole code to be 8 to 25 of them, so "ABC-12345" passes and "ABC 12345"
			// fails.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9[-]]{8,25}");
			Matcher matcher = pattern.matcher(orgCode);
			if (matcher.matches() != true) {
				remark = remark + " 统一社会信用代码不符合规则";
			}
		}

		// 金融机构
		if ("".equals(financeName) || financeName == null) {
			remark = remark + " 金融机构为空";
		}

		// 二级机构联系人姓名
		if ("".equals(secendBraUserName) || secendBraUserName == null) {
			remark = remark + " 二级机构联系人姓名为空";
		}

		// 发布时间
		SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects impossible dates such as month 13; parse(String) reads only
		// the leading yyyy-MM-dd, so the "yyyy-MM-dd HH:mm:ss" text getCellContent gives for date
		// cells is accepted and its time part dropped.
		formatYMD.setLenient(false);
		if (!"".equals(publishTime) && publishTime != null) {
			try {
				formatYMD.parse(publishTime);
				// The time is replaced by hour 9 and a random minute and second from 0 to 59
				// without zero padding, so minute 5 and second 30 give " 9:5:30"; the later date
				// fields use hours 10, 11 and 12, so on the same day publish, accept, review start
				// and review times stay in that order.
				publishTime = formatYMD.format(formatYMD.parse(publishTime)) + " 9:" + ((int) (Math.random() * 60)) + ":"
						+ ((int) (Math.random() * 60));
			} catch (ParseException e) {
				remark = remark + " 发布时间格式不正确";
			}
		} else {
			remark = remark + " 发布时间为空";
		}

		// 申请融资金额
		Pattern rex = Pattern.compile("^[1-9]{1}\\d{0,7}$");
		if (!"".equals(financeAmt) && financeAmt != null) {
			Matcher m = rex.matcher(financeAmt);
			if (m.matches() != true) {
				remark = remark + "申请融资金额不符合规则";
			}
		} else {
			remark = remark + "申请融资金额为空";
		}

		// 融资期限
		if (!"".equals(financeLimit) && financeLimit != null) {
			// One to three digits without a leading zero, then at most 360: "361" passes the
			// pattern but gets the over-360 note, and parseInt runs only after a match, so it
			// cannot throw.
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,2}$");
			Matcher matcher = pattern.matcher(financeLimit);
			if (matcher.matches() != true) {
				remark = remark + " 融资期限不符合规则";
			} else if (Integer.parseInt(financeLimit) > 360) {
				remark = remark + " 融资期限不能大于360";
			}
		} else {
			remark = remark + " 融资期限为空";
		}

		// 期望利率
		Pattern rate = Pattern.compile("^\\d{1,3}(\\.\\d{1,4})?$");
		if (!"".equals(rateBegin) && rateBegin != null) {
			Matcher m = rate.matcher(rateBegin);
			if (m.matches() != true) {
				remark = remark + " 期望利率不符合规则";
			}
		} else {
			remark = remark + " 期望利率为空";
		}

		// 担保方式
		if ("".equals(assureWay) || assureWay == null) {
			remark = remark + " 担保方式为空";
		}

		// 联系人
		if ("".equals(corContactName) || corContactName == null) {
			remark = remark + " 联系人为空";
		}

		// 联系电话
		Pattern tel = Pattern.compile("^((0\\d{2,3}\\-\\d{7,8})|(1[0-9]{10})|(\\d{8}))$");
		if (!"".equals(corContactTel) && corContactTel != null) {
			Matcher m = tel.matcher(corContactTel);
			if (m.matches() != true) {
				remark = remark + " 联系电话不符合规则";
			}
		} else {
			remark = remark + " 联系电话为空";
		}

		// 上一年度销售收入
		Pattern yearReg = Pattern.compile("^[1-9]{1}\\d{0,7}$");
		if (!"".equals(incomeLastYear) && incomeLastYear != null) {
			Matcher m = yearReg.matcher(incomeLastYear);
			if (m.matches() != true) {
				remark = remark + " 上一年度销售收入不符合规则";
			}
		} else {
			remark = remark + " 上一年度销售收入为空";
		}

		// 本年度销售收入
		if (!"".equals(salesThisYear) && salesThisYear != null) {
			Matcher m = yearReg.matcher(salesThisYear);
			if (m.matches() != true) {
				remark = remark + " 本年度销售收入不符合规则";
			}
		} else {
			remark = remark + " 本年度销售收入为空";
		}

		// 受理时间
		if (!"".equals(acceptTime) && acceptTime != null) {
			try {
				formatYMD.parse(acceptTime);
				acceptTime = formatYMD.format(formatYMD.parse(acceptTime)) + " 10:" + ((int) (Math.random() * 60)) + ":"
						+ ((int) (Math.random() * 60));
			} catch (ParseException e) {
				remark = remark + " 受理时间格式不正确";
			}
		} else {
			remark = remark + " 受理时间为空";
		}

		// 对接产品
		if ("".equals(joinProduct) || joinProduct == null) {
			remark = remark + " 对接产品为空";
		}

		// 启动审核操作时间
		if (!"".equals(openCheckTime) && openCheckTime != null) {
			try {
				formatYMD.parse(openCheckTime);
				openCheckTime = formatYMD.format(formatYMD.parse(openCheckTime)) + " 11:" + ((int) (Math.random() * 60)) + ":"
						+ ((int) (Math.random() * 60));
			} catch (ParseException e) {
				remark = remark + " 启动审核操作时间格式不正确";
			}
		} else {
			remark = remark + " 启动审核操作时间为空";
		}

		// 审核操作时间
		if (!"".equals(checkOperationTime) && checkOperationTime != null) {
			try {
				formatYMD.parse(checkOperationTime);
				checkOperationTime = formatYMD.format(formatYMD.parse(checkOperationTime)) + " 12:" + ((int) (Math.random() * 60)) + ":"
						+ ((int) (Math.random() * 60));
			} catch (ParseException e) {
				remark = remark + " 审核操作时间格式不正确";
			}
		} else {
			remark = remark + " 审核操作时间为空";
		}

		// 审核融资金额
		Pattern reg = Pattern.compile("^\\d{1,5}(\\.\\d{1,6})?$");
		if (!"".equals(creFinanceAmt) && creFinanceAmt != null) {
			if (!reg.matcher(creFinanceAmt).matches() || Double.parseDouble(creFinanceAmt) == 0) {
				remark = remark + " 审核融资金额不符合规则";
			} else {
				Matcher m = reg.matcher(creFinanceAmt);
				if (m.matches() != true) {
					remark = remark + " 审核融资金额不符合规则";
				}
			}
		} else {
			remark = remark + " 审核融资金额为空";
		}

		// 审核期望利率
		if (!"".equals(beginRate) && beginRate != null) {
			Matcher m = rate.matcher(beginRate);
			if (m.matches() != true) {
				remark = remark + " 审核期望利率不符合规则";
			}
		} else {
			remark = remark + " 审核期望利率为空";
		}

		// 审核融资期限
		if (!"".equals(financeDeadLine) && financeDeadLine != null) {
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,2}$");
			Matcher matcher = pattern.matcher(financeDeadLine);
			if (matcher.matches() != true) {
				remark = remark + " 审核融资期限不符合规则";
			} else if (Integer.parseInt(financeDeadLine) > 360) {
				remark = remark + " 审核融资期限不能大于360";
			}
		} else {
			remark = remark + " 审核融资期限为空";
		}

		if ("".equals(financeModelAudit) || financeModelAudit == null) {
			remark = remark + " 融资方式为空";
		}

		// Each value is stored as read or rewritten, invalid ones included; callers learn of
		// problems only from "didRemark".
		result.put("corName", corName);
		result.put("orgCode", orgCode);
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
		result.put("creFinanceAmt", creFinanceAmt);
		result.put("financeDeadLine", financeDeadLine);
		result.put("beginRate", beginRate);
		result.put("financeModelAudit", financeModelAudit);
		result.put("acceptTime", acceptTime);
		result.put("didRemark", remark);

		return result;
	}

	/**
	 * 取得每行的内容放入Map
	 *
	 * @param recordRow
	 *            Row 一行记录
	 * @return HashMap
	 * @throws TranFailException
	 */
	@SuppressWarnings("unchecked")
	private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {
		// Each token names the next column from 0, so "corName||orgCode" maps column 0 to corName
		// and column 1 to orgCode; StringTokenizer treats each '|' as a delimiter and skips empty
		// tokens, so "a|b" splits the same way, and a repeated name keeps the later column.
		Map result = new HashMap();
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
	 * 获取单元格内容
	 *
	 * @param row
	 *            Row 当前行的内容
	 * @param index
	 *            int 要取得值的列
	 * @return String
	 * @throws TranFailException
	 */
	private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {
		// A missing cell or a type other than string or numeric, such as blank, boolean or
		// formula, gives "", so callers never receive null.
		String result = null;
		try {
			HSSFCell cell = row.getCell(index);
			if (cell != null) {
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_STRING:
					result = cell.getRichStringCellValue().getString();
					break;
				case HSSFCell.CELL_TYPE_NUMERIC:
					// Date-formatted numbers become "yyyy-MM-dd HH:mm:ss" text, from which the
					// date checks in getRecordMap take the leading date.
					if (HSSFDateUtil.isCellDateFormatted(cell)) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						result = format.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
					} else {
						// Other numbers are read by switching the cell to string type, which
						// changes that cell in the loaded workbook, and the text POI produces for
						// the number is returned.
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						result = cell.getRichStringCellValue().getString();
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}

		if (result == null) {
			return "";
		} else {
			return result.trim();
		}
	}

	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName, String encoding) throws TranFailException {
	}

}
