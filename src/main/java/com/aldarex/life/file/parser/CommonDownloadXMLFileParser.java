/*
 * Writes a list of record maps as an XML document. Under a GZFile root and a RecordList element,
 * each map becomes a Record element whose children are the output fields. writeToFile builds the
 * document once through createDocument and writes it, tab-indented, to the file in the given
 * encoding. It then writes the same document again into memory and returns those bytes.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CommonDownloadXMLFileParser implements
        CommonDownloadFileParserInterface {

    /**
     * 根元素
     */
    private static final String ELEMENT_ROOT = "GZFile";

    /**
     * 元素记录列表根元素
     */
    private static final String ELEMENT_RECORD_ROOT = "RecordList";

    /**
     * 元素记录元素
     */
    private static final String ELEMENT_RECORD = "Record";

    @Override
    public byte[] writeToFile(List titles, List recordList, List outputFields,
            List outputFormats,List lastList, String filePathName, String encoding)
            throws TranFailException {
        XMLWriter out = null;
        try {
            // Indents with a tab, puts elements on new lines and declares the caller's encoding.
            // Both writers below share this format, so the returned bytes match the file.
            OutputFormat format = new OutputFormat(
                    "\t", true, encoding);
            out = new XMLWriter(new FileOutputStream(filePathName), format);
            Document document = createDocument(recordList, titles, outputFields,
                            outputFormats);
            out
                    .write(document);
            // A second writer serializes the same Document into memory, so the caller gets the
            // content without reading the file back.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            XMLWriter bufferWriter = new XMLWriter(buffer, format);
            bufferWriter.write(document);
            // Flushing pushes buffered output into the byte array before it is read.
            bufferWriter.flush();
            byte[] bytes = buffer.toByteArray();
            if(bytes.length>0){
                return bytes;
            }
            
        } catch (IOException ioe) {
            Trace.logError("LifeFile", "文件写入失败", ioe);
            throw new TranFailException("EBLN0000", "文件写入失败", ioe);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                Trace.logError("LifeFile", "I/O异常", ioe);
                throw new TranFailException("EBLN0000", "I/O异常", ioe);
            }
        }
        // Reached only when the in-memory serialization produced no bytes.
        return null;
    }

    private Document createDocument(List recordList, List titles,
            List outputFields, List outputFormats) {

        // 定义文件对象
        Document document = DocumentHelper.createDocument();

        // 根元素
        Element root = document.addElement(ELEMENT_ROOT);

        // 记录列表元素
        Element rootRecordList = root.addElement(ELEMENT_RECORD_ROOT);

        for (Iterator iter = recordList.iterator(); iter.hasNext();) {
            Map recordMap = (Map) iter.next();
            // record元素
            Element recordElement = rootRecordList.addElement(ELEMENT_RECORD);

            for (int i = 0; i < outputFields.size(); i++) {
                String outoutField = (String) outputFields.get(i);
                // 处理字段值
                String fieldValue = (String) recordMap.get(outoutField);

                if (fieldValue == null) {// 处理null
                    fieldValue = "";
                }

                // 字段值格式转换
                String outputFmt = (String) outputFormats.get(i);
                fieldValue = DownloadFileParserUtil.transformFormat(fieldValue,
                        outputFmt);
                // When titles is given and its entry at i is non-null, that title becomes the
                // element name instead of the field name. titles must then have an entry for every
                // field, and each name must be a valid XML element name.
                if (null != titles) {
                    String title = (String) titles.get(i);
                    if (null != title) {
                        outoutField = title;
                    }
                }
                recordElement.addElement(outoutField).addText(fieldValue);
            }

        }

        return document;

    }

}
