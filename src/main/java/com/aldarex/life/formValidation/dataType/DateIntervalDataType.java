/*
 * Checks that an input date plus a configured number of days is not earlier than a reference end
 * date. Both dates are right-padded with zeros to 14 characters and parsed as yyyyMMddHHmmss. They
 * are shifted by whole days through getDifferentDate and getDifferentTime, then reformatted, so
 * the fixed-width strings can be compared as text. setAttributes must supply endDate and days
 * together before validation.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DateIntervalDataType extends LifeValidationDataType {

    private String endDate = "";// 输入字段的endDate(参照参数）
    private String days = "0";// 日期间隔

    @Override
    public boolean validateStringValue() throws InvalidDataException {

        if (inputValue == null || "".equals(inputValue.trim())) {
            return true;
        }

        try {
            String dateInput = getDateTime(inputValue);
            // The day count becomes hours further down, so "30" adds 720 hours to the input.
            String comDate = getDifferentDate(Integer.parseInt(days), null, dateInput);
            String dateSource = getDateTime(endDate);
            // A zero shift still sends endDate through the parser and formatter, which gives it
            // the same normalized 14-digit form as comDate.
            String endDateTime = getDifferentDate(0, null, dateSource);

            // Equal strings pass; an end that is even one second past the shifted input fails.
            if (endDateTime.compareTo(comDate) > 0) {
                String error = inputDesc + "日期间隔超过" + days + "天";
                Trace.logError("LifeAction", error);
                InvalidDataException ide = new InvalidDataException(error);
                ide.setErrorCode(errorCode);
                throw ide;
            }

        } catch (ParseException e) {
            String error = "日期格式有误";
            Trace.logError("LifeAction", error);
            InvalidDataException ide = new InvalidDataException(error);
            ide.setErrorCode(errorCode);
            throw ide;
        }

        return true;
    }

    /**
     * 取得某一时间的前或后几个小时或分钟或秒等的具体时间
     */
    public static String getDifferentTime(int hour, int minute, int second, String pattern, String strDateTime)
            throws ParseException {
        if (pattern == null) {
            pattern = "yyyyMMddHHmmss";
        }
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        GregorianCalendar calendar = new GregorianCalendar();
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing, and any text after the parsed pattern is ignored.
        calendar.setTime(df.parse(strDateTime));
        calendar.add(Calendar.HOUR, hour);
        calendar.add(Calendar.MINUTE, minute);
        calendar.add(Calendar.SECOND, second);
        return df.format(calendar.getTime());
    }

    /**
     * 取得某一时间的前或后几天的具体时间
     */
    public static String getDifferentDate(int day, String pattern, String strDateTime) throws ParseException {
        // A day is treated as 24 hours, so -2 becomes -48 hours.
        return getDifferentTime(day * 24, 0, 0, pattern, strDateTime);
    }

    /**
     * 输入字段日期补零
     */
    public static String getDateTime(String strDateTime) {
        String sDateTime = strDateTime;
        // The bound reads the unchanged argument's length while sDateTime grows, so an 8-character
        // yyyyMMdd value gains six zeros (midnight); a value of 14 or more characters comes back
        // unchanged.
        for (int i = 0; i < 14 - strDateTime.length(); i++) {
            sDateTime = sDateTime + "0";
        }

        return sDateTime;
    }

    @Override
    public void setAttributes(List attrsList) {
        // A list with fewer than two entries leaves both defaults in place.
        if (attrsList != null && attrsList.size() > 1) {
            endDate = (String) attrsList.get(0);
            days = (String) attrsList.get(1);
        }
    }

}
