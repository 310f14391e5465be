/*
 * Reads the first sheet of a binary Excel workbook into a BatchCompanyInfoSummary, one map per row
 * between the header in row 0 and a "结束" marker in column 0. Each row goes to one of two
 * getRecordMap overloads. The fixed three-column one validates the row and records problems under
 * "didRemark"; the other, used when a formatter was given, maps columns to the formatter's keys in
 * order. Both read cells through getCellContent, and any read or parse error reaches the caller as
 * FileConstants.EXCEPTION_PARSE_FAIL.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchCompanyInfoSummary;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 批量上传企业信息文件
 */
public class BatchCompanyInfo implements BatchFileParserInterface {
    
    /**
     * 字段内容格式
     */
    private String formatter;
    
    /**
     * 上下文
     */
    private Context context;
    
    public BatchCompanyInfo() {
    }
    
    /**
     * A non-null format makes every row use the key-list mapping; the no-argument constructor
     * leaves it null, which selects the fixed three-column layout.
     */
    public BatchCompanyInfo(String format) {
        formatter = format;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see com.aldarex.life.sujrb.file.parser.BatchFileParserInterface#parseFromFile(java.lang.String)
     */
    @Override
    public BatchFileSummary parseFromFile(String inputFile)
        throws TranFailException {

        HSSFWorkbook workBook;
        // Only the binary .xls format opens: an XML-based workbook raises OfficeXmlFileException,
        // reported as version too high, and other I/O errors are reported as a read failure.
        try {
            POIFSFileSystem imp =
                new POIFSFileSystem(new FileInputStream(inputFile));
            workBook = new HSSFWorkbook(imp);
        }
        catch (OfficeXmlFileException e) {
            // 版本过高异常
            Trace.logError("LifeFile", "Excel版本过高", e);
            throw new TranFailException("excelError", "Excel版本过高");
        }
        catch (IOException ex) {// 读取异常
            Trace.logError("LifeFile", "文件读取失败", ex);
            throw new TranFailException("excelError", "文件读取失败");
        }

        BatchCompanyInfoSummary record = new BatchCompanyInfoSummary();

        try {
            // 只读取第一个页签
            HSSFSheet hssfSheet = workBook.getSheetAt(0);

            // 获取批量头
            HSSFRow recordRowHead = hssfSheet.getRow(0);
            // 取批量头的主键，若为结束，该文件无批量内容
            int rowNum = 1;
            // Rejects a sheet whose first data row is already the end marker; this
            // TranFailException is caught below, so the caller receives the shared parse-failure
            // exception instead.
            HSSFRow recordRowTemp = hssfSheet.getRow(rowNum);
            if (getCellContent(recordRowTemp, 0, true).trim()
             .equals("结束")) {
                // 无批量内容，解析失败
                throw new TranFailException("excelError", "文件解析失败");
            }
            // Row 1 is read again here, so with data in rows 1–3 and the marker in row 4 the loop
            // adds three records. A missing row before the marker makes getCellContent fail, which
            // ends the whole parse.
            while (true) {
                HSSFRow recordRow = hssfSheet.getRow(rowNum++);
                if (getCellContent(recordRow, 0, true).trim()
                 .equals("结束")) {
                    // 读取到结尾，跳出
                    break;
                }

                // 若不存在特殊格式化字串，则默认按顺序组包形成Map
                if (formatter == null) {
                    Map recordMap = getRecordMap(recordRow);
                    record.addRecord(recordMap);
                }
                // 若存在，需要解析当前格式并组包
                else {
                    Map recordMap = getRecordMap(recordRow, formatter);
                    record.addRecord(recordMap);
                }

            }
            
            return record;

        }
        catch (Exception ex) {
            Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            throw FileConstants.EXCEPTION_PARSE_FAIL;
        }

    }
    
    /**
     * 获取一行中的所有字段
     */
    private Map getRecordMap(HSSFRow recordRow)
        throws TranFailException {
        // Problems never reject the row: they are appended to the remark without separators, so a
        // malformed code plus an empty name gives "统一社会信用代码不符合规则 企业名称为空", and the row is still
        // added.
        Map record = new HashMap();
        // 机构代码
        String orgCode = getCellContent(recordRow, 0, true);
        // 统一社会信用代码
        String corpCode = getCellContent(recordRow, 1, true);
        // 企业名称，半角括号需转换为全角
        String corName = getCellContent(recordRow, 2, true);
        // 备注
        String remark = "";
        // 正则匹配统一社会信用代码
        if (!"".equals(corpCode)&&corpCode!=null){
			// The class allows letters, digits and hyphen, and matches() needs the whole value to
			// be 8 to 25 of them: "ABC-12345" passes, while "ABC 12345" or a 7-character value
			// gets the remark. An empty code is not checked.
			String regexCorpCode = "^[a-zA-Z0-9[-]]{8,25}";
			Pattern pattern = Pattern.compile(regexCorpCode);
			Matcher matcher = pattern.matcher(corpCode);
			if (!matcher.matches()) {
				remark += "统一社会信用代码不符合规则";
			}
		}
		// 企业名称处理
		if (!"".equals(corName)&&corName!=null){
			// Brackets are converted first, so the 50-character limit applies to the converted
			// name.
			corName = corName.replace("(", "（");
			corName = corName.replace(")", "）");
			if (corName.length()>50){
				remark+="企业名称过长";
			}
		}else {
			remark += " 企业名称为空";
		}
		
		record.put("orgCode",orgCode);//机构代码
		record.put("corpCode",corpCode);//统一社会信用代码
		record.put("corName", corName);//企业名称
		record.put("didRemark", remark);//备注
        return record;
    }
    
    /**
     * 获取一行中的所有字段
     */
    private Map getRecordMap(HSSFRow recordRow, String formatter)
        throws TranFailException {
        Map record = new HashMap();
        // 读取字段格式
        StringTokenizer st = new StringTokenizer(formatter, "||");
        // Each '|' is a delimiter and empty tokens are skipped, so "orgCode||corpCode||corName"
        // maps columns 0, 1 and 2 to those keys in order; values in this mode are not validated
        // and get no remark.
        int fieldIndex = 0;
        // 循环所有字段
        while (st.hasMoreTokens()) {
            String key = (String) st.nextElement();
            record.put(key, getCellContent(recordRow, fieldIndex, true));
            fieldIndex++;
        }

        return record;

    }
    

    /**
     * 根据HSSFCell类型设置数据
     */
    private String getCellContent(HSSFRow row, int cellNum, boolean toInt)
        throws TranFailException {
        Object cellValue = null;
        String strCell = null;
        try {
            // A null row throws here and becomes the parse-failure exception; a missing cell
            // yields "".
            HSSFCell cell = row.getCell(cellNum);
            if (cell != null) {
                switch (cell.getCellType()) {
                    case HSSFCell.CELL_TYPE_STRING:
                        strCell = cell.getRichStringCellValue().getString();
                        break;
                    case HSSFCell.CELL_TYPE_NUMERIC:
                        // 日期类型
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            SimpleDateFormat sdf =
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            strCell =
                                sdf
                                 .format(HSSFDateUtil.getJavaDate(cell
                                  .getNumericCellValue()));
                        }// 数值类型
                        else {
                            // Every call here passes toInt true, so numbers are rounded to whole
                            // digits with DecimalFormat's default half-even rounding: 12345678.0
                            // gives "12345678" and 2.5 gives "2". The other pattern would keep two
                            // decimals, so 3.14159 would give "3.14".
                            String formatter = "######.##";
                            if (toInt) {
                                formatter = "#######";
                            }
                            DecimalFormat df = new DecimalFormat(formatter);
                            cellValue = df.format(cell.getNumericCellValue());
                            strCell = String.valueOf(cellValue).toString();
                        }
                        break;
                    // Formula, boolean, blank and error cells come back as "".
                    default:
                        strCell = null;
                        break;
                }
            }

        }
        catch (Exception ex) {
            Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
            throw FileConstants.EXCEPTION_PARSE_FAIL;
        }

        // The result is never null and always trimmed, so the "".equals checks in getRecordMap
        // also catch cells holding only spaces.
        if (strCell == null) {
            return "";
        }
        else {
            return strCell.trim();
        }
    }

    @Override
    public void writeToFile(BatchFileSummary salary, String outFile,
        String formatter) throws TranFailException {

    }

}
