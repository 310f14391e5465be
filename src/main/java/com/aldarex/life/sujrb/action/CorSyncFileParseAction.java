/*
 * Reads the first worksheet of an .xlsx file named in the context and turns each data row into a
 * KeyedCollection appended to the output collection. Sheet columns map by position to the
 * configured output field names. setOutputFields and setTitles must run before execute, because
 * both lists are read by index while rows are parsed. The opFlag context value picks the mode: "1"
 * copies rows as they are, and "2" also checks four titled columns against the data_dictionary
 * table through getFromDataDictionary and drops rows that fail. Row success and failure counts are
 * written back to the context at the end.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * Description: 核心同步信息文件解析处理
 * </p>
 */

public class CorSyncFileParseAction extends LifeAction {

	/**
	 * 字段分隔符
	 */
	private static final String FIELD_SEPERATOR = "||";

	/**
	 * 文件路径全名
	 */
	private String uploadFile;

	/**
	 * 整理后输出的数据集合定义变量
	 */
	private String iCollName;


	/**
	 * 批量明细表类型
	 */
	private String batchType;
	/**
	 * 读取记录时对应的字段名称列表
	 */
	private List outputFields;

	/**
	 * 文件字段名列表
	 */
	private List titles;

	/**
	 * 解析上传的Excel文件
	 *
	 * @param context 内容上下文信息
	 * @return 返回码("0": 成功, 其它 ：失败)
	 * @throws TranFailException Gene定义的事务处理异常
	 */
	public String execute(Context context) throws TranFailException {
		// 1. 读取文件全名
		String filePathName = (String) context.get(uploadFile);
		// iCollName holds a context key, not the collection itself; the collection found under
		// that key receives one KeyedCollection per accepted row.
		IndexedCollection outputIColl = (IndexedCollection) context.get(iCollName);

		// Rows that produce error text put a KeyedCollection holding a ts_status field into this
		// collection through setDataElement.
		IndexedCollection corImportTaskList = (IndexedCollection)context.get("corImportTaskList");

		// Any value other than "1" or "2" skips both loops, so no rows are read and both counts
		// are stored as 0.
		String opFlag = context.get("opFlag").toString();//导表类型

		// 获取文件扩展名
		LifeFile.getFileType(filePathName);
		int successCount = 0;
		int faileCount = 0;
		FileInputStream fileIn = null;
		// Any exception inside this block, such as a missing file or one that is not valid .xlsx,
		// becomes a TranFailException; finally closes the stream in every case.
		try {
			XSSFWorkbook wookbook=null;
			XSSFSheet sheet=null;
			XSSFRow row = null;
			fileIn = new FileInputStream(filePathName);
			wookbook = new XSSFWorkbook(fileIn);

			sheet = wookbook.getSheetAt(0);// 获取第一个工作表
			// getLastRowNum is the zero-based index of the last row, so starting at 1 skips the
			// header row and "<= rowNum" reads up to and including that index.
			int rowNum = sheet.getLastRowNum();// 获取第一个worksheet的行数
			if("1".equals(opFlag)){
				for (int i = 1; i <= rowNum; i++) {
					StringBuilder sb = new StringBuilder();
					row = sheet.getRow(i);
					// A row that POI holds no record for counts as a failure but does not end the
					// loop.
					if (row == null) {
						faileCount++;
						continue;
					}
					KeyedCollection kc = new KeyedCollection();
					// A first cell reading exactly 结束 ends parsing; that row and every row after
					// it are neither counted nor stored.
					if(row.getCell(0) != null && "结束".equals(cellText(row.getCell(0)))){
						break;
					}
					// A row is accepted when at least one of columns 0 to 2 has non-empty text; a
					// row with data only in later columns counts as an all-empty failure.
					if((row.getCell(0) != null && !StringUtils.isEmpty(cellText(row.getCell(0)))) || (row.getCell(1) != null && !StringUtils.isEmpty(cellText(row.getCell(1)))) || (row.getCell(2) != null && !StringUtils.isEmpty(cellText(row.getCell(2)))) ) {
						// Column j fills field j, so cells beyond outputFields.size() are ignored
						// and a missing cell is stored as an empty string.
						for (int j = 0; j < outputFields.size(); j++) {
							XSSFCell cell = row.getCell(j);
							// A GENEException from addDataField only skips that one field; the row
							// is still counted as a success.
							try{
								// Each field name and its cell text is echoed to standard output.
								System.out.println("==="+emptyToStr(outputFields.get(j))+"===="+cellText(cell));
								kc.addDataField(emptyToStr(outputFields.get(j)), cellText(cell));
							}catch (GENEException e){
								e.printStackTrace();
							}
						}

						successCount++;
						outputIColl.addDataElement(kc);
						if(!StringUtils.isEmpty(sb.toString())){
							KeyedCollection kc1 = new KeyedCollection();
							kc1.addDataField("ts_status", sb.toString());
							corImportTaskList.setDataElement(kc1);
						}
					} else {
						// The message uses the sheet row index; for example, i = 4 gives 第4行字段均为空.
						sb.append("第"+i+"行字段均为空");
						faileCount++;
					}

				}
			}else if ("2".equals(opFlag)){ // 需校验数据字典的导入
				for (int i = 1; i <= rowNum; i++) {
					StringBuilder sb = new StringBuilder();
					row = sheet.getRow(i);
					if (row == null) {
						faileCount++;
						continue;
					}
					KeyedCollection kc = new KeyedCollection();
					if(row.getCell(0) != null && "结束".equals(cellText(row.getCell(0)))){
						break;
					}
					if((row.getCell(0) != null && !StringUtils.isEmpty(cellText(row.getCell(0)))) || (row.getCell(1) != null && !StringUtils.isEmpty(cellText(row.getCell(1)))) || (row.getCell(2) != null && !StringUtils.isEmpty(cellText(row.getCell(2)))) ) {
						for (int j = 0; j < outputFields.size(); j++) {
							XSSFCell cell = row.getCell(j);
							// titles needs at least outputFields.size() entries, because
							// titles.get(j) is read for every column j in this mode.
							if("新兴产业分类".equals(titles.get(j))) {
								String str = cellText(cell);
								// An empty result, whether from no match or from a failed lookup,
								// marks the column as mismatched.
								String dd = getFromDataDictionary((String) titles.get(j),str);
								if(StringUtils.isEmpty(dd)){
									// For row index 3 failing on 上市板块, the text is 第3行,上市板块字段不匹配.
									sb.append("第" + i + "行," + titles.get(j) + "字段不匹配");
									faileCount++;
									// break stops reading this row's remaining columns; the partly
									// filled kc is then neither added nor counted as a success.
									break;
								}
							}else if("上市板块".equals(titles.get(j))) {
								String str = cellText(cell);
								String dd = getFromDataDictionary((String) titles.get(j),str);
								if(StringUtils.isEmpty(dd)){
									sb.append("第" + i + "行," + titles.get(j) + "字段不匹配");
									faileCount++;
									break;
								}
							}else if("企业资质".equals(titles.get(j))) {
								String str = cellText(cell);
								String dd = getFromDataDictionary((String) titles.get(j),str);
								if(StringUtils.isEmpty(dd)){
									sb.append("第" + i + "行," + titles.get(j) + "字段不匹配");
									faileCount++;
									break;
								}
							}else if("帐户类别".equals(titles.get(j))) {
								String str = cellText(cell);
								String dd = getFromDataDictionary((String) titles.get(j),str);
								if(StringUtils.isEmpty(dd)){
									sb.append("第" + i + "行," + titles.get(j) + "字段不匹配");
									faileCount++;
									break;
								}
							}
							try{
								System.out.println("==="+emptyToStr(outputFields.get(j))+"===="+cellText(cell));
								kc.addDataField(emptyToStr(outputFields.get(j)), cellText(cell));
							}catch (GENEException e){
								e.printStackTrace();
							}
						}

						if(StringUtils.isEmpty(sb.toString())){
							successCount++;
							outputIColl.addDataElement(kc);
						}
						// The row's mismatch text is handed to corImportTaskList as a ts_status
						// entry.
						if(!StringUtils.isEmpty(sb.toString())){
							KeyedCollection kc1 = new KeyedCollection();
							kc1.addDataField("ts_status", sb.toString());
							corImportTaskList.setDataElement(kc1);
						}
					} else {
						sb.append("第"+i+"行字段均为空");
						faileCount++;
					}

				}
			}

			// The counts are stored only when parsing ends without an exception; a file that
			// can't be read fails the transaction.
			context.setDataValue("failCount",faileCount);
			context.setDataValue("successCount",successCount);

		} catch (Exception e) {
			e.printStackTrace();
			throw new TranFailException("excelError", "文件解析失败", e);
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// "0" is returned whenever no exception escapes, even if every row failed; per-row
		// outcomes show only in failCount and successCount.
		return "0";
	}

	/**
	 * Looks for a data_dictionary row whose CODE equals the column title and whose NAME equals the
	 * cell text. It returns the first column of the first match as a string, or "" when nothing
	 * matches or the query throws TranFailException. A new connection is opened on each call and
	 * closed in finally, so each checked cell costs one connection and one query.
	 */
	private String getFromDataDictionary(String str,String cellValue) {
		Connection connection = null;
		try{
			connection = LifeDBAccess.getConnection();
			String ddCheckSql = "SELECT dd.`CODE` FROM data_dictionary dd WHERE dd.`CODE` = ? AND dd.`NAME` = ? LIMIT 1";
			List inputList = new LinkedList();
			inputList.add(str);
			inputList.add(cellValue);
			List ddCheckList = LifeDBAccess.querySingleResult(connection, ddCheckSql,inputList,1);
			if (ddCheckList.size() <= 0) {
				return "";
			}
			return String.valueOf(ddCheckList.get(0));
		}catch (TranFailException e){
			e.printStackTrace();
			return "";
		}finally {
			try{
				if (connection != null) {
					connection.close();
				}
			}catch (SQLException e){
				e.printStackTrace();
			}

		}

	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setBatchType(String batchType) {
		this.batchType = batchType;
	}

	/**
	 * StringTokenizer treats each character of "||" as a delimiter and drops empty tokens, so "行业
	 * || 名称" and "行业|名称" both give [行业, 名称] after trimming.
	 */
	public void setTitles(String titles) {
		//# || 分割的titles
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(titles, FIELD_SEPERATOR);
		while(toke.hasMoreElements()) {
			String input = (String)toke.nextElement();
			result.add(input.trim());
		}
		this.titles = result;
	}

	/**
	 * Parsed the same way as setTitles; the order of the resulting list decides which sheet column
	 * fills which field.
	 */
	public void setOutputFields(String outputFields) {

		//   # || 分割的outputFields
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
		while(toke.hasMoreElements()) {
			String input = (String)toke.nextElement();
			result.add(input.trim());
		}
		this.outputFields = result;
	}

	/**
	 * 空值返回空字符串
	 * @param obj
	 * @return
	 */
	private String emptyToStr(Object obj) {
		// A null becomes "", so addDataField gets a non-null field name.
		if(obj == null) return "";
		return obj.toString();
	}

	/**
	 * 取单元格文本，空单元格返回空字符串
	 */
	private String cellText(XSSFCell cell) {
		if (cell == null) return "";
		// getStringCellValue throws IllegalStateException for numeric and boolean cells, and
		// DataFormatter then returns the text as the cell displays it; for example, a numeric 12
		// becomes "12".
		try {
			return cell.getStringCellValue();
		} catch (IllegalStateException e) {
			return new DataFormatter().formatCellValue(cell);
		}
	}
}
