/*
 * Reads enterprise records from the first sheet of a legacy binary Excel workbook into a
 * BatchCorInfoSummary, one map per row. parseFromFile opens the workbook, skips two header rows
 * and walks rows until column 0 reads the end marker "结束". Each row goes through getRecordMap,
 * which either validates the seven fixed columns or, when a formatter string was given, stores
 * columns under names taken from that string. getCellContent turns each cell into trimmed text and
 * converts any read error into the shared parse-fail exception. Rows that fail a check are still
 * kept, with the reasons written into their remark entry.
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

/**
 * Title: BatchCorInfoParser <br> Description: 企业批量导入解析类 <br>
 */
public class BatchCorInfoParser implements BatchFileParserInterface {

	/**
	 * Column-name list separated by pipes; when non-null, rows are mapped by position to these
	 * names instead of being validated.
	 */
	private String formatter;
	private Context context;

	public BatchCorInfoParser() {
		super();
	}

	public BatchCorInfoParser(String formatter) {
		this.formatter = formatter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		HSSFWorkbook workBook;

		try {
			// HSSF reads only the older binary format; an xlsx file raises OfficeXmlFileException,
			// which is reported separately from a plain read failure.
			POIFSFileSystem file = new POIFSFileSystem(new FileInputStream(filePathName));
			workBook = new HSSFWorkbook(file);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile", "Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch (IOException ex) {
			Trace.logError("LifeFile", "文件读取失败", ex);
			throw new TranFailException("excelError", "文件读取失败");
		}

		HSSFSheet sheet;
		HSSFRow recordRow;
		BatchCorInfoSummary result = new BatchCorInfoSummary();
		int rowIndex = 0;
		BigDecimal sum = new BigDecimal("0");
		try {
			sheet = workBook.getSheetAt(0);
			HSSFRow headerRow = sheet.getRow(0);
			// Rows 0 and 1 are headers, so data begins at index 2; if that row already holds the
			// end marker, the file has no enterprises and is rejected.
			rowIndex = 2;
			HSSFRow recordRowTemp = sheet.getRow(rowIndex);
			String temp = getCellContent(recordRowTemp, 0, true);
			if (temp.trim().equals("结束")) {
				throw new TranFailException("excelError", "未导入企业数据");
			}
			while (true) {
				// The index advances after the read, so the marker row is the last one read. A
				// file without the marker eventually reaches a missing row, which fails inside
				// getCellContent and surfaces as the parse-fail exception.
				recordRow = sheet.getRow(rowIndex++);
				String temp1 = getCellContent(recordRow, 0, true);
				if (temp1.trim().equals("结束")) {
					break;
				} else {
					if (formatter == null) {
						result.addRecord(getRecordMap(recordRow));
					} else {
						result.addRecord(getRecordMap(recordRow, formatter));
					}
				}
			}
		} catch (TranFailException ex) {
			// Rethrown unchanged so the specific "no data" message is not replaced by the generic
			// handler below.
			throw ex;
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		return result;
	}

	/**
	 * 获取行每列数据
	 */
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {
		// 企业名称 社会信用代码
		Map result = new HashMap();
		String pci_namecn = getCellContent(recordRow, 0, true);
		String orgcode = getCellContent(recordRow, 1, true);
		String companyType = getCellContent(recordRow, 2, true);
		String pci_branchno = getCellContent(recordRow, 3, true);
		String pci_con1name = getCellContent(recordRow, 4, true);
		String pci_con1tele = getCellContent(recordRow, 5, true);
		String pci_con1email = getCellContent(recordRow, 6, true);
		String pci_state = "0";
		String pci_pwd = "21218cca77804d2ba1922c33e0151105";// 初始密码

		String remark = "";
		// Messages are appended to remark in the order email, phone, contact name, enterprise
		// name, code, capital source; an empty remark means the row passed every check.
		if (!"".equals(pci_con1email) && pci_con1email != null) {
			Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = pattern.matcher(pci_con1email);
			if (!m.matches()) {
				remark = remark + " 联系人邮箱不符合规则 ";
			}
		} else {
			remark = remark + " 联系人邮箱为空 ";
		}
		if (!"".equals(pci_con1tele) && pci_con1tele != null) {
			// matches() requires the whole value to fit, so the phone must be 11 digits starting
			// with 1: 13800138000 passes, while the 10-digit 1380013800 fails.
			Pattern pattern = Pattern.compile("^1[\\d]{10}");
			Matcher m = pattern.matcher(pci_con1tele);
			if (!m.matches()) {
				remark = remark + " 联系人电话不符合规则";
			}
		} else {
			remark = remark + " 联系人电话为空";
		}
		if (!"".equals(pci_con1name) && pci_con1name != null) {
			// Accepts 1 to 50 characters drawn from the CJK range, underscore or Latin letters; a
			// digit or a space makes it fail.
			Pattern pattern2 = Pattern.compile("^[一-龥_a-zA-Z]{1,50}");
			Matcher m = pattern2.matcher(pci_con1name);
			if (!m.matches()) {
				remark = remark + " 联系人名称不符合规则";
			}
		} else {
			remark = remark + " 联系人为空";
		}
		if (!"".equals(pci_namecn) && pci_namecn != null) {
			if (pci_namecn.length() > 50) {
				remark = remark + " 企业名称不符合规则";
			}
		} else {
			remark = remark + " 企业名称为空";
		}
		if (!"".equals(orgcode) && orgcode != null) {
			// The nested class acts as a union, allowing letters, digits and hyphen, 8 to 20
			// characters long.
			Pattern pattern3 = Pattern.compile("^[a-zA-Z0-9[-]]{8,20}");
			Matcher m = pattern3.matcher(orgcode);
			if (!m.matches()) {
				remark = remark + "三证合一证不符合规则";
			}
		} else {
			remark = remark + " 三证合一为空";
		}
		if (!"".equals(companyType) && companyType != null) {
			// Maps the capital-source label to its stored code; an unknown label keeps its text in
			// companyType and adds a remark.
			if ("内地".equals(companyType)) {
				companyType = "0";
			} else if ("台湾".equals(companyType)) {
				companyType = "100";
			} else if ("港澳".equals(companyType)) {
				companyType = "200";
			} else if ("欧美".equals(companyType)) {
				companyType = "300";
			} else if ("其他".equals(companyType)) {
				companyType = "500";
			} else {
				remark = remark + " 资本来源不正确";
			}
		} else {
			remark = remark + " 资本来源为空";
		}

		result.put("pci_namecn", pci_namecn);
		result.put("orgcode", orgcode);
		result.put("pci_con1name", pci_con1name);
		result.put("pci_con1tele", pci_con1tele);
		result.put("pci_branchno", pci_branchno);
		result.put("pci_state", pci_state);
		result.put("pci_pwd", pci_pwd);
		result.put("remark", remark);
		result.put("companyType", companyType);
		result.put("pci_con1email", pci_con1email);

		return result;
	}

	private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {
		Map result = new HashMap();
		// The delimiter argument is a character set, so "||" splits on single pipes and drops
		// empty tokens: "name||code" puts column 0 under "name" and column 1 under "code".
		StringTokenizer formatters = new StringTokenizer(formatter, "||");
		int i = 0;
		while (formatters.hasMoreTokens()) {
			String name = (String) formatters.nextElement();
			result.put(name, getCellContent(recordRow, i, true));
			i++;
		}
		return result;
	}

	private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {
		String result = null;
		try {
			HSSFCell cell;
			cell = row.getCell(index);
			// Only numeric and string cells produce text; other types leave result null and come
			// back as "". A missing cell gives null here, which the catch turns into the
			// parse-fail exception.
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				String format = "######.##";
				if (toInt) {
					// The integer pattern rounds half-even and does not cap the digit count, so
					// 13800138000.0 becomes "13800138000" and 12.5 becomes "12".
					format = "#######";
				}
				DecimalFormat formatter = new DecimalFormat(format);
				result = formatter.format(cell.getNumericCellValue());
				break;
			case HSSFCell.CELL_TYPE_STRING:
				result = cell.getRichStringCellValue().getString();
				break;
			}
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		if (result == null) {
			return "";
		}
		return result.trim();
	}

	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName, String encoding) throws TranFailException {

	}

}
