/*
 * Exports a list of record maps as an Excel .xls workbook with a fixed two-row grouped header,
 * then hands the file path back to the caller. execute reads the records and output settings from
 * the context and from configuration fields not declared in this class. It then calls the
 * six-argument writeToFile, which draws the header, appends one row per record and writes the
 * workbook to disk. createCell is the shared helper that writes every header label and data value
 * into a cell as rich text. The static main builds the same header on its own and saves it to a
 * fixed local path, outside the action flow.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.FileParserUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;

@SuppressWarnings("all")
public class BranchTolDownloadAction extends PublicDownloadAction implements CommonFileParserInterface {

    public BranchTolDownloadAction() {
        super();
    }

    @Override
    public String execute(Context ctx) throws GENEException {
        ctx.terminate();

        List recList = initFromContext(ctx, iCollName);

        String fileType = (String) ctx.get(fileTypeField);
        String filePathName = getFileName(fileType);

        getLanguage(ctx);

        List titlesI18N = new ArrayList();

        writeToFile(titlesI18N, recList, outputFields, outputFormats, filePathName, encoding);

        ctx.put("downloadFile", filePathName);

        return "0";
    }

    @Override
    public void writeToFile(List titles, List recList, List fieldNames, List fieldFormats, String fileName, String fileCharset) throws TranFailException {
        HSSFWorkbook wb = new HSSFWorkbook(); // 构造HSSFWorkbook

        // Only one sheet is created, and it keeps the default name the library gives it.
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = sheet.createRow((short) 0);

        // 居中设置
        HSSFCellStyle hSSFCellStyle = wb.createCellStyle();
        hSSFCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 居中
        hSSFCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

        // 字体样式设置
        HSSFFont font = wb.createFont();
        font.setFontName("黑体");
        font.setColor((short) 8);
        font.setFontHeight((short) 250);
        short index = 0;
        // 第一行

        createCell(row, index++, "序号");
        createCell(row, index++, "机构名称");
        createCell(row, index++, "总得分");

        // 合并单元格
        Cell cell3 = row.createCell((short) 3);
        cell3.setCellValue("拓户增投");
        cell3.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell7 = row.createCell((short) 7);
        cell7.setCellValue("降低成本");
        cell7.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell8 = row.createCell((short) 8);
        cell8.setCellValue("产品创新");
        cell8.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell11 = row.createCell((short) 11);
        cell11.setCellValue("征信运用");
        cell11.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell14 = row.createCell((short) 14);
        cell14.setCellValue("服务质效");
        cell14.setCellStyle(hSSFCellStyle);

        // 第二行
        row = sheet.createRow((short) 1);
        // 拓户增投
        createCell(row, (short) 3, "小微企业贷款投放量");
        createCell(row, (short) 4, "小微企业新增客户数");
        createCell(row, (short) 5, "平台投放小微企业贷款排名");
        createCell(row, (short) 6, "平台新增小微企业客户排名");
        // 降低成本
        createCell(row, (short) 7, "小微企业贷款平均利率");
        // 产品创新
        createCell(row, (short) 8, "小微企业产品投放量排名");
        createCell(row, (short) 9, "小微企业产品评价");
        createCell(row, (short) 10, "小微企业产品创新");
        // 征信运用
        createCell(row, (short) 11, "平台新增授权客户排名");
        createCell(row, (short) 12, "授信前客户信息查询率");
        createCell(row, (short) 13, "贷后管理客户信息查询率");
        // 服务质效
        createCell(row, (short) 14, "授信申请通过率");
        createCell(row, (short) 15, "受理审批放贷周期");
        createCell(row, (short) 16, "客户服务评价");
        createCell(row, (short) 17, "客户效率评价");
        // 合并行
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 1, 0, (short) 0)); // 序号合并
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 1, 1, (short) 1)); // 机构名称合并
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 1, 2, (short) 2)); // 总得分合并

        // 合并列
        // 拓户增投
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 0, 3, (short) 6));
        // 降低成本
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 0, 7, (short) 7));
        // 产品创新
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 0, 8, (short) 10));
        // 征信运用
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 0, 11, (short) 13));
        // 服务质效
        sheet.addMergedRegion(new CellRangeAddress(0, (short) 0, 14, (short) 17));

        // index is reused from the header code and reset so that data rows begin directly under
        // the two header rows.
        index = 2;
        for (Iterator iterator = recList.iterator(); iterator.hasNext(); ) {
            Map recordmap = (Map) iterator.next();
            row = sheet.createRow(index++);
            short cStep = 0;
            for (int k = 0; k < fieldNames.size(); k++) {
                // A missing or null value becomes an empty string before formatting, so every
                // field still yields a cell and the columns stay aligned with the header.
                Object fieldValue = recordmap.get(fieldNames.get(k)) == null ? "" : recordmap.get(fieldNames.get(k));
                String fieldFormat = (String) fieldFormats.get(k);
                // FileParserUtil.transformFormat applies the format at the same position k as the
                // field name, and the result is always written as text, never as a number.
                String fieldValueStr = FileParserUtil.transformFormat(fieldValue.toString(), fieldFormat);
                createCell(row, cStep++, fieldValueStr.toString());
            }

        }

        // The workbook is built entirely in memory and touches the disk only from here on.
        FileOutputStream fOut = null;

        try {

            // 将内容与文件绑定
            fOut = new FileOutputStream(fileName);
            wb.write(fOut);
        } catch (IOException e) {
            Trace.logError("LifeFile", "文件写入失败", e);
            // Write failures are logged and rethrown as TranFailException with code EBLN0000, so
            // the exception reaches the caller.
            throw new TranFailException("EBLN0000", "文件写入失败", e);
        } finally {
            // Closing runs on every path; because it can throw from finally, a close failure
            // replaces any write exception already propagating.
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                Trace.logError("LifeFile", "I/O异常", e);
                throw new TranFailException("EBLN0000", "I/O异常", e);
            }
        }
    }

    @Override
    public void writeToFile(List titles, List recList, List fieldNames, List fieldFormats, String fileName, String fileCharset, boolean inputFlag) throws TranFailException {
    }

    @Override
    public void writeToFile(List titles, List recList, List fieldNames, List fieldFormats, String fileName, String fileCharset, String tableField) throws TranFailException {
    }

    @Override
    public void writeToFile(List oneTitles, List twoTitles, List recList, List outputFields, List titleColWidthFormats, List leftRightColMergeFormats,
                            List topBottomColMergeFormats, String fileName, String fileCharset, String isRowmergeOrColmerge, List topBottomColMergeNum)
            throws TranFailException {

    }

    /**
     * Wraps the value in HSSFRichTextString, so every cell written through this helper is stored
     * as a text cell, whatever the string contains.
     */
    private void createCell(HSSFRow row, short cellnum, String cellvalue) {
        HSSFCell cell = row.createCell(cellnum); // 构造HSSFCell的象

        cell.setCellValue(new HSSFRichTextString(cellvalue)); // 设定cell的内容
    }


    /**
     * Standalone run that builds only the header, using the same cells and merges as writeToFile,
     * and prints errors instead of throwing them. It writes cells directly rather than through
     * createCell, and two of its labels differ from those in writeToFile, so a layout change made
     * in one place is not carried over to the other.
     */
    public static void main(String[] args) {
        HSSFWorkbook wb = new HSSFWorkbook(); // 构造HSSFWorkbook

        HSSFCellStyle hSSFCellStyle = wb.createCellStyle();
        hSSFCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 居中
        hSSFCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中

        // 字体样式设置
        HSSFFont font = wb.createFont();
        font.setFontName("黑体");
        font.setColor((short) 8);
        font.setFontHeight((short) 250);

        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = sheet.createRow((short) 0);

        // 第一行
        row.createCell((short) 0).setCellValue("序号");
        row.createCell((short) 1).setCellValue("机构名称");
        row.createCell((short) 2).setCellValue("总得分");

        // 合并单元格
        Cell cell3 = row.createCell((short) 3);
        cell3.setCellValue("拓户增投");
        cell3.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell7 = row.createCell((short)7);
        cell7.setCellValue("降低成本");
        cell7.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell8 = row.createCell((short)8);
        cell8.setCellValue("产品创新");
        cell8.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell11 = row.createCell((short)11);
        cell11.setCellValue("征信运用");
        cell11.setCellStyle(hSSFCellStyle);

        // 合并单元格
        Cell cell14 = row.createCell((short)14);
        cell14.setCellValue("服务质效");
        cell14.setCellStyle(hSSFCellStyle);

        // 第二行
        row = sheet.createRow((short) 1);
        // 拓户增投
        row.createCell((short) 3).setCellValue("小微企业贷款投放量1");
        row.createCell((short) 4).setCellValue("小微企业新增客户数");
        row.createCell((short) 5).setCellValue("平台投放小微企业贷款排名");
        row.createCell((short) 6).setCellValue("平台新增小微企业客户排名");
        // 降低成本
        row.createCell((short) 7).setCellValue("小微企业贷款平均利率");
        // 产品创新
        row.createCell((short) 8).setCellValue("小微企业产品投放量排名");
        row.createCell((short) 9).setCellValue("小微企业产品评价");
        row.createCell((short) 10).setCellValue("小微企业产品创新");
        // 征信运用
        row.createCell((short) 11).setCellValue("平台新增授权客户排名");
        row.createCell((short) 12).setCellValue("授信前客户信息查询率");
        row.createCell((short) 13).setCellValue("贷后管理客户信息查询率");
        // 服务质效
        row.createCell((short) 14).setCellValue("授信申请通过率");
        row.createCell((short) 15).setCellValue("受理审批放款周期");
        row.createCell((short) 16).setCellValue("客户服务评价");
        row.createCell((short) 17).setCellValue("客户效率评价");
        // 合并行
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 1, 0, (short) 0));
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 1, 1, (short) 1));
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 1, 2, (short) 2));

        // 合并列
        // 拓户增投
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 0, 3, (short) 6));
        // 降低成本
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 0, 7, (short) 7));
        // 产品创新
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 0, 8, (short) 10));
        // 征信运用
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 0, 11, (short) 13));
        // 服务质效
        sheet.addMergedRegion(new CellRangeAddress((short) 0, (short) 0, 14, (short) 17));

        FileOutputStream fOut = null;
        try {
            // 将内容与文件绑定
            fOut = new FileOutputStream("d://text.xls");
            wb.write(fOut);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
