package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Reads the first sheet of an .xls file; row 0 is the title, each later row one record, up to the
 * row whose first cell reads 结束 (or the last row). Column k goes to the record under keys[k].
 */
abstract class XlsRecordParser implements BatchFileParserInterface {

	private final String[] keys;

	XlsRecordParser(String[] keys) {
		this.keys = keys;
	}

	/** The empty summary the records of one file go into. */
	abstract BatchFileSummary newSummary();

	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		HSSFWorkbook workBook;
		InputStream in = null;
		try {
			in = new FileInputStream(filePathName);
			workBook = new HSSFWorkbook(in);
		} catch (IOException ex) {
			Trace.logError("LifeFile", "文件读取失败", ex);
			throw new TranFailException("excelError", "文件读取失败");
		} catch (RuntimeException ex) {
			Trace.logError("LifeFile", "文件读取失败", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		BatchFileSummary result = newSummary();
		try {
			HSSFSheet sheet = workBook.getSheetAt(0);
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				HSSFRow row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				if ("结束".equals(getCellContent(row, 0))) {
					break;
				}
				Map record = new HashMap();
				for (int k = 0; k < keys.length; k++) {
					record.put(keys[k], getCellContent(row, k));
				}
				result.addRecord(record);
			}
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		if (result.getRecordNumber() == 0) {
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		return result;
	}

	/**
	 * Trimmed text; numbers without grouping and at most two decimals; dates as yyyyMMdd; "" for
	 * a missing or other cell.
	 */
	private String getCellContent(HSSFRow row, int index) {
		HSSFCell cell = row.getCell(index);
		if (cell == null) {
			return "";
		}
		switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_STRING:
				return cell.getRichStringCellValue().getString().trim();
			case HSSFCell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					return new SimpleDateFormat("yyyyMMdd").format(cell.getDateCellValue());
				}
				return new DecimalFormat("0.##").format(cell.getNumericCellValue());
			default:
				return "";
		}
	}

	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName, String encoding)
			throws TranFailException {
	}
}
