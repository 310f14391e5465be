/*
 * Formats single field values for download files, either from a compact "type,param" format string
 * or from a type and option taken from the data-format configuration. The formatting work itself
 * is passed to DownloadLifeFormat, LifeFormat and LifeStandard.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.format.DownloadLifeFormat;
import com.aldarex.life.format.LifeFormat;

import java.text.SimpleDateFormat;

/**
 * 下载文件字段格式化工具
 */
public class DownloadFileParserUtil {
	public static String FORMAT_SEPARATOR = ",";

	public static final int FORMAT_TEXT = 0;

	public static final int FORMAT_APPPAR = 1;

	public static final int FORMAT_CURRENCY = 2;

	public static final int FORMAT_DATETIME = 3;

	private DownloadFileParserUtil() {
	}

	public static String transformFormat(String fieldValue, String format) {
		if (format == null)
			return fieldValue;

		String retValue = "";

		// Example: "3,yyyyMMdd" gives type 3 and parameter yyyyMMdd, while "2" leaves formatParam
		// empty. A non-numeric type throws NumberFormatException, and a type outside 0 to 3
		// returns an empty string.
		String[] formatPart = format.split(FORMAT_SEPARATOR);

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
			retValue = DownloadLifeFormat.getMessageByAppcode(formatParam, fieldValue);
			break;
		case FORMAT_CURRENCY:
			retValue = DownloadLifeFormat.downLoadFormatCurrency(fieldValue);
			break;
		case FORMAT_DATETIME:
			retValue = DownloadLifeFormat.formatDate(fieldValue, formatParam);
			break;
		}
		return retValue;
	}

	/**
	 * data format后直接输出
	 * @param opt 
	 * 		type=account,mask值为true/false
	 * 		type=date,format为时间格式
	 * 		type=amount,isCommon为true/false
	 * 		type=param,paramCode页内码 
	 */
	public static String transformFormat(String fieldValue, String type,String opt) {
		// With no type and no option the value passes through unchanged, except the literal text
		// "null", which becomes empty.
		if(type ==null && opt==null && !"account".equalsIgnoreCase(type)){
			if("null".equals(fieldValue)){
				fieldValue = "";
			}
			return fieldValue;
		}
		String retValue = fieldValue;
		if("account".equalsIgnoreCase(type)){//打码
			if("true".equalsIgnoreCase(opt)){
				// Keeps all but the last four characters and appends four asterisks: "6222001234"
				// becomes "622200****", and a value of four characters or fewer becomes just
				// "****".
				retValue = fieldValue.substring(0,Math.max(0,fieldValue.length()-4))+"****";
			}
		}else if("date".equalsIgnoreCase(type)){
			// 格式非法时抛出异常
			new SimpleDateFormat(opt);
			retValue = LifeFormat.formatDate(fieldValue, opt);
		}else if("amount".equalsIgnoreCase(type)){//金额
			// Boolean.valueOf gives true only for "true" in any case; a null or other option gives
			// false.
			retValue = LifeFormat.formatCurrency(fieldValue, Boolean.valueOf(opt).booleanValue());
		}else if("param".equalsIgnoreCase(type)){
			retValue = LifeStandard.getAppDisplay(opt, fieldValue);
		}
		return retValue;
	}
}
