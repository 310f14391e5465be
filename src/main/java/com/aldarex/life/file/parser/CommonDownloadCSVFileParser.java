/*
 * Produces CSV download content. It builds the text in memory from titles and record maps, writes
 * it to fileName in the given encoding, and returns the same text encoded as bytes so the caller
 * can send it on directly. Cell text comes from DownloadFileParserUtil.transformFormat, keyed by
 * the same-index entries of fieldList and typeList.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用CSV文件写成类
 */
public class CommonDownloadCSVFileParser implements CommonDownloadFileParserInterface {
    private static final String COMMA = ",";

    /**
     * Returns null instead of an empty array when nothing was produced. That happens only when
     * there is no header and no record, since every record line ends with a line separator.
     */
    public byte[] writeToFile(List titleList, List recordList, List fieldList, List typeList, List lastList,
                              String fileName, String encoding) throws TranFailException {
        byte[] b;
        StringBuffer fileValue = new StringBuffer();
        if (null != titleList && !titleList.isEmpty()) {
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
                    Object value = (null == records.get(fieldList.get(col))) ? ""
                            : records.get(fieldList.get(col));
                    String type = (String) typeList.get(col);

                    String fieldValue = null;
                    fieldValue = DownloadFileParserUtil.transformFormat(value.toString(), type);
                    // Type 2 values and empty values are written inside double quotes; any other
                    // value is written unquoted with a tab after it. For example, an empty value
                    // becomes two quote marks, while a non-empty type 1 value becomes its
                    // formatted text, a tab, then the comma.
                    if ("2".equals(type) || "".equals(value)) {
                        fileValue.append("\"").append(fieldValue.trim()).append("\"").append(COMMA);
                    } else {
                        fileValue.append(fieldValue.trim()).append("\t").append(COMMA);
                    }

                }
                fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
                fileValue.append(LifeFile.LINE_SEPARATOR);
            }
        }
        // 文件落地
        b = writeStringToFile(fileName, fileValue.toString(), encoding, false);
        if (b.length <= 0) {
            b = null;
        }
        return b;
    }

    /**
     * 文件写入String
     *
     * @param fileName  文件名称
     * @param contents  要写入的文件内容
     * @param encoding  字符编码
     * @param isAppend  true：文件追加方式
     * @throws TranFailException 交易失败异常
     */
    public static byte[] writeStringToFile(String fileName, String contents, String encoding, boolean isAppend) throws TranFailException {

        // The text goes through a BufferedWriter, so it reaches the file when the writer is closed
        // in the finally block. The returned bytes are encoded from contents directly rather than
        // read back from the file.
        FileOutputStream outFile = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter fileWriter = null;

        try {
            outFile = new FileOutputStream(fileName, isAppend);
            outWriter = new OutputStreamWriter(outFile, encoding);
            fileWriter = new BufferedWriter(outWriter);
            fileWriter.write(contents);
            return contents.getBytes(encoding);
        } catch (IOException ex) {
            Trace.logError("LifeFile", "文件写入失败", ex);
            // An unknown encoding name raises UnsupportedEncodingException, which is an
            // IOException, so it also ends up here as TranFailException.
            throw new TranFailException("EBLN0000", "文件写入失败", ex);
        } finally {
            try {
                if (null != fileWriter) {
                    fileWriter.close();
                }
                if (null != outWriter) {
                    outWriter.close();
                }
                if (null != outFile) {
                    outFile.close();
                }
            } catch (IOException ex) {
                // Close failures are only logged as warnings, so the method still returns normally
                // after them.
                Trace.logWarning("LifeFile", "文件对象关闭异常", ex);
            }
        }
    }
}
