/*
 * Reads the first sheet of a binary-format Excel workbook of financing requests into a
 * BatchReqInfoSummary, one map per data row. parseFromFile checks that the header row has 18
 * cells, then reads rows from index 2 until a row whose first cell reads "结束", passing each row to
 * getRecordMap. With no formatter, the 18 fixed columns are looked up in the database and
 * validated, and every problem is collected as text in "didRemark" rather than thrown. With a
 * formatter, cells are just keyed by position to the listed names. getCellContent turns every cell
 * into trimmed text.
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

public class BatchReqInfoForDebts implements BatchFileParserInterface {
	/**
	 * Field names for the positional mapping, read with StringTokenizer, so each '|' is a
	 * delimiter and empty names are skipped: "a||b" and "a|b" both give two names. When null, the
	 * fixed 18-column layout is used.
	 */
	private String formatter;
	/**
	 * Only stored and returned by the accessors; parsing never reads it.
	 */
	private Context context;

	public BatchReqInfoForDebts() {
	}

	public BatchReqInfoForDebts(String formatter) {
		this.formatter = formatter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public BatchFileSummary parseFromFile(String filePathName)
			throws TranFailException {
		HSSFWorkbook workBook;
		// POIFSFileSystem rejects OOXML (.xlsx) content with OfficeXmlFileException, which is
		// turned into a separate "version too high" message.
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(
					filePathName));
			workBook = new HSSFWorkbook(fs);
		} catch (OfficeXmlFileException e) {
			Trace.logError("LifeFile", "Excel版本过高", e);
			throw new TranFailException("excelError", "Excel版本过高");
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件读取失败", e);
			throw new TranFailException("excelError", "文件读取失败");
		}
		BatchReqInfoSummary result = new BatchReqInfoSummary();
		// The catch-all below also catches the TranFailExceptions thrown inside this block, so
		// exFlag records which check failed and lets it rethrow the specific message. 0 means any
		// other failure, which maps to the generic parse failure.
		int exFlag = 0;
		try {
			HSSFSheet sheet = workBook.getSheetAt(0);
			HSSFRow record = sheet.getRow(0);

			// 校验模板
			int cellCount = record.getPhysicalNumberOfCells();
			// getPhysicalNumberOfCells counts cells that exist in the header row, not the span of
			// columns, so blank header cells lower the count.
			if (cellCount != 18) {
				exFlag = 1;
				throw new TranFailException("excelError", "文件有误，与模板不一致");
			}

			// 验证是否为空
			int index = 2;
			// Row 0 is the header and row 1 is never read; row 2 is the first data row. If it
			// already holds the end marker, the file is reported empty.
			record = sheet.getRow(index);
			if (getCellContent(record, 0, true).trim().equals("结束")) {
				exFlag = 2;
				throw new TranFailException("excelError", "文件内容为空");
			}

			while (true) {
				// Post-increment means the first pass re-reads row 2. A sheet with no "结束" row
				// reaches a missing row, and getCellContent reports that as a parse failure.
				record = sheet.getRow(index++);
				String begin = getCellContent(record, 0, true);
				if (begin.trim().equals("结束")) {
					break;
				} else {
					if (formatter == null) {
						Map recordMap = getRecordMap(record);
						result.addRecord(recordMap);
					} else {
						Map recordMap = getRecordMap(record, formatter);
						result.addRecord(recordMap);
					}
				}
			}
		} catch (Exception e) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
			if (exFlag == 1) {
				throw new TranFailException("excelError", "文件有误，与模板不一致");
			} else if (exFlag == 2) {
				throw new TranFailException("excelError", "文件内容为空");
			}
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
		return result;
	}

	/**
	 * Reads all 18 columns, resolves ids from the database, then runs each field rule. Missing ids
	 * and rule failures are both recorded in didRemark, and the row is still returned.
	 */
	private Map getRecordMap(HSSFRow row) throws TranFailException {
		Map recordMap = new HashMap();
		// 企业名称
		String corName = getCellContent(row, 0, true);
		// 名称中的英文括号统一替换为中文括号
		if (!StringUtils.isEmpty(corName)) {
			// Bracket characters are made full-width before the name-based enterprise lookup
			// below.
			corName = corName.replace("(", "（").replace(")", "）");
		}
		// 三证合一证
		String orgCode = getCellContent(row, 1, true);
		// 发布时间
		String pubTime = getCellContent(row, 2, true);
		// 金融机构名称
		String financeName = getCellContent(row, 3, true);
		// 申请产品名称
		String productName = getCellContent(row, 4, true);
		// 融资金额
		String financeAmt = getCellContent(row, 5, true);
		// 融资期限
		String financeTime = getCellContent(row, 6, true);
		// 利率范围下限
		String beginrate = getCellContent(row, 7, false);
		// 利率范围上限
		String endrate = getCellContent(row, 8, false);
		// 担保方式
		String guaType = getCellContent(row, 9, true);
		// 融资用途
		String financePurpose = getCellContent(row, 10, true);
		// 联系人姓名
		String corContactName = getCellContent(row, 11, true);
		// 联系人电话
		String corContactTel = getCellContent(row, 12, true);
		// 上一年度销售收入
		String busincomeofpreyear = getCellContent(row, 13, true);
		// 本年度销售收入
		String salesrevenue = getCellContent(row, 14, true);
		// 是否公开联系方式:是/否
		String openFlag = getCellContent(row, 15, true);
		// 站点
		String financeStation = getCellContent(row, 16, true);
		// 备注
		String remark = getCellContent(row, 17, true);

		// 1.通过三证合一和企业信息表查询出企业客户号
		// 2.通过金融机构名称查询机构ID，再根据机构ID和产品名称查询产品流水号
		Connection conn = null;
		PreparedStatement ps = null, ps1 = null, ps2 = null, ps3 = null, ps4 = null;
		ResultSet rs1 = null, rs2 = null, rs3 = null, rs4 = null, rs5 = null, rs6 = null, rs7 = null;
		String corNo = "";
		// 平台金融机构ID
		String financeId = "";
		// 金融机构分类编号
		String financeClassNo = "";
		// 产品流水号
		String prdFlowNo = "";
		// 客户号count
		int count = 0;
		// 金融机构产品担保类型
		String fprGuatype = "";
		// The enterprise number comes first from an exact single match on orgCode. Otherwise it
		// falls back to a single name match among rows with no orgCode.
		try {
			conn = LifeDBAccess.getConnection();
			String sql = "SELECT count(1) FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, orgCode);
			rs1 = ps.executeQuery();
			while (rs1.next()) {
				count = rs1.getInt(1);
			}
			// count is overwritten by the name query in the else branch, so after this block it
			// holds the name-match count. Example: orgCode matches 0 rows and the name matches 2,
			// so count is 2 and corNo stays "".
			if (count == 1) {
				String sql3 = "SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE=?";
				ps3 = conn.prepareStatement(sql3);
				ps3.setString(1, orgCode);
				rs3 = ps3.executeQuery();
				while (rs3.next()) {
					corNo = rs3.getString(1);
				}
			} else {
				// 根据三证合一证和企业名称查询企业信息
				sql = "SELECT count(1) FROM fsp_cor_inf_szyq WHERE PCI_NAMECN=?"
						+ " AND (PCI_ORGCODE IS null or PCI_ORGCODE ='')";
				ps2 = conn.prepareStatement(sql);
				ps2.setString(1, corName);
				rs2 = ps2.executeQuery();
				while (rs2.next()) {
					count = rs2.getInt(1);
				}
				if (count == 1) {
					String sql4 = "SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_NAMECN=?"
							+ " AND (PCI_ORGCODE IS null or PCI_ORGCODE ='')";
					ps4 = conn.prepareStatement(sql4);
					ps4.setString(1, corName);
					rs4 = ps4.executeQuery();
					while (rs4.next()) {
						corNo = rs4.getString(1);
					}
				}
			}
			// Only branches with status '0' are considered. When none matches, financeId stays "",
			// which the rules below report as a missing or disabled institution.
			sql = "SELECT FCB_FINANCEID,FCB_FINANCECLASSNO FROM fsp_cor_branch_szyq WHERE FCB_STT='0' AND FCB_NAME=?";
			ps1 = conn.prepareStatement(sql);
			ps1.setString(1, financeName);
			rs5 = ps1.executeQuery();
			// If several active branches share the name, financeId and financeClassNo come from
			// the first one that offers the product, or from the last row when none does.
			while (rs5.next()) {
				financeId = rs5.getString(1);
				financeClassNo = rs5.getString(2);
				sql = "SELECT FPR_FLOWNO FROM fsp_finance_product_szyq WHERE FPR_STT = '2' AND FPR_PRONAME=?"
						+ " AND FPR_FINANCEID=?";
				// ps is reused for each branch row, so the previous statement is closed before it
				// is prepared again.
				LifeDBAccess.cleanResources(ps);
				ps = conn.prepareStatement(sql);
				ps.setString(1, productName);
				ps.setString(2, financeId);
				rs6 = ps.executeQuery();
				if (rs6.next()) {
					prdFlowNo = rs6.getString(1);
					break;
				}
			}
			// Maps the guarantee-type name to its dictionary code in category '3'. If several rows
			// match, the last one wins.
			String sql5 = "SELECT `CODE` FROM data_dictionary WHERE `NAME`=? AND CATEGORY='3'";
			LifeDBAccess.cleanResources(ps2);
			ps2 = conn.prepareStatement(sql5);
			ps2.setString(1, guaType);
			rs7 = ps2.executeQuery();
			while (rs7.next()) {
				fprGuatype = rs7.getString(1);
			}
		} catch (SQLException e) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		} finally {
			LifeDBAccess.cleanResources(ps);
			LifeDBAccess.cleanResources(ps1);
			LifeDBAccess.cleanResources(ps2);
			LifeDBAccess.cleanResources(ps3);
			LifeDBAccess.cleanResources(ps4);
			try {
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
		}
		// 模板标识
		String dirFlag = "";
		// 备注
		String didRemark = "";
		// 规则备注
		if ("".equals(orgCode) || orgCode == null) {
			didRemark += " 三证合一证为空";
		}
		if ("".equals(corName) || corName == null) {
			didRemark += " 企业名称为空";
		}
		// Example: count 0 with both orgCode and name present gives "该企业不存在". count 2 gives the
		// duplicate-name message.
		if (count > 1) {
			didRemark += " 三证合一证不存在并且相同企业名称存在多个";
		} else if (count == 0 && orgCode.length() > 0 && corName.length() > 0) {
			didRemark += " 该企业不存在";
		}
		// dirFlag is "0" when neither institution nor product is given. It is "1" when the
		// institution resolves and the product is either blank or found. It stays "" whenever one
		// of these rules adds a remark.
		if ("".equals(financeName) || financeName == null) {
			if ("".equals(productName) || productName == null) {
				dirFlag = "0";// 非直通车
			} else {
				didRemark += " 申请产品时金融机构必输";
			}
		} else {
			if ("".equals(financeId) || financeId == null) {
				didRemark += " 平台内没有此金融机构或当前金融机构未启用";
			} else {
				// && binds tighter than ||. Example: institution found, product "P" given,
				// prdFlowNo "" makes the condition true, and the non-blank product adds the "no
				// such product" remark.
				if (("".equals(productName) || productName == null)
						|| ("".equals(prdFlowNo) || prdFlowNo == null)
						&& !("".equals(financeName) || financeName == null)) {
					if (!("".equals(productName) || productName == null)) {
						didRemark += " 此金融机构没有这个金融产品或当前产品未上架";
					} else {
						dirFlag = "1";// 直通车
					}
				} else {
					dirFlag = "1";// 直通车
				}
			}

		}

		if (!"".equals(guaType) && guaType != null) {
			if ("".equals(fprGuatype) || fprGuatype == null) {
				didRemark += " 请输入正确的担保方式";
			}
		} else {
			didRemark += " 担保方式为空";
		}

		if (!"".equals(financeAmt) && financeAmt != null) {
			// Whole number from 1 to 99999999 with no leading zero or decimals: "500" passes,
			// "0500" and "500.5" fail.
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,7}$");
			Matcher matcher = pattern.matcher(financeAmt);
			if (!matcher.matches()) {
				didRemark += " 融资金额不符合规则";
			}
		} else {
			didRemark += " 融资金额为空";
		}

		if (!"".equals(financeTime) && financeTime != null) {
			// One to three digits with no leading zero, then capped at 360. For example, "361"
			// passes the pattern but gets the cap remark.
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,2}$");
			Matcher matcher = pattern.matcher(financeTime);
			if (!matcher.matches()) {
				didRemark += " 融资期限不符合规则";
			} else if (Integer.parseInt(financeTime) > 360) {
				didRemark += " 融资期限不能大于360";
			}
		} else {
			didRemark += " 融资期限为空";
		}

		// Up to three integer digits and an optional one or two decimals: "4.35" passes, "4.355"
		// and ".5" fail.
		String rateRegix = "^\\d{1,3}(\\.\\d{1,2})?$";
		if (!"".equals(beginrate) && beginrate != null) {
			Pattern pattern = Pattern.compile(rateRegix);
			Matcher matcher = pattern.matcher(beginrate);
			if (!matcher.matches()) {
				didRemark += " 利率范围下限不符合规则";
			}
		} else {
			didRemark += " 利率范围下限为空";
		}
		if (!"".equals(endrate) && endrate != null) {
			Pattern pattern = Pattern.compile(rateRegix);
			Matcher matcher = pattern.matcher(endrate);
			if (!matcher.matches()) {
				didRemark += " 利率范围上限不符合规则";
			} else if (beginrate != null && pattern.matcher(beginrate).matches()
					&& Float.parseFloat(beginrate) > Float.parseFloat(endrate)) {
				didRemark += " 利率范围下限大于利率范围上限";
			}
		} else {
			didRemark += " 利率范围上限为空";
		}

		if ("".equals(financePurpose) || financePurpose == null) {
			didRemark += " 融资用途为空";
		}

		if (!"".equals(corContactName) && corContactName != null) {
			// One to 20 characters, each an ASCII letter or in the range 一 to 龥. Spaces, dots and
			// digits fail.
			Pattern pattern = Pattern.compile("^([A-Za-z一-龥]){1,20}$");
			Matcher matcher = pattern.matcher(corContactName);
			if (!matcher.matches()) {
				didRemark += " 联系姓名不符合规则";
			}
		} else {
			didRemark += " 联系人为空";
		}

		if (!"".equals(corContactTel) && corContactTel != null) {
			// Accepts an area code (0 plus 2–3 digits), a hyphen and 7–8 digits; or 11 digits
			// starting with 1; or exactly 8 digits.
			Pattern pattern = Pattern
					.compile("^((0\\d{2,3}-\\d{7,8})|(1[0-9]{10})|(\\d{8}))$");
			Matcher matcher = pattern.matcher(corContactTel);
			if (!matcher.matches()) {
				didRemark += " 联系电话不符合规则";
			}
		} else {
			didRemark += " 联系人电话为空";
		}

		if (!"".equals(busincomeofpreyear) && busincomeofpreyear != null) {
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,7}$");
			Matcher matcher = pattern.matcher(busincomeofpreyear);
			if (!matcher.matches()) {
				didRemark += " 上一年度销售收入不符合规则";
			}
		} else {
			didRemark += " 上一年度销售收入为空";
		}

		if (!"".equals(salesrevenue) && salesrevenue != null) {
			Pattern pattern = Pattern.compile("^[1-9]{1}\\d{0,7}$");
			Matcher matcher = pattern.matcher(salesrevenue);
			if (!matcher.matches()) {
				didRemark += " 本年度销售收入不符合规则";
			}
		} else {
			didRemark += " 本年度销售收入为空";
		}

		// Unlike the other fields, a blank value is allowed here. Only non-blank values other than
		// "是" or "否" are flagged.
		if (!"".equals(openFlag) && openFlag != null) {
			if (!"是".equals(openFlag) && !"否".equals(openFlag)) {
				didRemark += " 是否公开字段只能为空或者是或者否";
			}
		}

		if (!"".equals(pubTime) && pubTime != null) {
			// Must be exactly eight characters that parse strictly as yyyyMMdd. Non-lenient
			// parsing rejects out-of-range parts such as month 13 instead of rolling them over. A
			// date-formatted cell arrives as 19-character text and fails the length check.
			if (pubTime.length() == 8) {
				SimpleDateFormat sdh = new SimpleDateFormat("yyyyMMdd");
				try {
					sdh.setLenient(false);
					sdh.parse(pubTime);
				} catch (ParseException e1) {
					didRemark += " 日期格式不正确";
				}
			} else {
				didRemark += " 日期格式不正确";
			}
		} else {
			didRemark += " 发布日期为空";
		}
		// Keys are the names downstream code reads. The raw cell texts are stored as read,
		// alongside the resolved ids, dirFlag and didRemark.
		recordMap.put("corNo", corNo);
		recordMap.put("financeId", financeId);
		recordMap.put("financeClassNo", financeClassNo);
		recordMap.put("prdFlowNo", prdFlowNo);
		recordMap.put("dirFlag", dirFlag);
		recordMap.put("corName", corName);
		recordMap.put("orgCode", orgCode);
		recordMap.put("pubTime", pubTime);
		recordMap.put("financeName", financeName);
		recordMap.put("productName", productName);
		recordMap.put("financeAmt", financeAmt);
		recordMap.put("financeTime", financeTime);
		recordMap.put("beginrate", beginrate);
		recordMap.put("endrate", endrate);
		recordMap.put("guaType", guaType);
		recordMap.put("fprGuatype", fprGuatype);
		recordMap.put("financePurpose", financePurpose);
		recordMap.put("corContactName", corContactName);
		recordMap.put("corContactTel", corContactTel);
		recordMap.put("busincomeofpreyear", busincomeofpreyear);
		recordMap.put("salesrevenue", salesrevenue);
		recordMap.put("openFlag", openFlag);
		recordMap.put("financeStation", financeStation);
		recordMap.put("remark", remark);
		recordMap.put("didRemark", didRemark);
		return recordMap;
	}

	/**
	 * Cell i is stored under the i-th formatter name, starting at column 0. No database lookup or
	 * validation is done. A name beyond the row's cells gets "".
	 */
	private Map getRecordMap(HSSFRow row, String formatter)
			throws TranFailException {
		Map recordMap = new HashMap();
		StringTokenizer st = new StringTokenizer(formatter, "||");
		int idx = 0;
		while (st.hasMoreTokens()) {
			String fn = (String) st.nextElement();
			recordMap.put(fn, getCellContent(row, idx++, true));
		}
		return recordMap;
	}

	/**
	 * Only string and numeric cells produce text; any other cell type, and a missing cell, give
	 * "". Any error, including a null row, is logged and rethrown as the common parse failure.
	 */
	private String getCellContent(HSSFRow row, int index, boolean toInt)
			throws TranFailException {
		HSSFCell cell;
		// Without toInt, the default pattern keeps at most two decimals and drops trailing zeros.
		String format = "######.##";
		String result = null;

		try {
			cell = row.getCell(index);

			if (cell != null) {
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_STRING:
					result = cell.getRichStringCellValue().getString();
					break;
				case HSSFCell.CELL_TYPE_NUMERIC:

					// With toInt the number is rounded to an integer, so 3.14159 gives "3" rather
					// than "3.14". The rate columns pass false, so a numeric rate cell 4.35 is read
					// as "4.35". Large numbers such as an 11-digit phone are printed in full, without
					// exponent.
					if (toInt) {
						format = "#######";
					}
					// Date-formatted numeric cells become "yyyy-MM-dd HH:mm:ss" text whatever
					// toInt says.
					if (HSSFDateUtil.isCellDateFormatted(cell)) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						result = formatter.format(HSSFDateUtil.getJavaDate(cell
								.getNumericCellValue()));
					} else {
						// DecimalFormat rounds half-even by default, so with the integer pattern
						// 2.5 gives "2" and 3.5 gives "4".
						DecimalFormat df = new DecimalFormat(format);
						result = df.format(cell.getNumericCellValue());

					}
					break;
				}
			}
		} catch (Exception e) {
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);
			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}

		// Callers always get a non-null trimmed string, so a blank cell and a missing cell both
		// read as "".
		if (result == null) {
			return "";
		} else {
			result = result.trim();
			return result;
		}
	}

	/**
	 * Writing is not supported by this parser; the call returns without doing anything.
	 */
	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName,
			String encoding) throws TranFailException {
	}
}
