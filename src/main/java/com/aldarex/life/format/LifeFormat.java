/*
 * Static helpers that format amounts and dates for display: Chinese uppercase currency,
 * comma-grouped or zero-padded decimals, compact digit timestamps rendered in a chosen pattern,
 * times offset from now, date comparison, truncation and null defaults. The only call between
 * methods is getDifferentDate, which delegates to getDifferentTime; formatCurrency(String,
 * boolean) also reads one LifeStandard setting. No field changes after loading, and each call
 * creates its own formatters, so calls share no mutable state. Parsing failures mostly return the
 * input unchanged rather than throw.
 */
package com.aldarex.life.format;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LifeFormat {
    /**
     * Patterns for callers only; the methods below hard-code the same literals, so these constants
     * do not steer them.
     */
    public static final String DEFAULT_TIME_FORMAT_DB = "yyyyMMddHHmmss";
    public static final String DEFAULT_TIME_FORMAT_EN = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_TIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss";
    // 全时间格式输出，相比"yyyy年MM月dd日 HH:mm:ss"，增加毫秒数
    public static final String DEFAULT_TIMESTAMP_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss SSS";
    
    public static final String DEFAULT_DATE_FORMAT_EN = "yyyy-MM-dd";
    public static final String DEFAULT_DATE_FORMAT_CN = "yyyy年MM月dd日";

    /**
     * GROUP_IN is indexed by the place inside a four-digit group minus one, GROUP_OUT by the group
     * number minus one, DIGIT by the digit value and UNIT by the role the formatting code gives
     * it.
     */
    protected static final char CHINESE_MONEY_CONVERT_GROUP_IN[] = { '拾', '佰', '仟' };// 中文大写段内级别
    protected static final char CHINESE_MONEY_CONVERT_GROUP_OUT[] = { '万', '亿', '兆' };// 中文大写级别
    protected static final char CHINESE_MONEY_CONVERT_DIGIT[] = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };// 中文大写
    protected static final String CHINESE_MONEY_UNIT[] = { "整", "分", "角", "圆" };// 中文大写金额单位

    /**
     * Blocks instantiation; every member is static.
     */
    private LifeFormat() {
    }

    /**
     * 将正经的金额格式转为中文大写的金额.
     *
     * @param amount
     *            String
     * @return String
     */
    public static String formatChineseCurrency(String amount) {
        // The input must be digits with an optional dot and one or two fraction digits, the
        // fraction taken as a count of fen ("12.5" as 50). Null, commas, a minus sign, "5." or a
        // fraction of 100 or more throw and give "input error". Example: "1000000.05" gives 壹佰万圆伍分.
        try {
            int floatMoney = 0;
            int dotPostion = amount.indexOf('.');
            String intMoneyStr = null;
            if (dotPostion >= 0) {
                if ((Integer.parseInt(amount.substring(dotPostion + 1)) > 0)
                        && dotPostion >= 0) { // 小数位超过零
                    // When exactly one digit follows the dot, amount.length() - dotPostion is 2
                    // and the digit is scaled by ten, so "12.5" gives 50 fen, printed 伍角.
                    floatMoney = Integer.parseInt(amount.substring(dotPostion + 1)) * (amount.length() - dotPostion == 2 ? 10 : 1);
                    intMoneyStr = amount.substring(0, dotPostion);
                } else {
                    intMoneyStr = amount.substring(0, dotPostion);
                }
            } else {
                intMoneyStr = amount;
            }
            StringBuffer strBufInt = new StringBuffer();
            StringBuffer strBufFloat = new StringBuffer();
            // Fraction text: 0 gives 整, 7 gives 柒分, 30 gives 叁角 and 34 gives 叁角肆分.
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
                // For "1005", the 1 has place 3 in group 0 and becomes 壹仟. Places 2 and 1 are
                // zeros, and the 5 at place 0 gets a single 零 first: 壹仟零伍圆整.
                int idx = (chDig.length - i - 1) % 4; // 取段内位置
                int vidx = (chDig.length - i - 1) / 4; // 取段位置
                if (chDig[i] == '0') { // 如果当前字符是0
                    zeroMoneyNum++;
                    // A zero run crossing a group's units place writes the group marker unless the
                    // group is four zeros; "100000000" gives 壹亿 without 万.
                    if (isZeroMoney) { // 如果上位也是0，跳过
                        if ((idx == 0) && (vidx > 0) && (zeroMoneyNum < 4)) {
                            strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_OUT[vidx - 1]);
                            isZeroMoney = false;
                        }
                    } else {
                        // The first zero of a run only marks a pending 零, written when a nonzero
                        // digit follows, so trailing zeros add nothing.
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
                    strBufInt.append(CHINESE_MONEY_CONVERT_DIGIT[ chDig[i] - '0']);
                    if (idx > 0)
                        strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_IN[idx - 1]);
                    if ((idx == 0) && (vidx > 0)) {
                        strBufInt.append(CHINESE_MONEY_CONVERT_GROUP_OUT[vidx - 1]);
                    }
                }
            }
            // No 圆 when the integer text is empty, so "0.05" gives just 伍分.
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
     * @param currency
     * @return
     */
    public static String unFormatCurrency(String currency) {
        // "1,234.50" becomes "1234.50"; null throws NullPointerException.
        return currency.replaceAll("\\,", "");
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
                
                    // Matches a dot followed by two digits anywhere in the text and regroups each
                    // match; "12345.67元" becomes "12,345.67元", while "12345" and "1.5" are left
                    // alone.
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
     * @param outputDot 为true且金额不是以带小数点形式保存时，金额除以100后输出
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
    		// A setting other than "true" (case ignored), together with outputDot, means the
    		// stored value is in cents and is divided by 100: "5000" gives "50.00". Otherwise it
    		// is formatted as is.
    		if ( Boolean.valueOf((selfDefine = LifeStandard.getSelfDefineSettingsValue("amountSavedWithDot"))) || !outputDot) {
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
     * 读入字符串，把含有金额的数字以(#0.00)的形式格式化为完整的金额字符串，以便于前端界面显示.
     * 当整数的时候最后添加两位0
     * @param currency
     *            String
     * @return String
     */
    
    public static String appendZero(String currency) {
        if (currency == null) {
            return "";
        } else {
            try {
                
                    // Every number in the text, amount or not, gets exactly two decimals without
                    // grouping: "8" gives "8.00" and "2.5元" gives "2.50元".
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
            // Zero means no date and gives ""; any value that is not a plain long, including one
            // with separators or spaces, is returned untouched.
            if (Long.parseLong(date) == 0) {
                return "";
            }
        } catch (Exception e) {
            return date;
        }

        try {
            SimpleDateFormat inFmt = null;
            // The digit count chooses the input pattern; other lengths come back unchanged.
            // "201605301314" reads as yyyyMMddHHmm, and a blank outputFormat prints it as
            // 2016年05月30日.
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
            // A failed parse gives null rather than an exception; lenient parsing still accepts
            // out-of-range fields by rolling them over.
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
            // Reached when outputFormat is not a valid pattern.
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
     *            示例：MM小时dd分钟yyyy年/MM/dd HH:mm:ss
     * 结果：05小时30分钟2016年/05/30 13:14:15
     * @return
     */
    public static String convertTimeFormat(String datetime, String oldFormat, String newFormat) {
        SimpleDateFormat oldFmt = new SimpleDateFormat(oldFormat);
        SimpleDateFormat newFmt = new SimpleDateFormat(newFormat);
        Date date;
        try {
            // A ParseException is logged and the input returned; bad patterns throw
            // IllegalArgumentException uncaught.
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
    public static String getDifferentTime(int hour, int minute, int second,
            String timeFormat) {
        String format = timeFormat;
        if (timeFormat == null) {
            format = "yyyyMMddHHmmss";
        }

        // Hour, minute and second offsets are applied in that order to the current time, each
        // carrying into larger fields; (0, 90, 0, null) gives now plus 1.5 hours as
        // yyyyMMddHHmmss.
        GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
        calendar.add(GregorianCalendar.HOUR, hour);
        calendar.add(GregorianCalendar.MINUTE, minute);
        calendar.add(GregorianCalendar.SECOND, second);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        return dateFormat.format(calendar.getTime());
    }
    
    /**
     * 得到与当前日期相差n天的那天的日期
     * @param days int
     * @param timeFormat String
     * @return String
     */
    public static String getDifferentDate(int days,String timeFormat) {
    	// days = 2 adds 48 hours, giving the same clock time two days ahead.
    	return LifeFormat.getDifferentTime(24*days,0,0,timeFormat);	
    }

    /**
     * date1与date2比较，如果date1的时间点在date2之前，则返回负数,如果晚则是正数,相同则是0
     * @param date1Str String
     * @param date2Str String
     * @param format String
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
        // The second parse needs its own ParsePosition because the first one advanced it. A null
        // Date from a failed parse makes compareTo throw NullPointerException.
        pos = new ParsePosition(0);
        Date dt2 = fmt.parse(date2Str, pos);
        
        return dt1.compareTo(dt2);
    }
    
    /**
     * 获取摘要
     * @param content
     * @param summaryLength
     * @return
     */
    public static String getSummary(String content, int summaryLength) {
        if ((content == null) || (summaryLength <= 0)) {
            return "";
        }
        
        // ("abcdef", 3) gives "abc"; null content or a non-positive length gives "".
        if (content.length() > summaryLength) {
            return content.substring(0, summaryLength);
        } else {
            return content;
        }
    }
    
    /**
	 * 模拟oracle的nvl函数  如果数据没有，则返回默认值，有则返回数据
	 * @param dataValue
	 * @param returnValue
	 * @return
	 */
	public static String nvl(Object dataValue,String returnValue){
		// Only null or an empty string form counts as missing, so " " is returned as is.
		if(dataValue==null||dataValue.toString().length()==0)
			return returnValue;
		else
			return dataValue.toString();
	}
}
