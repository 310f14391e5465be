/*
 * Turns raw report values into display text: amounts become comma-grouped decimals or Chinese
 * uppercase currency, compact digit timestamps become formatted dates, and codes become messages
 * looked up in parameters.xml under LifeStandard's root path. The methods are independent apart
 * from getDifferentDate, which delegates to getDifferentTime, and nothing is kept between calls.
 * Each call builds its own SimpleDateFormat or DecimalFormat, so no formatter instance is shared
 * between threads. When parsing fails, most methods return the input unchanged, or an empty string
 * for null, instead of throwing.
 */
package com.aldarex.life.format;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DownloadLifeFormat {
	/**
	 * SimpleDateFormat patterns for callers; the methods below repeat these patterns as literals
	 * instead of reading the constants, so editing a constant does not change them.
	 */
	public static final String DEFAULT_TIME_FORMAT_DB = "yyyyMMddHHmmss";
	public static final String DEFAULT_TIME_FORMAT_EN = "yyyy-MM-dd HH:mm:ss";
	public static final String DEFAULT_TIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss";
	public static final String DEFAULT_DATE_FORMAT_EN = "yyyy-MM-dd";
	public static final String DEFAULT_DATE_FORMAT_CN = "yyyy年MM月dd日";

	protected static final char CHINESE_MONEY_CONVERT_GROUP_IN[] = { '拾', '佰', '仟' };
	/**
	 * Group markers for the second, third and fourth four-digit groups, indexed by group number
	 * minus one; an integer part reaching a fifth group has no entry and ends in "input error".
	 */
	protected static final char CHINESE_MONEY_CONVERT_GROUP_OUT[] = { '万', '亿', '兆' };
	protected static final char CHINESE_MONEY_CONVERT_DIGIT[] = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	protected static final String CHINESE_MONEY_UNIT[] = { "整", "分", "角", "圆" };

	/**
	 * Blocks instantiation; every member is static.
	 */
	private DownloadLifeFormat() {
	}

	/**
	 * 将正经的金额格式转为中文大写的金额.
	 *
	 * @param amount
	 *            String
	 * @return String
	 */
	public static String formatChineseCurrency(String amount) {
		// Traces: "1005" gives 壹仟零伍圆整 because the zero run collapses into one 零 before the 5;
		// "100000000" gives 壹亿圆整 because an all-zero group drops its 万; "0.05" gives 伍分 with no 圆.
		// Null, "5.", a minus sign, a comma or a fraction of 100 or more throws and ends as "input
		// error".
		try {
			int floatMoney = 0;
			int dotPostion = amount.indexOf('.');
			String intMoneyStr = null;
			if (dotPostion >= 0) {
				if ((Integer.parseInt(amount.substring(dotPostion + 1)) > 0) && dotPostion >= 0) { // 小数位超过零
					floatMoney = Integer.parseInt(amount.substring(dotPostion + 1));
					intMoneyStr = amount.substring(0, dotPostion);
				} else {
					intMoneyStr = amount.substring(0, dotPostion);
				}
			} else {
				intMoneyStr = amount;
			}
			StringBuffer strBufInt = new StringBuffer();
			StringBuffer strBufFloat = new StringBuffer();
			if (floatMoney == 0) {
				strBufFloat.append(CHINESE_MONEY_UNIT[0]);
			} else if (floatMoney < 10) {
				strBufFloat.append(CHINESE_MONEY_CONVERT_DIGIT[floatMoney]);
				strBufFloat.append(CHINESE_MONEY_UNIT[1]);
			} else if (floatMoney % 10 == 0) {
				strBufFloat.append(CHINESE_MONEY_CONVERT_DIGIT[floatMoney / 10]);
				strBufFloat.append(CHINESE_MONEY_UNIT[2]);
			} else {
				strBufFloat.append(CHINESE_MONEY_CONVERT_DIGIT[floatMoney / 10]);
				strBufFloat.append(CHINESE_MONEY_UNIT[2]);
				strBufFloat.append(CHINESE_MONEY_CONVERT_DIGIT[floatMoney % 10]);
				strBufFloat.append(CHINESE_MONEY_UNIT[1]);
			}
			char[] chDig = intMoneyStr.toCharArray();
			boolean isZeroMoney = false;
			int zeroMoneyNum = 0;
			for (int i = 0; i < chDig.length; i++) {
				// idx is the place inside the current four-digit group counted from its right end,
				// and vidx is the group counted from the right; in "123456" the 1 (idx 1, vidx 1)
				// becomes 壹拾 and the 2 (idx 0, vidx 1) becomes 贰万.
				int idx = (chDig.length - i - 1) % 4; // 取段内位置
				int vidx = (chDig.length - i - 1) / 4; // 取段位置
				if (chDig[i] == '0') { // 如果当前字符是0
					zeroMoneyNum++;
					if (isZeroMoney) { // 如果上位也是0，跳过
						// A zero run that reaches a group's units place still writes the marker,
						// unless four zeros in a row emptied the whole group; clearing the flag
						// stops a 零 from being written after that marker.
						if ((idx == 0) && (vidx > 0) && (zeroMoneyNum < 4)) {
							strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_OUT[vidx - 1]);
							isZeroMoney = false;
						}
					} else {
						isZeroMoney = true;
						if ((idx == 0) && (vidx > 0)) {
							strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_OUT[vidx - 1]);
						}
					}
				} else { // 如果当前字符不是0
					zeroMoneyNum = 0;
					if (isZeroMoney) { // 如果上位是0，添零
						strBufInt.append(CHINESE_MONEY_CONVERT_DIGIT[0]);
						isZeroMoney = false;
					}
					strBufInt.append(CHINESE_MONEY_CONVERT_DIGIT[chDig[i] - '0']);
					if (idx > 0)
						strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_IN[idx - 1]);
					if ((idx == 0) && (vidx > 0)) {
						strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_OUT[vidx - 1]);
					}
				}
			}
			// An integer part that produced no text (all zeros, or empty before the dot) gets no
			// 圆, so only the fraction text remains.
			if (strBufInt.length() > 0)
				strBufInt.append(CHINESE_MONEY_UNIT[3]); // 金额圆角分
			strBufInt.append(strBufFloat);
			return strBufInt.toString();
		} catch (Exception e) {
			return "input error";
		}
	}

	/**
	 * 将格式化之后的金额转为正常数字
	 * 
	 * @param currency
	 * @return
	 */
	public static String unFormatCurrency(String currency) {
		// Strips every comma, e.g. "1,234.50" gives "1234.50"; a null argument throws
		// NullPointerException.
		return currency.replaceAll("\\,", "");
	}

	/**
	 * 用于接收报表数据时的格式化
	 * 
	 * @param currency
	 * @return
	 */
	public static String downLoadFormatCurrency(String currency) {
		if (currency == null) {
			return "";
		} else {
			try {
				// The whole string must parse as a double; it is regrouped with two decimals using
				// DecimalFormat's default half-even rounding, so "1234.5" gives "1,234.50", and
				// non-numeric text comes back unchanged.
				double dCurr = Double.parseDouble(currency);
				DecimalFormat format = new DecimalFormat("#,##0.00");
				return format.format(dCurr);
			} catch (Exception e) {
				return currency;
			}
		}
	}

	/**
	 * 读入字符串，把含有金额的数字以(#,##0.00)的形式格式化为完整的金额字符串，以便于前端界面显示.
	 * 
	 * @param currency
	 *            String
	 * @return String
	 */
	public static String formatCurrency(String currency) {
		if (currency == null) {
			return "";
		} else {
			try {
				// Only digit runs with a dot and two fraction digits are rewritten:
				// "合计1234567.89元" becomes "合计1,234,567.89元" while "1234" stays. The replacement
				// holds only digits, commas and a dot, so appendReplacement sees no group
				// references.
				String regex = "\\d+\\.\\d{2}";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(currency);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String cData = m.group(0);
					double dCurr = Double.parseDouble(cData);
					DecimalFormat format = new DecimalFormat("#,##0.00");
					String formatCurr = format.format(dCurr);
					m.appendReplacement(sb, formatCurr);
				}
				m.appendTail(sb);
				return sb.toString();
			} catch (Exception e) {
				return currency;
			}
		}
	}

	/**
	 * 
	 * @param currency
	 * @param outputDot
	 *            为true且金额不是以带小数点形式保存时，金额除以100后输出
	 * @return
	 */
	public static String formatCurrency(String currency, boolean outputDot) {
		if (currency == null) {
			return "";
		} else {
			try {
				double dCurr = Double.parseDouble(currency);
				DecimalFormat dFmt = new DecimalFormat("#,##0.00");
				String selfDefine;
				// Boolean.valueOf yields true only for "true" in any case, so a missing setting
				// counts as false. Then, with outputDot true, the value is taken as cents:
				// "123456" gives "1,234.56".
				if (Boolean.valueOf(selfDefine = LifeStandard.getSelfDefineSettingsValue("amountSavedWithDot")) || !outputDot) {
					return dFmt.format(dCurr);
				} else {
					return dFmt.format(dCurr / (100));
				}
			} catch (Exception e) {
				return currency;
			}
		}
	}

	/**
	 * 读入字符串，把含有金额的数字以(#0.00)的形式格式化为完整的金额字符串，以便于前端界面显示. 当整数的时候最后添加两位0
	 * 
	 * @param currency
	 *            String
	 * @return String
	 */
	public static String appendZero(String currency) {
		if (currency == null) {
			return "";
		} else {
			try {
				// Every digit run, with an optional dot and up to two fraction digits, is
				// rewritten, amounts or not: "共5件" becomes "共5.00件" and "3.1" becomes "3.10".
				String regex = "\\d+\\.?\\d{0,2}";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(currency);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String cData = m.group(0);
					double dCurr = Double.parseDouble(cData);
					DecimalFormat format = new DecimalFormat("#0.00");
					String formatCurr = format.format(dCurr);
					m.appendReplacement(sb, formatCurr);
				}
				m.appendTail(sb);
				return sb.toString();
			} catch (Exception e) {
				return currency;
			}
		}
	}

	/**
	 * 转换输入的时间字符串，传入非简单的时间格式，输出指定格式，默认为中文格式
	 * 
	 * @param date
	 *            String
	 * @param outputFormat
	 *            String
	 * @return String
	 */
	public static String formatDate(String date, String outputFormat) {
		ParsePosition pos = new ParsePosition(0);
		if ((date == null) || (date.trim().equals(""))) {
			return "";
		}
		try {
			// The value must parse as a long: "0" gives "", and text with spaces, separators or
			// letters is returned as given.
			if (Long.parseLong(date) == 0) {
				return "";
			}
		} catch (Exception e) {
			return date;
		}

		try {
			SimpleDateFormat inFmt = null;
			switch (date.trim().length()) {
			case 6:
				inFmt = new SimpleDateFormat("yyyyMM");
				break;
			case 8:
				inFmt = new SimpleDateFormat("yyyyMMdd");
				break;
			case 10:
				inFmt = new SimpleDateFormat("yyyyMMddHH");
				break;
			case 12:
				inFmt = new SimpleDateFormat("yyyyMMddHHmm");
				break;
			case 14:
				inFmt = new SimpleDateFormat("yyyyMMddHHmmss");
				break;
			default:
				return date;
			}

			Date dt = null;
			// parse with a ParsePosition returns null instead of throwing. Default lenient parsing
			// rolls out-of-range fields over, so "20161301" reads as January 2017.
			if ((dt = inFmt.parse(date, pos)) != null) {
				SimpleDateFormat outFmt = null;
				if ((outputFormat == null) || (outputFormat.trim().equals(""))) {
					outFmt = new SimpleDateFormat("yyyy年MM月dd日");
				} else {
					outFmt = new SimpleDateFormat(outputFormat);
				}

				return outFmt.format(dt);
			} else {
				return date;
			}
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * 
	 * @param datetime
	 *            示例：2016-05-30 13:14:15
	 * @param oldFormat
	 *            示例：yyyy-MM-dd HH:mm:ss
	 * @param newFormat
	 *            示例：MM小时dd分钟yyyy年/MM/dd HH:mm:ss 结果：05小时30分钟2016年/05/30
	 *            13:14:15
	 * @return
	 */
	public static String convertTimeFormat(String datetime, String oldFormat, String newFormat) {
		SimpleDateFormat oldFmt = new SimpleDateFormat(oldFormat);
		SimpleDateFormat newFmt = new SimpleDateFormat(newFormat);
		Date date;
		try {
			// Only ParseException is caught; a malformed pattern makes the constructors above
			// throw IllegalArgumentException to the caller.
			date = oldFmt.parse(datetime);
			return newFmt.format(date);
		} catch (ParseException e) {
			Trace.logError("LifeCore", e.getMessage(), e);
			return datetime;
		}
	}

	/**
	 * 得到与输入时间相差的时间
	 *
	 * @param hour
	 *            int
	 * @param minute
	 *            int
	 * @param second
	 *            int
	 * @param timeFormat
	 *            String
	 * @return String
	 */
	public static String getDifferentTime(int hour, int minute, int second, String timeFormat) {
		String format = timeFormat;
		if (timeFormat == null) {
			format = "yyyyMMddHHmmss";
		}

		// Offsets are added to the current time in turn, with overflow carrying into higher
		// fields; hour -1 and minute 30 gives thirty minutes before now.
		GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
		calendar.add(GregorianCalendar.HOUR, hour);
		calendar.add(GregorianCalendar.MINUTE, minute);
		calendar.add(GregorianCalendar.SECOND, second);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 得到与当前日期相差n天的那天的日期
	 * 
	 * @param days
	 *            int
	 * @param timeFormat
	 *            String
	 * @return String
	 */
	public static String getDifferentDate(int days, String timeFormat) {
		return getDifferentTime(24 * days, 0, 0, timeFormat);
	}

	/**
	 * date1与date2比较，如果date1的时间点在date2之前，则返回负数,如果晚则是正数,相同则是0
	 * 
	 * @param date1Str
	 *            String
	 * @param date2Str
	 *            String
	 * @param format
	 *            String
	 * @return int
	 */
	public static int dateCompare(String date1Str, String date2Str, String format) {
		SimpleDateFormat fmt = null;
		ParsePosition pos = new ParsePosition(0);
		if (format == null) {
			fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		} else {
			fmt = new SimpleDateFormat(format);
		}
		Date dt1 = fmt.parse(date1Str, pos);
		// A fresh ParsePosition is needed because a successful parse moves its index past the
		// parsed text. If either string fails to parse, the null Date makes compareTo throw
		// NullPointerException.
		pos = new ParsePosition(0);
		Date dt2 = fmt.parse(date2Str, pos);

		return dt1.compareTo(dt2);
	}

	/**
	 * 获取摘要
	 * 
	 * @param content
	 * @param summaryLength
	 * @return
	 */
	public static String getSummary(String content, int summaryLength) {
		if ((content == null) || (summaryLength <= 0)) {
			return "";
		}

		if (content.length() > summaryLength) {
			return content.substring(0, summaryLength);
		} else {
			return content;
		}
	}

	/**
	 * 模拟oracle的nvl函数 如果数据没有，则返回默认值，有则返回数据
	 * 
	 * @param dataValue
	 * @param returnValue
	 * @return
	 */
	public static String nvl(Object dataValue, String returnValue) {
		// Only null or an empty toString counts as missing: nvl(0, "x") gives "0", nvl("", "x")
		// gives "x", and " " is returned as is.
		if ((dataValue == null) || (dataValue.toString().length() == 0)) {
			return returnValue;
		} else {
			return dataValue.toString();
		}
	}

	/**
	 * convert appcode to message
	 * 
	 * @param appCode
	 * @param fieldValue
	 * @return
	 */
	public static String getMessageByAppcode(String appCode, String fieldValue) {
		List<Map<String, Object>> s = new ArrayList<Map<String, Object>>();
		SAXReader reader = new SAXReader();
		String pFileUrl = LifeStandard.getRootPath() + "WEB-INF/properties/parameters.xml";
		System.out.println("配置文件路径：" + pFileUrl);
		Document document = null;
		try {
			document = reader.read(new File(pFileUrl));
		} catch (DocumentException e) {
			e.printStackTrace();
			return fieldValue;
		}

		// 获取根节点
		Element rootElm = document.getRootElement();
		rootElm.element("List");
		Iterator<Element> blockIt = rootElm.elements("List").iterator();

		while (blockIt.hasNext()) {
			Element element = blockIt.next();
			String nAppCode = element.attributeValue("id");
			// Every List whose id ends with appCode adds its pairs, so several lists can
			// contribute and an empty appCode matches all. A List without an id throws
			// NullPointerException here.
			if (nAppCode.endsWith(appCode)) {
				Iterator<Element> mapIt = element.elements("map").iterator();
				while (mapIt.hasNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					Element mapElement = mapIt.next();
					System.out.println("key:" + mapElement.attributeValue("key") + " value:" + mapElement.attributeValue("value"));
					map.put("key", mapElement.attributeValue("key"));
					map.put("value", mapElement.attributeValue("value"));
					s.add(map);
				}
			}
		}

		Trace.logInfo("查询返回的集合列表：", s.toString());

		// The first collected pair, in document order, whose key equals fieldValue gives the
		// result; a map key="1" value="有效" turns "1" into "有效". With no match, fieldValue is
		// returned.
		for (int i = 0; i < s.size(); i++) {
			Map smap = (Map) s.get(i);
			Object key = smap.get("key");
			if (key.equals(fieldValue)) {
				return smap.get("value").toString();
			}
		}

		return fieldValue;

	}
}
