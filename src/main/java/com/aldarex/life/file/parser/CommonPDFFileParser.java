/*
 * Produces PDF files with iText in three ways: as a table of titles and record values, as a
 * filled-in template form, or as rendered HTML content. The six-argument writeToFile builds a
 * Table with one column per output field, using header cells from titles and data cells formatted
 * through FileParserUtil. It then attaches a PdfWriter to the target file and adds the table. The
 * seqFlag variant delegates to FileParserUtil.writeNumbered, passing this parser.
 * createPdfFromTemplate fills every form field from the context. createPdfFromHtml wraps an HTML
 * fragment in a page and parses it with SAX into a document from PDFDocumentFactory.
 */
package com.aldarex.life.file.parser;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.html.SAXmyHtmlHandler;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.PDFDocumentFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommonPDFFileParser implements CommonFileParserInterface {

    @Override
    public void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding)
            throws TranFailException {
        Table table;
        try {
            // create table
            table = new Table(outputFields.size());
            if (null != titles) {
                for (int i = 0; i < titles.size(); i++) {
                    String title = (String) titles.get(i);
                    this.createCell(table, title);
                }

            }
            // deal data
            for (Iterator it = recordList.iterator(); it.hasNext();) {
                // Records are Maps (a KeyedCollection is one), and field values must be Strings.
                Map recordMap = (Map) it.next();
                // 拼装行数据
                for (int i = 0; i < outputFields.size(); i++) {
                    String outoutField = (String) outputFields.get(i);
                    // 处理字段值
                    String fieldValue = (String) recordMap.get(outoutField);
                    if (fieldValue == null) {// 处理null
                        fieldValue = "";
                    }
                    // 字段值格式转换
                    String outputFmt = (String) outputFormats.get(i);
                    fieldValue = FileParserUtil.transformFormat(fieldValue,
                            outputFmt);

                    this.createCell(table, fieldValue);
                }
            }
        } catch (BadElementException e) {
            Trace.logError("LifeFile", "下载文件出错", e);
            // BadElementException from building the table is logged and rethrown as
            // TranFailException without the cause attached.
            throw new TranFailException("EBLN0000", "下载文件出错");
        }
        // save file
        Document document = new Document();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(filePathName);
            // The writer is attached before open, so everything added to the document is encoded
            // into fout.
            PdfWriter.getInstance(document, fout);
            document.open();
            document.add(table);
        } catch (Exception e) {
            Trace.logError("LifeFile", "下载文件出错", e);
            throw new TranFailException("EBLN0000", "下载文件出错");
        } finally {
            try {
                // Closing the document first lets the writer finish the PDF before the underlying
                // stream is closed.
                document.close();
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ioe) {
                // Close failures are only logged, so an error raised in the try block is not
                // replaced.
                Trace.logError("LifeFile", "资源释放出错", ioe);
            }
        }
    }

    /**
     * create cell
     * 
     * @param table
     * @param title
     */
    private void createCell(Table table, String title) {
        Cell cell = new Cell();
        try {
            // A base font is created for each cell, using STSong-Light with the UniGB-UCS2-H
            // encoding so Chinese text renders. If font creation fails, the error is logged and an
            // empty cell is still added, which keeps later cells in their columns.
            BaseFont bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
                    false);
            Font fontChinese = new Font(bf, 12, Font.NORMAL);
            Paragraph paragraph = new Paragraph(title, fontChinese);
            cell.add(paragraph);
        } catch (Exception ex) {
            Trace.logError("LifeFile", "下载文件时中文出错", ex);
        }
        table.addCell(cell);
    }

    @Override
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
    public void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding,
            boolean seqFlag) throws TranFailException {
        // Delegates to FileParserUtil.writeNumbered, passing this parser so the shared helper can
        // call back into it.
        FileParserUtil.writeNumbered(this, titles, recordList, outputFields, outputFormats, filePathName, encoding, seqFlag);
    }

    @Override
    public void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding,
            String expressionContent) throws TranFailException {
    }

    public static void createPdfFromTemplate(Context ctx,
            String templateFilePathName, String filePathName, String businessCode)
            throws TranFailException {
        PdfReader reader = null;
        FileOutputStream fout = null;
        PdfStamper ps = null;
        try {

            // --读模板文件
            reader = new PdfReader(templateFilePathName);
            // 填充的文件
            fout = new FileOutputStream(filePathName);
            ps = new PdfStamper(reader, fout);
            // 填充预制单子
            AcroFields af = ps.getAcroFields();
            // Every AcroForm field in the template is filled. Its value comes from the context
            // entry with the same name, formatted by the type and opt configured for that field
            // and business code.
            HashMap fdls = af.getFields();
            Iterator it = fdls.keySet().iterator();
            // 将值填充到表单
            while (it.hasNext()) {
                String name = (String) it.next();
                // String.valueOf turns a missing context value into the text "null", which is then
                // formatted and set like any other value.
                af.setField(name, FileParserUtil.transformFormat(String.valueOf(ctx.get(name)),
                        DataFormatConfigProvider.getFieldAttrValue(name, "type", businessCode),
                        DataFormatConfigProvider.getFieldAttrValue(name, "opt", businessCode)));
            }
            // Flattening turns the filled fields into static page content, so the output form can
            // no longer be edited.
            ps.setFormFlattening(true);// 加扁平化
            ps.close();
            // ps is set to null after the explicit close, so finally doesn't close it a second
            // time. finally only cleans up after a failure.
            ps = null;
        } catch (Exception e) {
            Trace.logError("LifeFile", "下载文件出错", e);
            throw new TranFailException("EBLN0000", "下载文件出错");
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ce) {
                Trace.logError("LifeFile", "资源释放出错", ce);
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ioe) {
                Trace.logError("LifeFile", "资源释放出错", ioe);
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * createPdfFromHtml
     * 
     * @param ctx
     * @param filePathName
     * @param htmlContent
     * @param title
     * @throws TranFailException
     */
    public static void createPdfFromHtml(Context ctx, String filePathName,
            String htmlContent, String title) throws TranFailException {
        // The meta tag declares UTF-8, matching the character data that the StringReader supplies
        // to the parser.
        String htmlMess = "<html> "
                + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body>"
                + htmlContent + "</body></html>";

        Document pdfDocument = null;
        try {
            // The document comes from PDFDocumentFactory with the title and the session user name,
            // and is opened on filePathName before parsing starts.
            pdfDocument = PDFDocumentFactory.buildDocument(filePathName,
                    title, (String) ctx.getDataValue("session_userName"));
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // 禁止解析外部实体
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            BaseFont bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
                    false);
            // The handler adds the parsed HTML elements to pdfDocument, using the CJK base font
            // for text.
            parser.parse(new InputSource(new StringReader(htmlMess)),
                    new SAXmyHtmlHandler(pdfDocument, bf));
            // Closing the document finishes the PDF file. On failure it is closed below instead,
            // before TranFailException is thrown.
            pdfDocument.close();
        } catch (Exception ex) {
            Trace.logError("LifeFile", "下载文件出错", ex);
            if (pdfDocument != null) {
                try {
                    pdfDocument.close();
                } catch (Exception ce) {
                    Trace.logError("LifeFile", "资源释放出错", ce);
                }
            }
            throw new TranFailException("EBLN0000", "下载文件出错");
        }
    }

    @Override
    public void writeToFile(List oneTitles, List twoTitles, List recordList,
            List outputFields, List titleColWidthFormats,
            List leftRightColMergeFormats, List topBottomColMergeFormats,
            String filePathName, String encoding, String reportTitle,
            List leftRightColMergeNum) throws TranFailException {

    }

}
