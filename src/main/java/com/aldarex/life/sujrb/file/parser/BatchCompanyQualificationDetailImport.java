/*
 * Reads the first sheet of a binary Excel workbook into a BatchCorQualificationDetailSummary, one
 * map per row between the header in row 0 and a "结束" marker in column 0. Without a formatter, each
 * row goes through the fixed eight-column getRecordMap. It copies the identity columns,
 * qualification type, recognition dates and status, and writes any rule violations into
 * "didRemark". With a formatter, columns are mapped to its keys in order. getCellContent turns
 * each cell into trimmed text, and any read or parse error ends as
 * FileConstants.EXCEPTION_PARSE_FAIL.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchCorQualificationDetailSummary;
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
 * 批量导入企业资质额度基础信息
 */
public class BatchCompanyQualificationDetailImport implements BatchFileParserInterface {
    
    /**
     * 字段内容格式
     */
    private String formatter;
    
    /**
     * 上下文
     */
    private Context context;
    
    public BatchCompanyQualificationDetailImport() {
    }
    
    /**
     * A non-null format replaces the fixed eight-column layout, and all its checks, with the
     * key-list mapping.
     */
    public BatchCompanyQualificationDetailImport(String format) {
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
        try {
            POIFSFileSystem imp =
                new POIFSFileSystem(new FileInputStream(inputFile));
            // Only the binary .xls format opens; an XML-based workbook is reported as version too
            // high.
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

        BatchCorQualificationDetailSummary record =
            new BatchCorQualificationDetailSummary();

        try {
            // 只读取第一个页签
            HSSFSheet hssfSheet = workBook.getSheetAt(0);

            // 获取批量头
            HSSFRow recordRowHead = hssfSheet.getRow(0);
            // 取批量头的主键，若为结束，该文件无批量内容
            int rowNum = 1;
            HSSFRow recordRowTemp = hssfSheet.getRow(rowNum);
            // A first data row holding "结束" means an empty batch; the TranFailException is caught
            // below and replaced by the shared parse-failure exception.
            if (getCellContent(recordRowTemp, 0, true).trim()
             .equals("结束")) {
                // 无批量内容，解析失败
                throw new TranFailException("excelError", "文件解析失败");
            }
            // Starts again at row 1 and stops at the marker, so a header, data in rows 1–3 and the
            // marker in row 4 give three records; a missing row before the marker fails the parse.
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
        // Checks only append to the remark, with no separators, and the row is always added:
        // status "过期" with type "A类(一)" gives "资质状态不正确资质类型含有非法字符".
        Map record = new HashMap();
        // 组织机构代码
        String organCodeep = getCellContent(recordRow, 0, true);
        // 统一社会信用代码
        String orgCode = getCellContent(recordRow, 1, true);
        // 企业名称，半角括号需转换为全角
        String corName = getCellContent(recordRow, 2, true);
        // 资质类型
        String quelificationType = getCellContent(recordRow, 3, true);
        // 首次认定日期
        String firstRecognizedy = getCellContent(recordRow, 4, true);
        // 最后认定日期
        String lastRecognizedy = getCellContent(recordRow, 5, true);
        // 资质状态
        String quelificationSTT = getCellContent(recordRow, 6, true);
        // Column 7 is stored under "cesc" with no check.
        String cesc = getCellContent(recordRow, 7, true);
        // 备注
        String remark = "";
        // 正则匹配统一社会信用代码
        if (!"".equals(orgCode)&&orgCode!=null){
			// Here column 1 holds the credit code, kept as orgCode, and column 0 the organization
			// code, kept as organCodeep. The pattern requires the whole value to be 8 to 25
			// letters, digits or hyphens; an empty code skips the check.
			String regexCorpCode = "^[a-zA-Z0-9[-]]{8,25}";
			Pattern pattern = Pattern.compile(regexCorpCode);
			Matcher matcher = pattern.matcher(orgCode);
			if (!matcher.matches()) {
				remark += "统一社会信用代码不符合规则";
			}
		}
        // 企业名称处理
        if (!"".equals(corName)&&corName!=null){
			// Half-width brackets become full-width before the 50-character check. An empty name
			// adds no remark of its own here; it counts only toward the at-least-one rule below.
			corName = corName.replace("(", "（");
			corName = corName.replace(")", "）");
			if (corName.length()>50){
				remark+="企业名称过长";
			}
		}
        if(!"".equals(quelificationSTT)&&quelificationSTT!=null){
        	// Only an exact "有效" or "无效" passes; an empty status is accepted without a remark.
        	if(!("无效".equals(quelificationSTT)) && !("有效".equals(quelificationSTT)) ){
        		remark += "资质状态不正确";
        	}
        }
        //资质类型
		if (!"".equals(quelificationType)&&quelificationType!=null){
			// find() flags the type if any single listed ASCII punctuation mark appears anywhere:
			// "A类(一)" fails on "(", while full-width "A类（一）" passes. An empty type instead adds "
			// 资质类型为空", with a leading space.
			String regEx="[~!/@#$%^&*()\\-_=+\\|\\[{}\\];:'\",<.>/?]+";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(quelificationType);
			if (matcher.find()) {
				remark+="资质类型含有非法字符";
			}
		}else {
			remark += " 资质类型为空";
		}
        //企业名称、统一社会信用代码、组织机构代码最少应填一项
        if(("".equals(corName)||corName==null)&&("".equals(orgCode)||orgCode==null)&&("".equals(organCodeep)||organCodeep==null)){
        	remark += "企业名称、统一社会信用代码、组织机构代码最少应填一项";
        }
        
		record.put("organCodeep",organCodeep);//组织机构代码
		record.put("orgCode",orgCode);//统一社会信用代码
		record.put("corName", corName);//企业名称
		record.put("quelificationType", quelificationType);//资质类型
		// Dates are stored as read, without validation: a date-formatted cell gives "yyyy-MM-dd
		// HH:mm:ss", a text cell its own trimmed text, and a plain number a rounded integer
		// string.
		record.put("firstRecognizedy", firstRecognizedy);//首次认定日期
		record.put("lastRecognizedy", lastRecognizedy);//最后认定日期
		record.put("quelificationSTT", quelificationSTT);//资质状态
		record.put("cesc", cesc);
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
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so token n
        // becomes the key for column n; "a||b" and "a|b" both map columns 0 and 1.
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
            // A null row throws here and ends as the parse-failure exception; a null cell gives
            // "".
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
                            // All calls pass toInt true, so a numeric cell holding 12345678 comes
                            // back as "12345678" rather than the "1.2345678E7" that
                            // Double.toString would give.
                            String formatter = "######.##";
                            if (toInt) {
                                formatter = "#######";
                            }
                            DecimalFormat df = new DecimalFormat(formatter);
                            cellValue = df.format(cell.getNumericCellValue());
                            strCell = String.valueOf(cellValue).toString();
                        }
                        break;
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

        // The result is always non-null and trimmed, which the "".equals tests in getRecordMap
        // depend on.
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
