package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.FileConstants;

import java.util.Map;

/**
 * 批量转账文件解析类工厂: picks the parser by file type (csv, xml, xls).
 */
public class BatchPayParserFactory {

	/**
	 * Column layout of the xls file, as MultiTransExcelFileParser's fixed-layout reader lists it.
	 */
	private static final String XLS_FORMATTER = "payAccount||payAccountName||recAccount||recAccountName"
			+ "||recAccountOpenBank||unionBankNo||recBankType||currencyType||payAmount||rmtType"
			+ "||transferTowardType||tranChannel||payUse||payRem";

	/** The pay file's columns, in the order of the csv and xls files. */
	static final String[] COLUMNS = XLS_FORMATTER.split("\\|\\|");

	/**
	 * The value of a column in a pay record's fields (RecordInterface.toKeyedCollection), "" when
	 * absent: the record keeps the payer as accountNo and customerAccountName.
	 */
	static String value(Map row, String column) {
		Object value = row.get("payAccount".equals(column) ? "accountNo" : "payAccountName".equals(column) ? "customerAccountName" : column);
		return value == null ? "" : value.toString();
	}

	private BatchPayParserFactory() {
	}

	/**
	 * The three parsers need nothing from the context.
	 */
	public static BatchFileParserInterface createParser(String fileType, Context context)
			throws TranFailException {
		return createParser(fileType);
	}

	/**
	 * fileType is compared regardless of case; any other value throws EXCEPTION_WRONG_TYPE.
	 */
	public static BatchFileParserInterface createParser(String fileType) throws TranFailException {
		if (FileConstants.FILE_TYPE_CSV.equalsIgnoreCase(fileType)) {
			return new BatchPayCSVFileParser();
		} else if (FileConstants.FILE_TYPE_XML.equalsIgnoreCase(fileType)) {
			return new BatchPayXMLFileParser();
		} else if (FileConstants.FILE_TYPE_XLS.equalsIgnoreCase(fileType)) {
			return new MultiTransExcelFileParser(XLS_FORMATTER);
		} else {
			throw FileConstants.EXCEPTION_WRONG_TYPE;
		}
	}
}
