/*
 * Writes records plus a two-value summary to an XML file with dom4j, as Root > Summary
 * (SumRecords, SumMoney) followed by RecordList. writeToFile opens the stream, asks createDocument
 * for the full tree, writes it tab-indented, and closes writer and stream, turning IOException
 * into TranFailException. Unlike CommonXMLFileParser, records here are KeyedCollection objects and
 * element tags are always the field names. The titles become a first Record that holds each
 * column's title as text.
 */
package com.aldarex.life.file.parser;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 将数据生成带汇总信息的XML格式的文件
 */
public class CommonXMLFileWithTotalParser implements
    CommonFileParserWithTotalInterface {

    private static final String ELEMENT_ROOT = "Root";

    private static final String ELEMENT_RECORD_ROOT = "RecordList";

    private static final String ELEMENT_RECORD = "Record";

    private static final String ELEMENT_TOTAL_ROOT = "Summary";

    private static final String ELEMENT_TOTAL_ELEMENT1 = "SumRecords";

    private static final String ELEMENT_TOTAL_ELEMENT2 = "SumMoney";

    @Override
    public void writeToFile(List titles, List recordList, List outputFields,
        List outputFormats, List total, String filePathName, String encoding)
        throws TranFailException {

        XMLWriter xmlWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePathName);
            OutputFormat format = new OutputFormat("\t", true, encoding);
            xmlWriter = new XMLWriter(fileOutputStream, format);

            Document document = createDocument(
                recordList,
                titles,
                outputFields,
                outputFormats,
                total);
            xmlWriter.write(document);

        } catch (IOException e) {
            // Logged under the LifeFile category, then rethrown with code EBLN0000 and the cause
            // attached.
            Trace.logError("LifeFile", "文件写入失败", e);
            throw new TranFailException("EBLN0000", "文件写入失败", e);
        } finally {
            try {
                if (xmlWriter != null)
                    xmlWriter.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();

            } catch (IOException e1) {
                Trace.logError("LifeFile", "I/O异常", e1);
                throw new TranFailException("EBLN0000", "I/O异常", e1);
            }
        }

    }

    private Document createDocument(List recordList, List titles,
        List outputFields, List outputFormats, List total) {
        Document document = DocumentHelper.createDocument();
        Element elementRoot = document.addElement(ELEMENT_ROOT);
        // Summary and its two children are added before RecordList, so they always come first in
        // the file, even when no totals are given.
        Element elementTotalRoot = elementRoot.addElement(ELEMENT_TOTAL_ROOT);
        Element totalElement1 = elementTotalRoot
            .addElement(ELEMENT_TOTAL_ELEMENT1);
        Element totalElement2 = elementTotalRoot
            .addElement(ELEMENT_TOTAL_ELEMENT2);

        // Totals are filled only when exactly two are given: index 0 goes to SumRecords and index
        // 1 to SumMoney, and both must be Strings; otherwise both elements stay empty.
        if (total != null && total.size() == 2) {
            totalElement1.addText((String) total.get(0));
            totalElement2.addText((String) total.get(1));
        }

        Element elementRecordRoot = elementRoot
            .addElement(ELEMENT_RECORD_ROOT);
        // titles must not be null. When it is non-empty, a header Record comes first, with each
        // child named by the field at the same index, so outputFields needs at least as many
        // entries as titles. Example: titles [Name, Amount] with fields [name, amt] gives
        // <Record><name>Name</name><amt>Amount</amt></Record>.
        if (titles.size() > 0) {
            Element titleElement = elementRecordRoot.addElement(ELEMENT_RECORD);
            for (int i = 0; i < titles.size(); i++) {
                String title = (String) titles.get(i);
                String field = (String) outputFields.get(i);
                Element fieldElement = titleElement.addElement(field);
                fieldElement.addText(title);
            }
        }
        for (Iterator iter = recordList.iterator(); iter.hasNext();) {
            // Each entry must be a KeyedCollection whose values for the output fields are Strings;
            // a missing value becomes empty text.
            KeyedCollection record = (KeyedCollection) iter.next();
            Element elementRecord = elementRecordRoot
                .addElement(ELEMENT_RECORD);

            for (int i = 0; i < outputFields.size(); i++) {
                String field = (String) outputFields.get(i);
                String value = (String) record.get(field);
                if (value == null) {
                    value = "";
                }
                // outputFormats is read by the same index, so it needs at least as many entries as
                // outputFields.
                String format = (String) outputFormats.get(i);
                value = FileParserUtil.transformFormat(value, format);
                elementRecord.addElement(field).addText(value);
            }
        }
        return document;
    }
}
