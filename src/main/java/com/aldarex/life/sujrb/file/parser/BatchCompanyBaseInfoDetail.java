/*
 * Reads an uploaded binary Excel workbook of company base information into a summary of record
 * maps. parseFromFile takes the first sheet, skips the title row, and turns each later row into a
 * map until it reaches a row whose first cell reads 结束. With no formatter, each row is read as
 * fifteen fixed columns and checked, and any problems are collected in didRemark. A formatter
 * string instead names the columns in order. getCellContent turns every cell into a trimmed
 * string.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchCorBaseInfoDetailSummary;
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
 * 企业基本信息明细文件解析类
 */
public class BatchCompanyBaseInfoDetail implements BatchFileParserInterface {

   /** 文件中包含的格式字段 */
  private String formatter;

  /** 调用方的Context */
  private Context context;

  public BatchCompanyBaseInfoDetail() {

  }

  /**
   * formatter is a "||"-separated list of map keys. When it is set, rows are read by position into
   * those keys with no checks.
   */
  public BatchCompanyBaseInfoDetail(String formatter) {

    this.formatter = formatter;
  }

  public Context getContext() {

    return context;
  }

  public void setContext(Context context) {

    this.context = context;
  }

  @Override
  public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {

    HSSFWorkbook workBook;
    try {
      // POIFSFileSystem reads only the older binary format. A newer XML-based workbook raises
      // OfficeXmlFileException and is reported as a version that is too high.
      POIFSFileSystem fileSystem = new POIFSFileSystem(new FileInputStream(filePathName));
      workBook = new HSSFWorkbook(fileSystem);
    } catch (OfficeXmlFileException e) {
      Trace.logError("LifeFile", "Excel版本过高", e);
      throw new TranFailException("excelError", "Excel版本过高");
    } catch (IOException ex) {
      Trace.logError("LifeFile", "文件读取失败", ex);
      throw new TranFailException("excelError", "文件读取失败");
    }

    BatchCorBaseInfoDetailSummary result = new BatchCorBaseInfoDetailSummary();
    try {
      HSSFSheet sheet = workBook.getSheetAt(0);
      HSSFRow titleRow = sheet.getRow(0);

      // 第一条记录行
      HSSFRow recordRowTemp = sheet.getRow(1);

      // A sheet whose first data row is already the end marker is rejected. The outer handler
      // catches this exception and replaces it with EXCEPTION_PARSE_FAIL.
      if (getCellContent(recordRowTemp, 0, true).trim().equals("结束")){
        throw new TranFailException("excelError", "文件解析失败");
      }

      // The loop has no bound of its own and depends on the end marker. On a sheet without one,
      // the loop reaches a missing row, getCellContent fails, and the whole parse ends in
      // EXCEPTION_PARSE_FAIL.
      for (int i = 1;; i++) {
        HSSFRow recordRow = sheet.getRow(i);
        if (getCellContent(recordRow, 0, true).trim().equals("结束")) {
          break;
        }

        if (formatter == null) {
          result.addRecord(getRecordMap(recordRow));
        } else {
          result.addRecord(getRecordMap(recordRow, formatter));
        }
      }
    } catch (Exception ex) {
      Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
      throw FileConstants.EXCEPTION_PARSE_FAIL;
    }
    return result;
  }

