/*
 * Formats field values for the file parsers and adds the optional row-number column.
 * transformFormat has the same two forms as in DownloadFileParserUtil, but the coded form goes to
 * LifeStandard and LifeFormat. writeNumbered rewrites titles, fields, formats and records, then
 * passes them to a parser's six-argument writeToFile.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileParserUtil {
	public static String FORMAT_SEPARATOR = ",";

	public static final int FORMAT_TEXT = 0;

	public static final int FORMAT_APPPAR = 1;

	public static final int FORMAT_CURRENCY = 2;

	public static final int FORMAT_DATETIME = 3;

	private FileParserUtil() {
	}

	public static String transformFormat(String fieldValue, String format) {
		if (format == null)
			return fieldValue;

		String retValue = "";

		String[] formatPart = format.split(FORMAT_SEPARATOR);

		// Example: "3,yyyy-MM-dd" goes to LifeFormat.formatDate with yyyy-MM-dd; a non-numeric
		// type throws NumberFormatException, and a type outside 0 to 3 yields an empty string.
		int formatType = Integer.parseInt(formatPart[0]);

		String formatParam = "";
		if (formatPart.length > 1) {
			formatParam = formatPart[1];
		}

		switch (formatType) {
		case FORMAT_TEXT:
			retValue = fieldValue;
			break;
		case FORMAT_APPPAR:
			retValue = LifeStandard.getAppDisplay(formatParam, fieldValue);
			break;
		case FORMAT_CURRENCY:
			retValue = LifeFormat.formatCurrency(fieldValue);
			break;
		case FORMAT_DATETIME:
			retValue = LifeFormat.formatDate(fieldValue, formatParam);
			break;
		}
		return retValue;
	}

	/**
	 * data format格式解析
	 * @param opt 
	 * 		type=account,mask值为true/false
	 * 		type=date,format为时间格式
	 * 		type=amount,isCommon为true/false
	 * 		type=param,paramCode页内码 
	 */
	public static String transformFormat(String fieldValue, String type,String opt) {
		if(type ==null && opt==null && !"account".equalsIgnoreCase(type)){
			if("null".equals(fieldValue)){
				fieldValue = "";
			}
			return fieldValue;
		}
		String retValue = fieldValue;
		if("account".equalsIgnoreCase(type)){//打码
			if("true".equalsIgnoreCase(opt)){
				// All but the last four characters are kept and four asterisks appended, so a
				// value of four characters or fewer becomes "****".
				retValue = fieldValue.substring(0,Math.max(0,fieldValue.length()-4))+"****";
			}
		}else if("date".equalsIgnoreCase(type)){
			// 格式非法时抛出异常
			new SimpleDateFormat(opt);
			retValue = LifeFormat.formatDate(fieldValue, opt);
		}else if("amount".equalsIgnoreCase(type)){//金额
			retValue = LifeFormat.formatCurrency(fieldValue, Boolean.valueOf(opt).booleanValue());
		}else if("param".equalsIgnoreCase(type)){
			retValue = LifeStandard.getAppDisplay(opt, fieldValue);
		}
		return retValue;
	}

	/**
	 * Writes as the parser's six-argument writer does; with seqFlag, a first column 序号 (so titled
	 * when titles are given) holds each record's row number from 1.
	 */
	static void writeNumbered(CommonFileParserInterface parser, List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding, boolean seqFlag) throws TranFailException {
		// Without seqFlag all arguments pass through unchanged.
		if (seqFlag) {
			// Titles, fields and formats each gain a leading entry, and a null list stays null.
			// Format "0" is FORMAT_TEXT, so the row number is written as is.
			titles = withFirst("序号", titles);
			outputFields = withFirst("序号", outputFields);
			outputFormats = withFirst("0", outputFormats);
			List numbered = new ArrayList();
			for (int i = 0; recordList != null && i < recordList.size(); i++) {
				Map source = (Map) recordList.get(i);
				// Each record is copied into a new HashMap, so the caller's maps never gain the 序号
				// key. Example: three records get 序号 values "1", "2" and "3".
				Map record = new HashMap();
				for (Iterator keys = source.keySet().iterator(); keys.hasNext();) {
					Object key = keys.next();
					record.put(key, source.get(key));
				}
				record.put("序号", String.valueOf(i + 1));
				numbered.add(record);
			}
			// A null recordList stays null rather than becoming an empty list.
			recordList = recordList == null ? null : numbered;
		}
		parser.writeToFile(titles, recordList, outputFields, outputFormats, filePathName, encoding);
	}

	/**
	 * Builds a new list, leaving the argument untouched.
	 */
	private static List withFirst(Object first, List list) {
		if (list == null) {
			return null;
		}
		List result = new ArrayList();
		result.add(first);
		result.addAll(list);
		return result;
	}
}
