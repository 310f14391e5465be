package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;

import java.util.List;

/**
 * 文件导出公用类接口
 * 
 */
public interface CommonFileParserInterface {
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
     * @param filePathName
     *            文件全名
     * @param encoding
     *            编码方式
     */
    void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding)
            throws TranFailException;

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
     * @param filePathName
     *            文件全名
     * @param encoding
     *            编码方式
     * @param seqFlag
     *            是否自动生成序号标志
     */
    void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding,
            boolean seqFlag) throws TranFailException;

    /**
     * 方法重载
     * 
     * @param titles
     * @param recordList
     * @param outputFields
     * @param outputFormats
     * @param filePathName
     * @param encoding
     * @param expressionContent
     * @throws TranFailException
     */
    void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding,
            String expressionContent) throws TranFailException;

    /**
     * 重载导出方法，实现标题行的复杂横向或列向合并
     * 
     * @param oneTitles
     *            第一行标题
     * @param twoTitles
     *            第二行标题
     * @param recordList
     *            导出内容数据源
     * @param outputFields
     *            导出字段
     * @param titleColWidthFormats
     *            标题名称及宽度格式
     * @param leftRightColMergeFormats
     *            左右列合并标题格式
     * @param topBottomColMergeFormats
     *            上下行合并标题格式
     * @param filePathName
     *            生成的文件全路径，包含文件名
     * @param businessCode
     *            交易代码
     * @param reportTitle
     *            报表标题
     * @param leftRightColMergeNum
     *            水平方向被合并列的数量
     */
    void writeToFile(List oneTitles, List twoTitles, List recordList,
            List outputFields, List titleColWidthFormats,
            List leftRightColMergeFormats, List topBottomColMergeFormats,
            String filePathName, String businessCode, String reportTitle,
            List leftRightColMergeNum) throws TranFailException;

}