  /**
   * Reads columns 0 to 14 into fixed keys and adds didRemark, the joined validation messages for
   * the row. A row is kept even when its checks fail, and an empty remark means it passed.
   */
  private Map getRecordMap(HSSFRow recordRow) throws TranFailException {

    Map result = new HashMap();

    // 获取机构代码
    String orgCode = getCellContent(recordRow, 0, true);
    // 获取统一社会信用代码
    String corpCode = getCellContent(recordRow, 1, true);
    // 获取企业名称
    String corName = getCellContent(recordRow, 2, true);
    // 获取所属职能部门
    String belongFunc = getCellContent(recordRow, 3, true);
    // 获取新增企业类型
    String newProduceType = getCellContent(recordRow, 4, true);
    // 获取是否上市
    String onMarket = getCellContent(recordRow, 5, true);
    // 获取上市市场类型
    String marketType = getCellContent(recordRow, 6, true);
    // 获取企业联系人
    String corContactName = getCellContent(recordRow, 7, true);
    // 获取企业联系方式(座机)
    String corContactTel = getCellContent(recordRow, 8, true);
    // 获取企业联系方式(手机)
    String corContactPho = getCellContent(recordRow, 9, true);
    // 获取企业邮件
    String corEmail = getCellContent(recordRow, 10, true);
    // 获取账户类型
    String acountType = getCellContent(recordRow, 11, true);
    // 获取服务银行
    String acountFinance = getCellContent(recordRow, 12, true);
    // 获取银行账号
    String financeAcountNo = getCellContent(recordRow, 13, true);
    // 获取账户名称
    String acountName = getCellContent(recordRow, 14, true);
    //错误标识
    String remark = "";

    // 判断统一信用代码
    Pattern patternNo;
    Matcher matcherNo;
    if ((!"".equals(corpCode)) && (corpCode != null)) {
      // Because [-] is nested inside the class, the allowed characters are letters, digits and
      // hyphen, 8 to 25 in all. The whole value must match: 91320000-ABC passes, while 1234567
      // fails.
      patternNo = Pattern.compile("^[a-zA-Z0-9[-]]{8,25}");
      matcherNo = patternNo.matcher(corpCode);
      if (!matcherNo.matches()) {
        remark += "统一社会信用代码不符合规则";
      }
    }

    // 判断公司名称
    if ("".equals(corName) || (corName == null)) {
      remark += " 企业名称为空";
    } else {
      // ASCII parentheses become full-width ones before the length check, so both the stored name
      // and the 50-character limit use the converted text.
      corName = corName.replace("(", "（");
      corName = corName.replace(")", "）");

      if (corName.length() > 50) {
        remark += "企业名称过长";
      }
    }

    // 判断是否上市
    if ((!"".equals(onMarket)) && (corContactPho != null)
        && (("是".equals(onMarket) == false) && ("否".equals(onMarket) == false))) {
      remark += "是否上市不正确";
    }
    result.put("orgCode", orgCode);
    result.put("corpCode", corpCode);
    result.put("corName", corName);
    result.put("belongFunc", belongFunc);
    result.put("newProduceType", newProduceType);
    result.put("onMarket", onMarket);
    result.put("marketType", marketType);
    result.put("corContactName", corContactName);
    result.put("corContactTel", corContactTel);
    result.put("corContactPho", corContactPho);
    result.put("corEmail", corEmail);
    result.put("acountType", acountType);
    result.put("acountFinance", acountFinance);
    result.put("financeAcountNo", financeAcountNo);
    result.put("acountName", acountName);
    result.put("didRemark", remark);

    return result;
  }

  /**
   * Example: formatter "orgCode||corName" puts column 0 under orgCode and column 1 under corName.
   * Later columns are ignored, and missing cells give empty strings.
   */
  private Map getRecordMap(HSSFRow recordRow, String formatter) throws TranFailException {

    Map result = new HashMap();

    StringTokenizer formatters = new StringTokenizer(formatter, "||");

    int i = 0;
    while (formatters.hasMoreTokens()) {
      String name = (String) formatters.nextElement();
      result.put(name, getCellContent(recordRow, i, true));
      i++;
    }
    return result;
  }

  /**
   * 取得某个单元格的内容
   * 
   * @param row
   *          目标行
   * @param index
   *          目标行里面的特定位置
   * @param toInt
   *          是否强制转换成int格式
   * @return 相应字段内容
   * @throws TranFailException
   */
  private String getCellContent(HSSFRow row, int index, boolean toInt) throws TranFailException {

    String result = null;
    try {
      HSSFCell cell = row.getCell(index);
      if (cell == null) {
        return "";
      }

      // Numeric cells with a date format become yyyy-MM-dd HH:mm:ss. Other numbers go through
      // DecimalFormat, whose half-even rounding turns 12.5 into 12 and 13.5 into 14 under the
      // integer pattern. The other pattern keeps up to two decimals, so 3.14159 becomes 3.14.
      switch (cell.getCellType()) {
      case HSSFCell.CELL_TYPE_NUMERIC: // 数字
        String format = "######.##";
        if (toInt) {
          format = "#######";
        }
        if (HSSFDateUtil.isCellDateFormatted(cell)) { // 处理日期格式、时间格式
          SimpleDateFormat sdf = null;
          sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          result = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
        } else {
          DecimalFormat df = new DecimalFormat(format);
          result = df.format(cell.getNumericCellValue());
        }
        break;
      case HSSFCell.CELL_TYPE_STRING: // 字符串
        result = cell.getRichStringCellValue().getString();
        break;
      // Formula, boolean, blank and error cells leave result null and so read as an empty string.
      default:
      }
    } catch (Exception ex) {
      Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
      // Any failure here, including a null row, is logged and reported as the shared parse-failure
      // exception.
      throw FileConstants.EXCEPTION_PARSE_FAIL;
    }

    if (result == null) {
      return "";
    } else {
      return result.trim();
    }
  }

  /**
   * 本类不应该被调用 此代码只是为了满足接口而写
   */
  @Override
  public void writeToFile(BatchFileSummary summary, String filePathName, String encoding) throws TranFailException {

  }

}
