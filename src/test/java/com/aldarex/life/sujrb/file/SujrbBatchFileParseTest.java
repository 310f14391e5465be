/*
 * Builds batch files in memory, as xls through POI and csv or xml as text. Each file is posted as
 * the multipart part uploadFile to jrbBatchPayParse or jrbBatchTypeParse. Accepted files are
 * checked through cd's totalNumber and recordList, and refused ones through ec. Pay files are told
 * apart by their file suffix, and their header totals must match their rows. Enterprise files are
 * told apart by the batchType field, and their layouts are built by typed and ones. Each temporary
 * file is deleted when the JVM exits.
 */
package com.aldarex.life.sujrb.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.mvc.upload.UploadControllersTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Uploaded batch files parsed by their type (pay files) or by the batch type (enterprise files). */
public class SujrbBatchFileParseTest {

	/**
	 * File names are unique, and the suffix given is the one the pay parse uses to choose the file
	 * type.
	 */
	private static File temp(String suffix) throws Exception {
		File file = File.createTempFile("sujrb", suffix);
		file.deleteOnExit();
		return file;
	}

	/** An xls file of the rows given, each cell a String or a Double. */
	private static File xls(Object[]... rows) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// A Double becomes a numeric cell, which tests how numbers are read. Any other
				// value is cast to String, so a value of another type throws ClassCastException.
				if (rows[r][c] instanceof Double) {
					row.createCell(c).setCellValue((Double) rows[r][c]);
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
		File file = temp(".xls");
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
		return file;
	}

	/** The reply of the parse job to the file posted as multipart part uploadFile, with the fields given as name, value... */
	private static JSONObject post(String actionId, File file, String... fields) throws Exception {
		// The fields are copied into an Object[] so the byte array can follow them. For example,
		// {"batchType","8"} becomes {"batchType","8","uploadFile@sujrb….xls", bytes}.
		Object[] parts = Arrays.copyOf(fields, fields.length + 2, Object[].class);
		// The part name goes before the @ and the file name after it, so the parser sees the temp
		// file's suffix.
		parts[fields.length] = "uploadFile@" + file.getName();
		parts[fields.length + 1] = Files.readAllBytes(file.toPath());
		return new JSONObject(UploadControllersTest.reply(UploadControllersTest.upload(actionId, parts)));
	}

	private static JSONObject payFile(File file) throws Exception {
		return post("jrbBatchPayParse", file).getJSONObject("cd");
	}

	/**
	 * Returns only the ec code, which is what the refusal tests compare.
	 */
	private static String code(String actionId, File file, String... fields) throws Exception {
		return post(actionId, file, fields).getString("ec");
	}

	private static Object[] payRow(String recAccount, double amount) {
		// The row has 14 columns, with payer 6222001 张三 first and the amount as a numeric cell at
		// index 8.
		return new Object[] { "6222001", "张三", recAccount, "李四", "本行", "", "1", "01", Double.valueOf(amount), "0", "0", "1", "工资", "一月" };
	}

	@Test
	public void xlsPayFileTotalsItsAmounts() throws Exception {
		// Row 0 is the summary: total 30.5 and count 2, matching 10.25 + 20.25. Row 1 is a column
		// heading, and the records start at row 2.
		JSONObject cd = payFile(xls(new Object[] { "总金额", Double.valueOf(30.5), "总笔数", Double.valueOf(2) }, new Object[] { "付款账号" },
				payRow("6222002", 10.25), payRow("6222003", 20.25)));
		assertEquals("2", cd.getString("totalNumber"));
		JSONObject second = cd.getJSONArray("recordList").getJSONObject(1);
		assertEquals("6222003|20.25|6222001|张三", second.getString("recAccount") + "|" + second.getString("payAmount") + "|"
				+ second.getString("accountNo") + "|" + second.getString("customerAccountName"));
	}

	@Test
	public void csvPayFileRowsAreTransfers() throws Exception {
		File csv = temp(".csv");
		// The first line holds count then total ("2,30.50"). The records follow in the same
		// 14-column order as payRow.
		Files.write(csv.toPath(), ("2,30.50\n6222001,张三,6222002,李四,本行,,1,01,10.25,0,0,1,工资,一月\n"
				+ "6222001,张三,6222003,王五,本行,,1,01,20.25,0,0,1,工资,二月\n").getBytes("UTF-8"));
		JSONObject cd = payFile(csv);
		JSONObject first = cd.getJSONArray("recordList").getJSONObject(0);
		// payRem takes the last column, 一月, and not 工资.
		assertEquals("2|6222001|6222002|10.25|一月|1|0|0|1", cd.getString("totalNumber") + "|" + first.getString("accountNo") + "|"
				+ first.getString("recAccount") + "|" + first.getString("payAmount") + "|" + first.getString("payRem") + "|"
				+ first.getString("recBankType") + "|" + first.getString("rmtType") + "|" + first.getString("transferTowardType") + "|"
				+ first.getString("tranChannel"));
		// One record against a header that declares 2 records and 30.00 does not match, so the
		// file is refused with EBCB0502.
		Files.write(csv.toPath(), "2,30.00\n6222001,张三,6222002,李四,本行,,1,01,10.25,0,0,1,工资,一月\n".getBytes("UTF-8"));
		assertEquals("EBCB0502", code("jrbBatchPayParse", csv));
	}

