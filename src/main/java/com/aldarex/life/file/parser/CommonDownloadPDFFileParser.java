/*
 * Renders the records as a single iText table in a PDF, writes the PDF bytes to fileName and
 * returns them. The table is built first: one column per fieldList entry, header cells from
 * titleList, and one cell per field for each record map. The document is then written into an
 * in-memory buffer, so the same bytes can be both saved to the file and returned.
 */
package com.aldarex.life.file.parser;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用PDF文件写成类
 */
public class CommonDownloadPDFFileParser implements CommonDownloadFileParserInterface {

    public byte[] writeToFile(List titleList, List recordList,
                              List fieldList, List typeList,List last, String fileName, String encoding) throws TranFailException{
        byte[] b;
        Table datatable;
        try {

            // Cells fill the table row by row, so the header row lines up with the data only when
            // titleList has as many entries as fieldList.
            datatable = new Table (fieldList.size());
            //添加头部
            if(null!= titleList){
                for (int col = 0; col < titleList.size(); col++) {
                    String value = (String)titleList.get(col);
                    createCell(datatable, value);
                }
            }

         // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    String fieldKey = (String)fieldList.get(col);
                    // Record values are cast to String, so each map value must be a String or
                    // null; null becomes an empty cell.
                    String fieldValue = (String)records.get(fieldKey);
                    if (null == fieldValue){
                        fieldValue = "";
                    }
                    String type = (String)typeList.get(col);


                    fieldValue= DownloadFileParserUtil.transformFormat(fieldValue, type);


                    createCell(datatable, fieldValue);
                }

            }
        } catch (BadElementException e) {
            Trace.logError("LifeFile", "下载文件出错", e);
            throw new TranFailException("EBLN0000", "下载文件出错");
        }
        Document document = null;
        document = new Document();

        try {
        // 文件落地
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The writer must be attached before open so the document content is streamed into
            // baos; close completes the PDF, so toByteArray then holds the whole file.
            PdfWriter.getInstance(document, baos);// 建立一个书写器
            document.open();
            document.add(datatable);
            document.close();
            b = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                fos.write(b);
            } finally {
                fos.close();
            }
            // An empty buffer is reported as null, as in the other download writers.
            if (b.length <= 0) {
                b = null;
            }
            return b;
        } catch (Exception e){
            Trace.logError("LifeFile", "下载文件出错", e);
            throw new TranFailException("EBLN0000", "下载文件出错");
        } finally {
            // Runs on success and on failure; closing an already closed document has no effect.
            document.close();
        }
    }


    /**
     * Wraps value in a 12pt paragraph using the STSong-Light CJK font with the UniGB-UCS2-H
     * encoding, creating the font again for every cell. If the font cannot be created, the error
     * is logged and an empty cell is still added, which keeps later cells in their columns.
     */
    private void createCell(Table datatable, String value) {
        Cell cell = new Cell();

        try {
            BaseFont bf = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", false);
            Font fontChinese = new Font(bf,12,Font.NORMAL);
            Paragraph pragraph = new Paragraph(value,fontChinese);
            cell.add(pragraph);

        } catch (Exception e) {
            Trace.logError("LifeFile", "下载文件时中文出错", e);
        }
        datatable.addCell(cell);
    }
}
