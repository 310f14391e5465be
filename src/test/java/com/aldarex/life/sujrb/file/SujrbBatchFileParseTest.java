package com.aldarex.life.sujrb.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.life.WebTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Uploaded batch files parsed by their type (pay files) or by the batch type (enterprise files). */
public class SujrbBatchFileParseTest {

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

	private static Context payFile(File file) throws Exception {
		return WebTestSupport.runFlow("jrbBatchPayParse", "parse", "uploadFile", new GENEMultipartFile("uploadFile", file.getPath(), file.getName()));
	}

	private static String code(String flowId, Object... fields) throws Exception {
		try {
			WebTestSupport.runFlow(flowId, "parse", fields);
			return "passed";
		} catch (GENEException e) {
			return e.getErrorCode();
		}
	}

	private static Object[] payRow(String recAccount, double amount) {
		return new Object[] { "6222001", "张三", recAccount, "李四", "本行", "", "1", "01", Double.valueOf(amount), "0", "0", "1", "工资", "一月" };
	}

	@Test
	public void xlsPayFileTotalsItsAmounts() throws Exception {
		Context ctx = payFile(xls(new Object[] { "总金额", Double.valueOf(30.5), "总笔数", Double.valueOf(2) }, new Object[] { "付款账号" },
				payRow("6222002", 10.25), payRow("6222003", 20.25)));
		assertEquals("2", ctx.get("totalNumber"));
		KeyedCollection second = (KeyedCollection) ((IndexedCollection) ctx.getDataElement("recordList")).get(1);
		assertEquals("6222003|20.25", second.get("recAccount") + "|" + second.get("payAmount"));
	}

	@Test
	public void payFileWhoseTotalsDifferOrOfUnknownTypeIsRefused() throws Exception {
		File wrongTotal = xls(new Object[] { "总金额", Double.valueOf(30), "总笔数", Double.valueOf(2) }, new Object[] { "付款账号" },
				payRow("6222002", 10.25), payRow("6222003", 20.25));
		assertEquals("EBCB0502", code("jrbBatchPayParse", "uploadFile", new GENEMultipartFile("f", wrongTotal.getPath(), "f.xls")));
		File doc = temp(".doc");
		assertEquals("EBCB0501", code("jrbBatchPayParse", "uploadFile", new GENEMultipartFile("f", doc.getPath(), "f.doc")));
	}

	@Test
	public void xmlPayFileKeepsItsFirstRecord() throws Exception {
		File xml = temp(".xml");
		StringBuilder record = new StringBuilder("<Record>");
		for (String name : "payAccount payAccountName recAccount recAccountName recAccountOpenBank unionBankNo channel currencyType recBankType transferTowardType rmtType payUse payRem".split(" ")) {
			record.append('<').append(name).append(">1</").append(name).append('>');
		}
		record.append("<payAmount>0.00</payAmount></Record>");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Summary><SumRecords>2</SumRecords><SumMoney>0.00</SumMoney>"
				+ "</Summary><RecordList>" + record + record + "</RecordList></Root>").getBytes("UTF-8"));
		assertEquals("2", payFile(xml).get("totalNumber"));
	}

	@Test
	public void companyFileOfBatchType6IsCheckedRowByRow() throws Exception {
		File file = xls(new Object[] { "机构代码", "统一社会信用代码", "企业名称" }, new Object[] { "B001", "91110000MA00AAAA1X", "甲公司(北京)" },
				new Object[] { "B001", "bad code!", "乙公司" }, new Object[] { "结束" });
		Context ctx = WebTestSupport.runFlow("jrbBatchTypeParse", "parse", "uploadFile", file.getPath(), "batchType", "6");
		IndexedCollection rows = (IndexedCollection) ctx.getDataElement("recordList");
		assertEquals("2", ctx.get("totalNumber"));
		assertEquals("甲公司（北京）|", ((KeyedCollection) rows.get(0)).get("corName") + "|" + ((KeyedCollection) rows.get(0)).get("didRemark"));
		assertTrue(String.valueOf(((KeyedCollection) rows.get(1)).get("didRemark")).contains("统一社会信用代码不符合规则"));
		File xlsx = temp(".xls");
		Files.write(xlsx.toPath(), "not an excel file".getBytes());
		assertEquals("excelError", code("jrbBatchTypeParse", "uploadFile", xlsx.getPath(), "batchType", "6"));
	}
}
