/*
 * Reads enterprise records from the first sheet of a legacy binary Excel workbook into a
 * BatchCorInfoSummary, using one header row and lighter checks than the other enterprise parser.
 * parseFromFile walks rows from index 1 until column 0 reads "结束". It turns each row into a map
 * through getRecordMap, which validates only the enterprise name and code, or through the
 * formatter-driven mapping when a column-name list was given. Cell text comes from getCellContent,
 * where an absent cell reads as an empty string.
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
 * Title: BatchCorInfoParserByOldData <br> Description: 企业批量导入解析类 <br>
 */
public class BatchCorInfoParserByOldData implements BatchFileParserInterface {

	/**
	 * When non-null, this pipe-separated name list replaces the fixed column layout and its
	 * checks.
	 */
	private String formatter;
	private Context context;

	public BatchCorInfoParserByOldData() {
		super();
	}

	public BatchCorInfoParserByOldData(String formatter) {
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
			// There is a single header row, so data starts at index 1; a marker found here means
			// the file has no data.
			rowIndex = 1;
			HSSFRow recordRowTemp = sheet.getRow(rowIndex);
			String temp = getCellContent(recordRowTemp, 0, true);
			if (temp.trim().equals("结束")) {
				throw new TranFailException("excelError", "文件解析失败");
			}
			while (true) {
				// The post-increment leaves the marker as the last row read; a file without the
				// marker runs into a missing row and fails with the parse-fail exception.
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
		// 企业名称 组织机构代码 企业类型 网点名称 	联系人		联系人电话	联系人邮箱
		Map result = new HashMap();
		String pci_namecn = getCellContent(recordRow, 0, true);
		String orgcode = getCellContent(recordRow, 1, true);
		String companyType = getCellContent(recordRow, 2, true);
		String pci_branchno = getCellContent(recordRow, 3, true);
		String pci_con1name = getCellContent(recordRow, 4, true);
		String pci_con1tele = getCellContent(recordRow, 5, true);
		String pci_con1email = getCellContent(recordRow, 6, true);
		String pci_state = "0";
		String pci_pwd = "21218cca77804d2ba1922c33e0151105";//初始密码

		// Only the name and code are checked; contact name, phone and email are copied as read,
		// and remark stays empty when both checks pass.
		String remark = "";
		//验证企业名称
		if(!"".equals(pci_namecn) && pci_namecn != null) {
			// A 51-character name is flagged, while a name of exactly 50 characters passes.
			if(pci_namecn.length()>50) {
				remark = remark + " 企业名称不符合规则";
			}
		}else {
			remark = remark + " 企业名称为空";
		}
		//验证三证合一
		if(!"".equals(orgcode) && orgcode != null) {
			// Letters, digits and hyphen, 8 to 20 characters, with matches() requiring the whole
			// value to fit.
			Pattern pattern3 = Pattern.compile("^[a-zA-Z0-9[-]]{8,20}");
			Matcher m = pattern3.matcher(orgcode);
			if(!m.matches()) {
				remark = remark + "三证合一证不符合规则";
			}
		}else {
			remark = remark + " 三证合一为空";
		}
		// The capital-source column is read but then overwritten, so every record is stored with
		// code "0".
		companyType = "0";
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
		// Pipes split the list into names assigned to columns 0, 1, 2 in order; doubled pipes
		// produce no empty names.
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
			// An absent cell leaves result null, so it comes back as "" instead of failing; an
			// absent row still fails, because row itself is null.
			if (cell != null) {
				switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC:
						String format = "######.##";
						if (toInt) {
							// Rounds half-even to a whole number with no digit limit, so 12.5
							// gives "12".
							format = "#######";
						}
						DecimalFormat formatter = new DecimalFormat(format);
						result = formatter.format(cell.getNumericCellValue());
						break;
					case HSSFCell.CELL_TYPE_STRING:
						result = cell.getRichStringCellValue().getString();
						break;
				}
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
