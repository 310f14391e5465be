/*
 * Builds CSV text in memory from a title list, a list of record maps and a field list, then writes
 * it in one call to LifeFile.writeStringToFile, replacing any existing file. Each record map is
 * read by the names in fieldList. Each value is formatted by FileParserUtil.transformFormat and
 * then written as a double-quoted, trimmed cell. The overloads differ in their extras: a per-field
 * format lookup driven by a business code with an optional expression line, or a leading
 * row-number column. Where types come from typeList, it is read by the same index as fieldList, so
 * it must be at least as long.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用CSV文件写成类
 */
public class CommonCSVFileParser implements CommonFileParserInterface {
    private static final String COMMA = ",";

    /**
     * Writes an optional header line and then one line per record. Each cell is the trimmed,
     * formatted value followed by a tab, all inside double quotes; for example, a value that
     * formats to 12 is written as a quote, 12, a tab and a closing quote.
     */
    public void writeToFile(List titleList, List recordList, List fieldList, List typeList, String fileName, String encoding) throws TranFailException {

        StringBuffer fileValue = new StringBuffer();
        // An empty titleList, as the download actions pass without titles, writes no header line.
        if (null != titleList && titleList.size() > 0) {
            // 添加头部
            for (int col = 0; col < titleList.size(); col++) {
                fileValue.append(titleList.get(col)).append(COMMA);
            }
            // 去除最后一个逗号
            fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
            fileValue.append(LifeFile.LINE_SEPARATOR);
        }
        if (null != recordList) {
            // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    // A null or absent map entry becomes an empty cell, never the text null.
                    Object value = (null == records.get(fieldList.get(col))) ? "" : records.get(fieldList.get(col));
                    String type = (String) typeList.get(col);

                    String fieldValue = null;
                    fieldValue = FileParserUtil.transformFormat(value.toString(), type);

                    fileValue.append("\"").append(fieldValue.trim()).append("\t\"").append(COMMA);
                }
                fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
                fileValue.append(LifeFile.LINE_SEPARATOR);
            }
        }
        // 文件落地
        LifeFile.writeStringToFile(fileName, fileValue.toString(), encoding, false);
    }

    /**
     * Variant in which the last titleList element is a Map holding businessCode rather than a
     * column title. That element is left out of the header. Each field's type and opt are looked
     * up from DataFormatConfigProvider by field name and business code, instead of being read from
     * typeList.
     */
    public void writeToFile(List titleList, List recordList, List fieldList, List typeList, String fileName, String encoding, String expressionContent) throws TranFailException {

        StringBuffer fileValue = new StringBuffer();
        String name = "";
        String type = "";
        String opt = "";
        // 标题列表最后一项存放业务代码
        Map map = (Map) titleList.get(titleList.size() - 1);
        String businessCode = (String) map.get("businessCode");

        // 添加头部
        for (int col = 0; col < titleList.size() - 1; col++) {
            fileValue.append(titleList.get(col)).append(COMMA);
        }
        // 去除最后一个逗号
        fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
        fileValue.append(LifeFile.LINE_SEPARATOR);
        // When expressionContent is given, it becomes its own line after the header; the comma
        // appended here is removed again at once, so the line holds the content unchanged.
        if (null != expressionContent) {
            fileValue.append(expressionContent).append(COMMA);
            // 去除最后一个逗号
            fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
            fileValue.append(LifeFile.LINE_SEPARATOR);
        }

        if (null != recordList) {
            // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    Object value = (null == records.get(fieldList.get(col))) ? "" : records.get(fieldList.get(col));
                    name = fieldList.get(col).toString();

                    // The lookup is done per cell, so every record repeats the same type and opt
                    // lookups for each field.
                    type = DataFormatConfigProvider.getFieldAttrValue(name, "type", businessCode);
                    opt = DataFormatConfigProvider.getFieldAttrValue(name, "opt", businessCode);


                    String fieldValue = null;
                    fieldValue = FileParserUtil.transformFormat(value.toString(), type, opt);

                    // The tab inside the quotes is added only to non-empty values whose text has
                    // no dot: 123456 gets the tab, while 12.50 and an empty value are only quoted.
                    if (value.toString().indexOf(".") < 0 && !"".equals(value)) {
                        fileValue.append("\"").append(fieldValue.trim()).append("\t\"").append(COMMA);
                    } else {
                        fileValue.append("\"").append(fieldValue.trim()).append("\"").append(COMMA);
                    }

                }
                fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
                fileValue.append(LifeFile.LINE_SEPARATOR);
            }
        }
        // 文件落地
        LifeFile.writeStringToFile(fileName, fileValue.toString(), encoding, false);
    }

    /**
     * Variant that, when isAddRow is true, prepends a 序号 column: the header starts with 序号, and
     * each record line starts with its 1-based row number in the same quoted-with-tab form, so the
     * second record begins with the quoted text 2 plus a tab.
     */
    public void writeToFile(List titleList, List recordList, List fieldList, List typeList, String fileName, String encoding, boolean isAddRow) throws TranFailException {
    	StringBuffer fileValue = new StringBuffer();
        // With isAddRow set, a header line is written even when titleList is empty; once the
        // trailing comma is removed it holds only 序号.
        if (null != titleList && (titleList.size() > 0 || isAddRow)) {
        	if (isAddRow) {
        		fileValue.append("序号,");
        	}
            // 添加头部
        	for (int col = 0; col < titleList.size(); col++) {
        		fileValue.append(titleList.get(col)).append(COMMA);
        	}
            // 去除最后一个逗号
            fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
            fileValue.append(LifeFile.LINE_SEPARATOR);
        }
        
        // Starts at 1 and advances once per record, but only when isAddRow is set.
        int rowNumber = 1;
        if (null != recordList) {
            // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
            	if (isAddRow) {
            		fileValue.append("\"").append(String.valueOf(rowNumber)).append("\t\"").append(COMMA);
            		rowNumber++;
            	}
            	
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    Object value = (null == records.get(fieldList.get(col))) ? "" : records.get(fieldList.get(col));
                    String type = (String) typeList.get(col);

                    String fieldValue = null;
                    fieldValue = FileParserUtil.transformFormat(value.toString(), type);

                    fileValue.append("\"").append(fieldValue.trim()).append("\t\"").append(COMMA);
                }
                fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
                fileValue.append(LifeFile.LINE_SEPARATOR);
            }
        }
        // 文件落地
        LifeFile.writeStringToFile(fileName, fileValue.toString(), encoding, false);
    }
    public void writeToFile(List titleList1, List titleList2, List recordList, List fieldList, List titleWidthList, List mergeCellsList, List allAddList, String fileName, String encoding, String plan, List mergeNums) throws TranFailException {}
}
