/*
 * Writes a CSV file like the common CSV writer, but with an optional leading totals line. The
 * total strings are joined with pipes on the first line. The comma-separated header follows, then
 * one line per record. Everything is written at once through LifeFile.writeStringToFile,
 * overwriting the target. Record cells are looked up by fieldList names, formatted with
 * FileParserUtil.transformFormat using the same-index entry of typeList, and quoted.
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
public class CommonCSVFileWithTotalParser implements CommonFileParserWithTotalInterface {
    private static final String COMMA = ",";

    /**
     * 写CSV文件（带合计）
     *
     * @param titleList  标题列表
     * @param recordList 正文列表
     * @param fieldList  字段列表
     * @param typeList   类型列表
     * @param totalList  总计信息列表
     * @param fileName   文件路径和名称
     * @param encoding   编码
     * @throws TranFailException 文件写入失败
     */
    public void writeToFile(List titleList, List recordList, List fieldList, List typeList, List totalList, String fileName, String encoding) throws TranFailException {

        StringBuffer fileValue = new StringBuffer();

        StringBuffer totalBuffer = new StringBuffer();
        if (null != totalList && totalList.size() != 0) {
            for (short i = 0; i < totalList.size(); i++) {
                String total = (String) totalList.get(i);
                totalBuffer.append(total);
                // A pipe follows each total whose index is below titleList's size minus one, so
                // with three titles and totals a, b and c the line is a|b|c. Because this reads
                // titleList, titleList must be non-null whenever totals are given.
                if (i < titleList.size() - 1) {
                    totalBuffer.append("|");
                }

            }
            fileValue.append(totalBuffer);
            fileValue.append(LifeFile.LINE_SEPARATOR);
        }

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
                    Object value = (null == records.get(fieldList.get(col))) ? "" : records.get(fieldList.get(col));
                    String type = (String) typeList.get(col);

                    String fieldValue = null;
                    fieldValue = FileParserUtil.transformFormat(value.toString(), type);

                    // Non-empty values without a dot get a tab before the closing quote, as with
                    // 1024; decimals such as 3.5 and empty values are only quoted.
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
}
