/*
 * Builds Excel (HSSF) workbooks from lists of record maps and writes them to a file path. The
 * first writeToFile lays out one header row and one row per record, with each value formatted
 * through DownloadFileParserUtil. It can add a merged summary row from lastList, and it returns
 * the serialized bytes as well as writing them. The second writeToFile builds a report: a merged,
 * centered title row, an optional merged description row, a header row with configured widths, the
 * data rows and a merged closing marker row. When a description is given, values are formatted by
 * per-field type and opt settings looked up by business code.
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.Region;

public class CommonDownloadXLSFileParser implements
        CommonDownloadFileParserInterface {

    /**
     * Row 0 is always created, even when titles is null, so data always starts at row 1.
     */
    @Override
    public byte[] writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, List lastList, String filePathName,
            String encoding) throws TranFailException {
        // 声明一个工作薄
        HSSFWorkbook wb = new HSSFWorkbook();
        // 生成一个表格
        HSSFSheet sheet = wb.createSheet();
        // 创建第一标题行
        HSSFRow firstTitleRow = sheet.createRow(0);
        // 拼装标题
        if (null != titles) {
            for (short i = 0; i < titles.size(); i++) {
                String title = (String) titles.get(i);
                this.createCell(firstTitleRow, i, title);
            }
        }
        // recordNums is post-incremented, so the first record goes to row 1, the second to row 2,
        // and so on below the header row.
        int recordNums = 1;
        for (Iterator it = recordList.iterator(); it.hasNext();) {
            Map recordMap = (Map) it.next();
            HSSFRow row = sheet.createRow(recordNums++);
            // 拼装行数据
            short y = 0;
            for (int i = 0; i < outputFields.size(); i++) {
                // 处理字段值
                Object obj = "";
                // A missing or null value becomes an empty string, so toString is never called on
                // null. outputFormats is read at the same index i, so it must be at least as long
                // as outputFields.
                if (recordMap.get(outputFields.get(i)) != null) {
                    obj = recordMap.get(outputFields.get(i));
                }
                // 字段值格式转换
                String fieldValue = "";
                String outputFmt = (String) outputFormats.get(i);
                // Each cell logs its format and its formatted value, so a large export produces
                // two log lines per cell.
                Trace.logInfo("传入下载字段格式：", outputFmt);
                fieldValue = DownloadFileParserUtil.transformFormat(obj
                        .toString(), outputFmt);
                Trace.logInfo("格式化后的字段值：", fieldValue);
                // y advances once per field and always equals i, so field i lands in column i.
                this.createCell(row, y++, fieldValue);
            }
        }

        // 处理最后一行的数据,必须且只放到一行去
        if (lastList.size() > 0) {
            // The key:value pairs of every map in lastList go into one buffer, separated by five
            // spaces, so the whole summary ends up in a single cell.
            StringBuffer TaheReportInfo = new StringBuffer();
            for (int i = 0; i < lastList.size(); i++) {
                // 处理字段值
                Map last = (Map) lastList.get(i);
                for (Iterator ix = last.keySet().iterator(); ix.hasNext();) {
                    Object key = ix.next();
                    String value = (String) last.get(key);
                    TaheReportInfo.append(key + ":" + value).append("     ");
                }
                // Each pass recreates the same row, right after the last data row, and rewrites
                // column 0 with the buffer so far. After the loop the cell holds every map's text;
                // for example, with 3 records the summary lands in row 4.
                HSSFRow lastrow = sheet.createRow(recordList.size() + 1);
                this.createCell(lastrow, (short) 0, TaheReportInfo.toString());
            }
            // 合并单元格
            Region rg0 = new Region(recordList.size() + 1, (short) (0),
                    recordList.size() + 1, (short) (titles.size() - 1));
            // The merge width comes from titles.size(). For example, 5 titles merge columns 0 to 4
            // of the summary row, so the text can spread across the header's width.
            sheet.addMergedRegion(rg0); // 起始行，起始列，终点行，终点列

        }

        // --生成xls文件
        FileOutputStream fout = null;
        try {
            // 写入文件
            fout = new FileOutputStream(filePathName);
            // The workbook is serialized once into memory, so the same bytes can be written to the
            // file and returned to the caller.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            wb.write(bos);
            byte[] bytes = bos.toByteArray();
            fout.write(bytes);
            // Only a non-empty result is returned; an empty one falls through to return null after
            // the stream is closed.
            if (bytes.length > 0) {
                return bytes;
            }
        } catch (IOException e) {
            Trace.logError("LifeFile", "文件写入失败", e);
            // IOException is logged and rethrown as TranFailException with code EBLN0000, so
            // callers only handle that one type.
            throw new TranFailException("EBLN0000", "文件写入失败", e);
        } finally {
            // A failure while closing is converted the same way. Thrown from finally, it replaces
            // any exception already in flight.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                Trace.logError("LifeFile", "I/O异常", e);
                throw new TranFailException("EBLN0000", "I/O异常", e);
            }
        }
        // Reached only when the serialized workbook produced no bytes.
        return null;
    }

    /**
     * 创建单元格
     * 
     * @param row
     * @param i
     * @param title
     */
    private void createCell(HSSFRow row, short i, String title) {
        // Every value is stored as rich text, so numbers also appear in the sheet as strings.
        HSSFCell cell_base_row = row.createCell(i);
        cell_base_row.setCellValue(new HSSFRichTextString(title));
    }

    /**
     * Variant for typed fields: "amount" fields (any case) get a right-aligned style, but the
     * value is still stored as rich text. All amount cells share one right-aligned cell style in
     * the workbook.
     */
    private void createCell(HSSFWorkbook wb, HSSFRow row, short i,
            String title, String fieldType) {
        HSSFCell cell_base_row = row.createCell(i);

        // The literal is the receiver, so a null fieldType takes the plain-text branch without an
        // exception.
        if ("amount".equalsIgnoreCase(fieldType)) {
            HSSFCellStyle amountStyle = getAmountStyle(wb);
            cell_base_row.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            cell_base_row.setCellStyle(amountStyle);
            cell_base_row.setCellValue(new HSSFRichTextString(title));
        } else {
            cell_base_row.setCellValue(new HSSFRichTextString(title));
        }
    }

    /**
     * Scans the workbook's styles by index and reuses the first right-aligned one, so repeated
     * amount cells don't each add a style. A new right-aligned style is created only when none
     * exists, and the next call finds it.
     */
    private HSSFCellStyle getAmountStyle(HSSFWorkbook wb) {
        for (short s = 0; s < wb.getNumCellStyles(); s++) {
            HSSFCellStyle style = wb.getCellStyleAt(s);
            if (style.getAlignment() == HSSFCellStyle.ALIGN_RIGHT) {
                return style;
            }
        }
        HSSFCellStyle style2 = wb.createCellStyle();
        /* 设置样式 */
        style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        return style2;
    }

    /**
     * 导出带表头标题、说明行和结束行的xls文件
     * titles：表头标题，最后一项为含description、businessCode、rowWidths的Map
     * recordList：列表数据 outputFields：字段名 filePathName：文件下载目录
     * encoding：编码格式 expressionContent：文件说明，不为空时按字段配置格式化数据
     */
    public void writeToFile(List titles, List recordList, List outputFields,
            List outputFormats, String filePathName, String encoding,
            String expressionContent) throws TranFailException {

        // The last entry of titles is a settings Map, not a title, so the header has titles.size()
        // - 1 columns. For example, 4 entries give header columns 0 to 2.
        Map titleMap = (Map) titles.get(titles.size() - 1);
        String excelDesc = (String) titleMap.get("description");
        String businessCode = (String) titleMap.get("businessCode");
        HSSFWorkbook wb = new HSSFWorkbook(); // 声明一个工作薄
        HSSFSheet sheet = wb.createSheet(); // 生成一个表格
        // rowIndex points past row 0, which holds the report title, so the next row goes to index
        // 1.
        int rowIndex = 0;
        rowIndex++;
        HSSFRow row = sheet.createRow(0);
        row.setHeightInPoints(20);
        /* 文件的标题 */
        HSSFFont fontTitle = wb.createFont();
        fontTitle.setFontName("黑体");
        // Font color 8 is a palette index into the workbook's colors.
        fontTitle.setColor((short) 8);
        fontTitle.setItalic(true);
        // Font height is in twentieths of a point, so 300 gives a 15-point title.
        fontTitle.setFontHeight((short) 300);

        if (null != titles) {
            // Every column of row 0 gets a cell before the merge, so the merged region covers
            // existing cells. Only cell 0 receives the style and text.
            for (short i = 0; i < titles.size() - 1; i++) {
                row.createCell(i);
            }
            // The merge spans columns 0 to titles.size() - 2, the same columns as the header row.
            Region rg0 = new Region(0, (short) (0), 0, (short) (titles.size()
                    - 1 - 1)); // 参数依次为起始行，起始列，结束行，结束列
            sheet.addMergedRegion(rg0);
            HSSFCellStyle style1 = wb.createCellStyle();
            /* 设置样式 */
            style1.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style1.setFont(fontTitle);
            row.getCell(0).setCellStyle(style1);
            row.getCell(0).setCellValue(
                    new HSSFRichTextString(excelDesc));/* 文件的标题 */
            /*
             * 文件说明的标题
             */
            if (null != expressionContent) {
                HSSFCellStyle style2 = wb.createCellStyle();
                /* 设置样式 */
                style2.setAlignment(HSSFCellStyle.ALIGN_CENTER);

                // rowIndex moves to 2, so the header row is placed below the description row
                // instead of overwriting it.
                rowIndex++;
                row = sheet.createRow(1);

                for (short i = 0; i < titles.size() - 1; i++) {
                    row.createCell(i);
                }
                Region rg1 = new Region(1, (short) (0), 1,
                        (short) (titles.size() - 1 - 1)); // 参数依次为起始行，起始列，结束行，结束列
                sheet.addMergedRegion(rg1);

                row.getCell(0).setCellStyle(style2);
                row.getCell(0).setCellValue(
                        new HSSFRichTextString(expressionContent));
            }
            // The header row goes at index 1, or at 2 when a description row exists, and rowIndex
            // then advances for the data rows.
            row = sheet.createRow(rowIndex++);
            List colWidths = (List) titleMap.get("rowWidths");// 取得列宽度对象
            // 拼装标题
            for (short i = 0; i < titles.size() - 1; i++) {
                // 设置列宽
                if (null != colWidths) {
                    // Widths are strings parsed as short, one per header column, in POI units of
                    // 1/256 of a character. A non-numeric entry throws NumberFormatException.
                    sheet.setColumnWidth(i, Short.parseShort((String) colWidths
                            .get(i)));
                }
                String title = (String) titles.get(i);
                HSSFCell cell_base_row = row.createCell(i);
                cell_base_row.setCellValue(new HSSFRichTextString(title));
            }
        }
        // With a description, values are formatted by configured field type. Without one, they are
        // written as their raw toString text.
        if (null != expressionContent) {
            for (Iterator it = recordList.iterator(); it.hasNext();) {
                Map recordMap = (Map) it.next();
                row = sheet.createRow(rowIndex++);
                // 拼装行数据
                short y = 0;
                for (int i = 0; i < outputFields.size(); i++) {
                    // 处理字段值
                    Object obj = "";
                    if (recordMap.get(outputFields.get(i)) != null) {
                        obj = recordMap.get(outputFields.get(i));
                    }
                    // 字段值格式转换
                    String fieldValue = "";
                    // Amount fields always use opt "true"; all other fields read opt from the
                    // configuration for this business code.
                    String opt = "true";// 金额默认要格式化
                    String type = DataFormatConfigProvider.getFieldAttrValue(
                            outputFields.get(i).toString(),
                            "type", businessCode);

                    if (!"amount".equalsIgnoreCase(type)) {
                        opt = DataFormatConfigProvider.getFieldAttrValue(
                                outputFields.get(i).toString(),
                                "opt",
                                businessCode);
                    }

                    fieldValue = FileParserUtil.transformFormat(obj.toString(),
                            type, opt);
                    // The typed createCell receives the field type, so amount cells share the
                    // right-aligned style.
                    this.createCell(wb, row, y++, fieldValue, type);
                }
            }
        } else {
            for (Iterator it = recordList.iterator(); it.hasNext();) {
                Map recordMap = (Map) it.next();
                row = sheet.createRow(rowIndex++);
                // 拼装行数据
                short y = 0;
                for (int i = 0; i < outputFields.size(); i++) {
                    // 处理字段值
                    Object obj = "";
                    if (recordMap.get(outputFields.get(i)) != null) {
                        obj = recordMap.get(outputFields.get(i));
                    }

                    // No formatting or configuration lookup here; the value's toString goes
                    // straight into the cell.
                    this.createCell(row, y++, obj.toString());
                }
            }
        }

        // --------------------------报表结束行
        row = sheet.createRow(rowIndex);
        // The closing row sits right after the last data row, because rowIndex was
        // post-incremented for each record.
        for (short i = 0; i < titles.size() - 1; i++) {
            row.createCell(i);
        }
        // 合并结束行所占用的列
        Region rg0 = new Region(rowIndex, (short) (0), rowIndex,
                (short) (titles.size() - 1 - 1)); // 参数依次为起始行，起始列，结束行，结束列
        // The closing row is merged over the same columns as the title row.
        sheet.addMergedRegion(rg0);

        /* 结束行的样式 */
        HSSFFont fontthree = wb.createFont();
        fontthree.setFontName("黑体");
        fontthree.setColor((short) 8);
        fontthree.setItalic(true);
        // 250 twentieths of a point gives 12.5 points, a little smaller than the title font.
        fontthree.setFontHeight((short) 250);
        HSSFCellStyle cellStyle = wb.createCellStyle();
        /* 设置样式 */
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        cellStyle.setFont(fontthree);
        row.getCell(0).setCellStyle(cellStyle);
        row.getCell(0).setCellValue(new HSSFRichTextString("  *END OF REPORT*"));
        // ---------

        /**
         * 生成文件
         */
        FileOutputStream fileOut = null;
        try {
            // The workbook is written straight to the file with no memory buffer, because this
            // variant returns nothing.
            fileOut = new FileOutputStream(filePathName);
            wb.write(fileOut);
        } catch (IOException ioEe) {
            Trace.logError("LifeFile", "文件写入失败", ioEe);
            throw new TranFailException("EBLN0000", "文件写入失败", ioEe);
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException ioE) {
                Trace.logError("LifeFile", "I/O异常", ioE);
                throw new TranFailException("EBLN0000", "I/O异常", ioE);
            }
        }
    }
}