	@Test
	public void payFileWhoseTotalsDifferOrOfUnknownTypeIsRefused() throws Exception {
		// The declared total is 30, but 10.25 + 20.25 = 30.5, so this file is refused.
		File wrongTotal = xls(new Object[] { "总金额", Double.valueOf(30), "总笔数", Double.valueOf(2) }, new Object[] { "付款账号" },
				payRow("6222002", 10.25), payRow("6222003", 20.25));
		assertEquals("EBCB0502", code("jrbBatchPayParse", wrongTotal));
		// A .doc suffix is an unknown type and gives EBCB0501 even though the file is empty.
		assertEquals("EBCB0501", code("jrbBatchPayParse", temp(".doc")));
		// A post with no uploadFile part at all gives EBLN0000.
		assertEquals("EBLN0000", new JSONObject(UploadControllersTest.reply(UploadControllersTest.upload("jrbBatchPayParse", "remark", "x")))
				.getString("ec"));
	}

	@Test
	public void xmlPayFileKeepsItsFirstRecord() throws Exception {
		File xml = temp(".xml");
		StringBuilder record = new StringBuilder("<Record>");
		// Each of the 13 fields is set to "1". Only payAmount is 0.00, so two records sum to the
		// summary's 0.00, and SumRecords matches the count of 2.
		for (String name : "payAccount payAccountName recAccount recAccountName recAccountOpenBank unionBankNo channel currencyType recBankType transferTowardType rmtType payUse payRem".split(" ")) {
			record.append('<').append(name).append(">1</").append(name).append('>');
		}
		record.append("<payAmount>0.00</payAmount></Record>");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Summary><SumRecords>2</SumRecords><SumMoney>0.00</SumMoney>"
				+ "</Summary><RecordList>" + record + record + "</RecordList></Root>").getBytes("UTF-8"));
		assertEquals("2", payFile(xml).getString("totalNumber"));
	}

	/** An xls file of batch type layout: a header of n cells (n > 0), the data row at row start, then 结束. */
	private static File typed(int n, int start, Object... data) throws Exception {
		// Math.max keeps a one-cell header when n is 0. For example, typed(18, 2, …) yields a
		// header, a blank row, the data row, and a 结束 row.
		Object[] header = new Object[Math.max(n, 1)];
		java.util.Arrays.fill(header, "列");
		Object[][] rows = new Object[start + 2][];
		for (int r = 0; r < rows.length; r++) {
			// Filler rows get one empty cell rather than null, because xls reads each row's
			// length.
			rows[r] = new Object[] { "" };
		}
		rows[0] = header;
		rows[start] = data;
		rows[start + 1] = new Object[] { "结束" };
		return xls(rows);
	}

	private static Object[] ones(int n) {
		Object[] cells = new Object[n];
		java.util.Arrays.fill(cells, "1");
		// Every cell is "1" except the first, which is the company name.
		cells[0] = "甲公司";
		return cells;
	}

	private static JSONObject first(String batchType, File file) throws Exception {
		JSONObject cd = post("jrbBatchTypeParse", file, "batchType", batchType).getJSONObject("cd");
		// Each caller expects exactly one record, and the method returns it.
		assertEquals("1", cd.getString("totalNumber"));
		return cd.getJSONArray("recordList").getJSONObject(0);
	}

	@Test
	public void eachBatchTypeGivesItsRecords() throws Exception {
		// Each entry gives the batchType, the header width, the data row index, and the field
		// expected to hold the company name. A width of 0 gives a one-cell header with 15 data
		// cells.
		Object[][] types = { { "5", 0, 1, "didCorName" }, { "7", 0, 1, "orgCode" }, { "10", 0, 1, "orgCode" }, { "11", 35, 2, "corName" },
				{ "12", 25, 2, "corName" }, { "13", 44, 2, "corName" }, { "14", 13, 1, "skdBsnsCorName" }, { "15", 0, 1, "organCodeep" },
				{ "16", 0, 1, "corpCode" } };
		for (Object[] t : types) {
			int n = (Integer) t[1];
			assertEquals((String) t[0], "甲公司", first((String) t[0], typed(n, (Integer) t[2], ones(n == 0 ? 15 : n))).optString((String) t[3]));
		}
		// The numeric cell 1000.0 must come back as "1000".
		assertEquals("1000", first("5", typed(0, 1, "甲公司", "已放款", "1", "城东支行", Double.valueOf(1000))).optString("didApplyAmt"));
	}

	@Test
	public void financingRequestsAreResolvedAgainstThePlatform() throws Exception {
		JSONObject debt = first("8", typed(18, 2, "示例制造有限公司", "91320500MA1XYZ0002", "20240105", "城东支行", "科技贷", "500", "12",
				"4.35", "5.5", "信用", "流动资金", "张三", "13800000000", "1000", "1200", "是", "苏州", ""));
		assertEquals("|COR002|F9001|PRD9001|01|1", debt.optString("didRemark") + "|" + debt.optString("corNo") + "|" + debt.optString("financeId")
				+ "|" + debt.optString("prdFlowNo") + "|" + debt.optString("fprGuatype") + "|" + debt.optString("dirFlag"));
		JSONObject equity = first("9", typed(15, 2, "示例制造有限公司", "91320500MA1XYZ0002", "20240105", "城东支行", "无此产品", "500", "12",
				"研发", "张三", "13800000000", "1000", "1200", "否", "苏州", ""));
		assertEquals("COR002", equity.optString("corNo"));
		assertTrue(equity.optString("didRemark").contains("此金融机构没有这个金融产品或当前产品未上架"));
		// A row of "1" values names no known company, so its didRemark reports 该企业不存在.
		assertTrue(first("8", typed(18, 2, ones(18))).optString("didRemark").contains("该企业不存在"));
	}

	@Test
	public void numericRatesKeepTheirDecimalsAndShortDatesAreRead() throws Exception {
		JSONObject debt = first("8", typed(18, 2, "示例制造有限公司", "91320500MA1XYZ0002", "20240105", "城东支行", "科技贷", "500", "12",
				Double.valueOf(4.35), Double.valueOf(5.5), "信用", "流动资金", "张三", "13800000000", "1000", "1200", "是", "苏州", ""));
		assertEquals("4.35|5.5", debt.optString("beginrate") + "|" + debt.optString("endrate"));
		// Each entry is the batchType, the header width and the column of the publish time.
		// "2024-1-5" must be read back as a time starting "2024-01-05 9:".
		for (int[] t : new int[][] { { 12, 25, 4 }, { 13, 44, 5 } }) {
			Object[] cells = ones(t[1]);
			cells[t[2]] = "2024-1-5";
			String publishTime = first(String.valueOf(t[0]), typed(t[1], 2, cells)).optString("publishTime");
			assertTrue(publishTime, publishTime.startsWith("2024-01-05 9:"));
		}
	}

	@Test
	public void batchFileOfWrongTemplateOrWithoutRowsIsRefused() throws Exception {
		// Type 11 passes with 35 header cells, so a header of 34 cells gives excelError.
		assertEquals("excelError", code("jrbBatchTypeParse", typed(34, 2, ones(34)), "batchType", "11"));
		// With 结束 where the data row should be, types 14 and 8 give excelError, but type 7 gives
		// EBCB0504.
		assertEquals("excelError", code("jrbBatchTypeParse", typed(13, 1, "结束"), "batchType", "14"));
		assertEquals("excelError", code("jrbBatchTypeParse", typed(18, 2, "结束"), "batchType", "8"));
		assertEquals("EBCB0504", code("jrbBatchTypeParse", typed(0, 1, "结束"), "batchType", "7"));
	}

	@Test
	public void companyFileOfBatchType6IsCheckedRowByRow() throws Exception {
		// Type 6 uses its own layout: a three-column named header with data from row 1 until 结束.
		// The half-width brackets in 甲公司(北京) come back full-width.
		File file = xls(new Object[] { "机构代码", "统一社会信用代码", "企业名称" }, new Object[] { "B001", "91110000MA00AAAA1X", "甲公司(北京)" },
				new Object[] { "B001", "bad code!", "乙公司" }, new Object[] { "结束" });
		JSONObject cd = post("jrbBatchTypeParse", file, "batchType", "6").getJSONObject("cd");
		JSONArray rows = cd.getJSONArray("recordList");
		assertEquals("2", cd.getString("totalNumber"));
		assertEquals("甲公司（北京）|", rows.getJSONObject(0).optString("corName") + "|" + rows.getJSONObject(0).optString("didRemark"));
		// The bad credit code is flagged on its own row, while totalNumber still counts both rows.
		assertTrue(rows.getJSONObject(1).optString("didRemark").contains("统一社会信用代码不符合规则"));
		File xlsx = temp(".xls");
		// The file has an .xls name but bytes that are not Excel, which gives excelError.
		Files.write(xlsx.toPath(), "not an excel file".getBytes());
		assertEquals("excelError", code("jrbBatchTypeParse", xlsx, "batchType", "6"));
	}
}
