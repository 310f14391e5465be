package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;

import java.util.List;

/**
 * 文件导出公用类接口，带汇总数据
 */
public interface CommonFileParserWithTotalInterface {
    /**
     * 写文件
     * 
     * @param titles
     *            标题
     * @param recordList
     *            记录列表
     * @param outputFields
     *            输出字段
     * @param outputFormats
     *            输出字段格式
     * @param oTotalFields
     *            汇总字段数据
     * @param filePathName
     *            文件全名
     * @param encoding
     *            编码方式
     */
    void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, List oTotalFields, String filePathName,
            String encoding) throws TranFailException;
}
