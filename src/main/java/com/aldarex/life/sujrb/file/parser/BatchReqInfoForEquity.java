/*
 * Reads a batch of financing requests from the first sheet of a binary .xls workbook into a
 * BatchReqInfoSummary, one map per data row. parseFromFile checks the header row and reads rows
 * from the third row onward until it reaches a row whose first cell is "结束". Each row becomes a
 * map in one of two ways. With no formatter, fixed columns are read, the enterprise, institution
 * and product are looked up in the database, and the fields are validated. With a formatter,
 * columns are mapped to the formatter's field names. getCellContent turns cells into trimmed
 * strings for both paths.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchReqInfoSummary;
import com.aldarex.life.sujrb.file.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class BatchReqInfoForEquity implements BatchFileParserInterface {
	
	/**
	 * When null, rows use the fixed 15-column mapping with database lookups and validation;
	 * otherwise it lists map keys for columns 0, 1, 2 and so on. StringTokenizer treats each '|'
	 * as a delimiter and skips empty tokens, so "a||b" and "a|b" both give a and b.
	 */
	private String formatter;
	/**
	 * Only stored and returned here; parsing never reads it.
	 */
	private Context context;

	/**
	 * Leaves formatter null, which selects the fixed-column mapping.
	 */
	public BatchReqInfoForEquity() {

	}

	public BatchReqInfoForEquity(String formatter) {
		this.formatter = formatter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 解析excel
	 */
	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		HSSFWorkbook workBook = null;
		POIFSFileSystem file;
		try {
            // POIFSFileSystem accepts only the OLE2 container, so an .xlsx file raises
            // OfficeXmlFileException, which is reported as a version error.
            file = new POIFSFileSystem(new FileInputStream(filePathName));
            workBook = new HSSFWorkbook(file);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile", "Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch(IOException ex){
			Trace.logError("LifeFile", "文件读取失败", ex);
			throw new TranFailException("excelError", "文件读取失败");			
		}
		BatchReqInfoSummary result = new BatchReqInfoSummary();

		HSSFSheet sheet;
		HSSFRow recordRow;
		int cellCount;

		// The catch-all below also catches the TranFailExceptions thrown inside the try, so this
		// marker lets it rethrow the specific message: 1 for a header mismatch, 2 for an empty
		// file, 0 for anything else.
		int failRowIndex = 0;
		try {
		  // Row 0 is the header and row 1 is never read; data starts at row index 2.
		  int rowIndex = 2;
		  sheet = workBook.getSheetAt(0);
		  HSSFRow headLine = sheet.getRow(0);
		  // getPhysicalNumberOfCells counts only cells that exist, so a header with a missing cell
		  // fails the check just as an extra column would.
		  if ((cellCount = headLine.getPhysicalNumberOfCells()) != 15) {
			failRowIndex = 1;
			throw new TranFailException("excelError", "文件有误，与模板不一致");
		  }
		  HSSFRow recordRowTemp;
		  recordRowTemp = sheet.getRow(2);
		  if (getCellContent(recordRowTemp, 0, true).trim().equals("结束")) {//判断excel是否为空
			  failRowIndex = 2;
			  throw new TranFailException("excelError", "文件内容为空");
		  }

		  // The only exit is the terminator row. A sheet without one reaches a null row,
		  // getCellContent throws, and the whole file fails with the generic parse error.
		  while (true) {
		    recordRow = sheet.getRow(rowIndex++);
		    if (getCellContent(recordRow, 0, true).trim().equals("结束")){
		      break;
		    }
		    if (formatter == null) {
		      result.addRecord(getRecordMap(recordRow));
		    } else {
		      result.addRecord(getRecordMap(recordRow, formatter));
		    }
		  }
		} catch (Exception ex) {
		  // Records already added are discarded, so one bad row fails the entire file.
		  Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
		  if (failRowIndex == 1){
			  throw new TranFailException("excelError", "文件有误，与模板不一致");
		  }else if(failRowIndex == 2){
			  throw new TranFailException("excelError", "文件内容为空");
		  }
			  throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		
    	
		return result;
		
	}
	
	/**
	 * Opens one connection per row to resolve IDs and then validates every field. Problems are
	 * gathered into didRemark rather than thrown, so invalid rows are still returned.
	 */
	private Map getRecordMap(HSSFRow recordRow) throws TranFailException {

		Map result = new HashMap();
		String corName = getCellContent(recordRow, 0, true);                       // 企业名称
		if(!StringUtils.isEmpty(corName)){
			// ASCII brackets become full-width, so names typed with either bracket style give the
			// same string for the name lookup below and for the output map.
			corName=corName.replace("(", "（").replace(")", "）");
		}
		String orgCode = getCellContent(recordRow, 1, true);                       //三证合一证号
		String pubTime = getCellContent(recordRow, 2, true);                      //发布日期
		String financeName = getCellContent(recordRow, 3, true);                  //金融机构
		String productName = getCellContent(recordRow, 4, true);                //金融产品
		String financeAmt = getCellContent(recordRow, 5, true);               //融资金额
		String financeTime = getCellContent(recordRow, 6, true);                  //融资期限
		String financePurpose = getCellContent(recordRow, 7, true);                //融资用途
		String corContactName = getCellContent(recordRow, 8, true);                  //联系人姓名
		String corContactTel = getCellContent(recordRow, 9, true);                  //联系人电话
		String busincomeofpreyear = getCellContent(recordRow, 10, true);                  //上一年销售
		String salesrevenue = getCellContent(recordRow, 11, true);                  //本年度销售
		String openFlag = getCellContent(recordRow, 12, true);                  //是否公开字段
		String financeStation = getCellContent(recordRow, 13, true);                 //服务网点
		String remark = getCellContent(recordRow, 14, true);                 //备注
		
		
		Connection conn = null;
		String corNo = "";
		String financeId = "";   //以下两个为产品信息
		String financeClassNo = "";
		String prdFlowNo = "";
		// Reused for both lookups. After the queries it holds the count of the last enterprise
		// query that ran, and the messages further down depend on it.
		int count = 0;           //企业基本信息中是否已有该产品信息
		try{
	        String sql="SELECT count(1) FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE=?";
	    	conn =LifeDBAccess.getConnection();
            PreparedStatement pstmt=conn.prepareStatement(sql);
            pstmt.setString(1, orgCode);
            ResultSet rs=pstmt.executeQuery();
            while(rs.next()){
            	count=rs.getInt(1);
            }
            rs.close();
            pstmt.close();
            // Exactly one match by certificate number gives the enterprise number. Zero or several
            // matches fall back to a name match among rows without a certificate number. Example:
            // the number matches 2 rows and the name matches none, so count ends at 0 and the row
            // gets "该企业不存在".
            if(count == 1){
            	sql="SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE=?";
            	pstmt=conn.prepareStatement(sql);
            	pstmt.setString(1, orgCode);
                rs=pstmt.executeQuery();
                while(rs.next()){
                	corNo=rs.getString(1);
                }
                rs.close();
                pstmt.close();
            }
            else{
                sql="SELECT count(1) FROM fsp_cor_inf_szyq WHERE PCI_NAMECN=? AND (PCI_ORGCODE IS null or PCI_ORGCODE ='')";
            	pstmt=conn.prepareStatement(sql);
            	pstmt.setString(1, corName);
                rs=pstmt.executeQuery();
                while(rs.next()){
                	count=rs.getInt(1);
                }
                rs.close();
                pstmt.close();
                if( count==1){
                	sql="SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_NAMECN=? AND (PCI_ORGCODE IS null or PCI_ORGCODE ='')";
                	pstmt=conn.prepareStatement(sql);
                	pstmt.setString(1, corName);
                    rs=pstmt.executeQuery();
                    while(rs.next()){
                    	corNo=rs.getString(1);
                    }
                    rs.close();
                    pstmt.close();
                }
            }
            // Enabled branches with this name are read in order, each overwriting financeId and
            // financeClassNo, until one offers the product; that branch is then kept. If none
            // does, the last branch wins and prdFlowNo stays empty.
            sql="SELECT FCB_FINANCEID,FCB_FINANCECLASSNO FROM fsp_cor_branch_szyq WHERE FCB_STT='0'  AND FCB_NAME=?";
		    pstmt=conn.prepareStatement(sql);
		    pstmt.setString(1, financeName);
		    rs=pstmt.executeQuery();
		    while(rs.next()){
            	financeId=rs.getString(1);
                financeClassNo=rs.getString(2);
                // Only products with status '2' and this exact name under the current institution
                // qualify. If several match, the first returned row is used.
                sql="SELECT FPR_FLOWNO FROM fsp_finance_product_szyq WHERE FPR_STT = '2' AND FPR_PRONAME=? AND FPR_FINANCEID=?";
			    PreparedStatement productStmt=conn.prepareStatement(sql);
			    productStmt.setString(1, productName);
			    productStmt.setString(2, financeId);
			    ResultSet productRs=productStmt.executeQuery();
			    if(productRs.next()){
			    	prdFlowNo=productRs.getString(1);
			    }
			    productRs.close();
			    productStmt.close();
			    if(!"".equals(prdFlowNo)){
			    	break;
			    }
            }
            rs.close();
            pstmt.close();
		}catch(SQLException e){
			Trace.logError("LifeFile", "企业、金融机构或产品信息查询失败", e);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
	   }finally {
	        try {
				// Release errors are only printed, so they do not replace the result or the parse
				// exception.
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
	    }
		// dirFlag ends as "0" when neither institution nor product is given. It is "1" when an
		// enabled institution is found and the product is blank or found. Otherwise it stays "".
		// didRemark collects space-prefixed messages and stays empty only when every check passes.
		String dirFlag = "";
		String didRemark = "";
		if( "".equals(orgCode) || orgCode == null){
			didRemark += " 三证合一证为空";
		}
		if( "".equals(corName) || corName == null ){
			didRemark += " 企业名称为空";
		}
		// Because of the length checks, a blank certificate number or name produces only its own
		// "empty" message, never "does not exist" as well.
		if( count > 1){
			didRemark += " 三证合一证不存在并且相同企业名称存在多个";
		}else if( count == 0 && orgCode.length()>0 && corName.length()>0 ){
			didRemark += " 该企业不存在";
		}
		// Example: institution "X" found and product blank gives dirFlag "1". A blank institution
		// with a product given gives "申请产品时金融机构必输" and an empty dirFlag.
		if( "".equals(financeName) || financeName == null ){
			if( "".equals(productName) || productName == null ){
				dirFlag = "0";
			}else{
				didRemark += " 申请产品时金融机构必输";
			}
		}else if( "".equals(financeId) || financeId == null ){
			didRemark += " 平台内没有此金融机构或当前金融机构未启用";
		}else if( "".equals(productName) || productName == null ){
			dirFlag = "1";
		}else if( "".equals(prdFlowNo) || prdFlowNo == null ){
			if( !"".equals(financeName) && financeName != null ){
				didRemark += " 此金融机构没有这个金融产品或当前产品未上架";
			}
		}else{
			dirFlag = "1";
		}
		if( "".equals(financeAmt) || financeAmt == null ){
			didRemark += " 融资金额为空";
		}else{
			// Requires 1 to 8 digits with no leading zero, sign or decimals. "500" passes; "0",
			// "05", "12.5" and "123456789" fail. A numeric cell such as 12.6 arrives already
			// rounded to "13".
			String regular = "^[1-9]{1}\\d{0,7}$";
			Pattern r = Pattern.compile(regular);
			Matcher m = r.matcher(financeAmt); 
			if( !m.matches() ){
				didRemark += " 融资金额不符合规则";
			}
		}
		if( "".equals(financeTime) || financeTime == null ){
			didRemark += " 融资期限为空";
		}else{
			// Allows 1 to 3 digits without a leading zero, so parseInt cannot overflow. "361"
			// passes the pattern but fails the cap of 360.
			String regular = "^[1-9]{1}\\d{0,2}$";
			Pattern r = Pattern.compile(regular);
			Matcher m = r.matcher(financeTime); 
			if( !m.matches() ){
				didRemark += " 融资期限不符合规则";
			}else if( Integer.parseInt(financeTime) > 360 ){
				didRemark += " 融资期限不能大于360";
			}
		}
		if( "".equals(financePurpose) || financePurpose == null ){
			didRemark += " 融资用途为空";
		}
		if( "".equals(corContactName) || corContactName == null ){
			didRemark += " 联系人为空";
		}else{
			String regular = "^([A-Za-z\u4e00-\u9fa5]){1,20}$";
			Pattern r = Pattern.compile(regular);   //联系人姓名
			Matcher m = r.matcher(corContactName); 
			if( !m.matches() ){
				didRemark += " 联系姓名不符合规则";
			}
		}
		if( "".equals(corContactTel) || corContactTel == null ){
			didRemark += " 联系人电话为空";
		}else{
			// Accepts "0" plus 2 to 3 digits, a hyphen and 7 to 8 digits (e.g. "010-12345678"), 11
			// digits starting with 1, or exactly 8 digits.
			String regular = "^((0\\d{2,3}-\\d{7,8})|(1[0-9]{10})|(\\d{8}))$";
			Pattern r = Pattern.compile(regular);
			Matcher m = r.matcher(corContactTel); 
			if( !m.matches() ){
				didRemark += " 联系电话不符合规则";
			}
		}
		if( "".equals(busincomeofpreyear) || busincomeofpreyear == null ){
			didRemark += " 上一年度销售收入为空";
		}else{
			String regular = "^[1-9]{1}\\d{0,7}$";
			Pattern r = Pattern.compile(regular);
			Matcher m = r.matcher(busincomeofpreyear); 
			if( !m.matches() ){
				didRemark += " 上一年度销售收入不符合规则";
			}
		}
		if( "".equals(salesrevenue) || salesrevenue == null ){
			didRemark += " 本年度销售收入为空";
		}else{
			String regular = "^[1-9]{1}\\d{0,7}$";
			Pattern r = Pattern.compile(regular);
			Matcher m = r.matcher(salesrevenue); 
			if( !m.matches() ){
				didRemark += " 本年度销售收入不符合规则";
			}
		}
		// The field is optional; when present it must be exactly "是" or "否".
		if( !"".equals(openFlag) && openFlag != null ){
			if( !("是".equals(openFlag) || "否".equals(openFlag)) ){
				didRemark += " 是否公开字段只能为空或者是或者否";
			}
		}
		if( "".equals(pubTime) || pubTime == null ){
			didRemark += " 发布日期为空";
		}else{
			// Strict yyyyMMdd parsing rejects month 13 or day 32. A date-formatted cell arrives
			// from getCellContent as a 19-character timestamp and is rejected by the length check.
			if( pubTime.length() == 8 ){
				SimpleDateFormat nowDate = new SimpleDateFormat("yyyyMMdd");
				try {
		            nowDate.setLenient(false);
		            nowDate.parse(pubTime);
		        }catch(ParseException e) { 
		        	didRemark += " 日期格式不正确";   	
		        }
			}else{
				didRemark += " 日期格式不正确";
			}
		}
		// The map holds the resolved IDs, the flags, the raw columns and didRemark. Callers must
		// inspect didRemark to tell good rows from bad.
		result.put("corNo", corNo);                   //企业号
		result.put("financeId", financeId);           //金融机构ID 
		result.put("financeClassNo", financeClassNo); //金融机构类别
		result.put("prdFlowNo", prdFlowNo);           //产品编号
		result.put("dirFlag", dirFlag);               //直销标志
		result.put("corName", corName);                       // 企业名称
		result.put("orgCode", orgCode);                       //三证合一证号
		result.put("pubTime", pubTime);                      //发布日期
		result.put("financeName", financeName);                  //金融机构
		result.put("productName", productName);                //金融产品
		result.put("financeAmt", financeAmt);               //融资金额
		result.put("financeTime", financeTime);                  //融资期限
		result.put("financePurpose", financePurpose);                //融资用途
		result.put("corContactName", corContactName);                  //联系人姓名
		result.put("corContactTel", corContactTel);                  //联系人电话
		result.put("busincomeofpreyear", busincomeofpreyear);                  //上一年度销售收入
		result.put("salesrevenue", salesrevenue);                  //本年度销售收入
		result.put("openFlag", openFlag);                  //是否公开字段
		result.put("financeStation", financeStation);                 //服务网点
		result.put("remark", remark);                 //备注
		result.put("didRemark",didRemark);//错误原因
		return result;
	}
	
	/**
	 * Assigns each formatter name to the next column index, with no database lookup or validation.
	 * Names beyond the row's cells map to "".
	 */
	@SuppressWarnings("rawtypes")
	private Map getRecordMap(HSSFRow recordRow, String formatter)
			throws TranFailException {

		Map result = new HashMap();

		String name;
		StringTokenizer formatters = new StringTokenizer(formatter, "||");
		int i = 0;
		while (formatters.hasMoreTokens()) {
			name = (String) formatters.nextElement();
			result.put(name, getCellContent(recordRow, i, true));
			i = i + 1;
		}
		return result;
	}
	
	/**
	 * Text cells return their string. Date-formatted numeric cells return "yyyy-MM-dd HH:mm:ss".
	 * Other numeric cells go through DecimalFormat: with toInt, which every caller here passes,
	 * "#######" rounds half-even to an integer (1234.5 gives "1234", 1235.5 gives "1236"); without
	 * it, up to two decimals are kept.
	 */
	private String getCellContent(HSSFRow row, int index, boolean toInt)
			throws TranFailException {
		
		String result = null;

		HSSFCell cell;
		try {
			if ((cell = row.getCell(index)) != null) {
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_STRING:
					result = cell.getRichStringCellValue().getString();
					break;
				case HSSFCell.CELL_TYPE_NUMERIC:
					String pattern = "######.##";
					if (toInt) {
						pattern = "#######";
					}
					if (HSSFDateUtil.isCellDateFormatted(cell)) {
						SimpleDateFormat sdf = null;
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						result = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));

					} else {
						DecimalFormat df = new DecimalFormat(pattern);
						result = df.format(cell.getNumericCellValue());
					}
					break;
				// Formula, boolean, blank and error cells leave result null and come back as "".
				default:
					break;
				}
			}
		} catch (Exception ex) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", ex);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}

		if (result == null) {
			return "";
		} else {
			return result.trim();
		}
	}
	

	/**
	 * Writing is not supported here; the method returns without doing anything.
	 */
	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName,
			String encoding) throws TranFailException {
		
	}
	


}
