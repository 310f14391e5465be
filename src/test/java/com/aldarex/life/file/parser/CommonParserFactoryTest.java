/*
 * Writes one row through the parser of each file type and reads the file back to check cells,
 * header and layout. write makes a temp file and calls writeToFile with the shared FIELDS, FORMATS
 * and UTF-8. The rows come from rows, which fills either a HashMap or a KeyedCollection. A totals
 * variant and the refusal of an unknown type are covered too.
 */
package com.aldarex.life.file.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The download files that the download actions write through CommonParserFactory and
 * CommonWithTotalParserFactory: rows of maps, the fields in order, each through its format ("0"
 * text, "3,yyyy-MM-dd" date), the titles as a header when there are some.
 */
public class CommonParserFactoryTest {

	/**
	 * Raw lists as writeToFile takes them; FIELDS, FORMATS and TITLES line up by index.
	 */
	static final List FIELDS = Arrays.asList("accNo", "name", "date");

	static final List FORMATS = Arrays.asList("0", "0", "3,yyyy-MM-dd");

	static final List TITLES = Arrays.asList("账号", "户名", "日期");

	static final String NL = System.getProperty("line.separator");

	/**
	 * Fills the given map with one row and wraps it in a mutable list, so either map type can be
	 * tried.
	 */
	static List rows(Map row) {
		row.put("accNo", "6222001");
		row.put("name", "Zhang");
		row.put("date", "20240105");
		return new ArrayList(Arrays.asList(row));
	}

	/** The file the parser of the type writes for the rows, left for the test to read. */
	static File write(String type, List titles, List rows) throws Exception {
		WebTestSupport.servlet();
		// The suffix follows the type; the file is removed when the JVM exits.
		File file = File.createTempFile("loaf", "." + type);
		file.deleteOnExit();
		CommonParserFactory.createParser(type).writeToFile(titles, rows, FIELDS, FORMATS, file.getPath(), "UTF-8");
		return file;
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void csvQuotesEachCellAndSkipsAnEmptyHeader() throws Exception {
		// Each cell is quoted with a tab before its closing quote, and the date 20240105 under
		// format "3,yyyy-MM-dd" becomes 2024-01-05.
		String row = "\"6222001\t\",\"Zhang\t\",\"2024-01-05\t\"" + NL;
		assertEquals("账号,户名,日期" + NL + row, text(write("csv", TITLES, rows(new HashMap()))));
		// The type is matched regardless of case, and empty titles give no header line.
		assertEquals(row, text(write("CSV", new ArrayList(), rows(new HashMap()))));
	}

	@Test
	public void txtSeparatesCellsWithBars() throws Exception {
		// The header is followed by the platform separator with any \n removed, then \r\n: on a
		// "\n" platform that is just \r\n, and on a "\r\n" platform it is \r then \r\n.
		assertTrue(text(write("txt", TITLES, rows(new HashMap()))).startsWith("账号|户名|日期" + NL.replace("\n", "") + "\r\n6222001|Zhang|2024-01-05"));
	}

	@Test
	public void xlsHasTheTitlesThenTheRows() throws Exception {
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(write("xls", TITLES, rows(new HashMap())))).getSheetAt(0);
		// Row 0 holds the titles and row 1 the first record.
		assertEquals("户名", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("2024-01-05", sheet.getRow(1).getCell(2).getStringCellValue());
	}

	@Test
	public void xmlTakesMapsAndNamesCellsByTitleElseField() throws Exception {
		String withTitles = text(write("xml", TITLES, rows(new HashMap())));
		// With titles each element is named after its title; with a KeyedCollection and no titles,
		// after its field.
		assertTrue(withTitles, withTitles.contains("<Record>" + NL + "\t\t\t<账号>6222001</账号>"));
		String withoutTitles = text(write("xml", new ArrayList(), rows(new KeyedCollection())));
		assertTrue(withoutTitles, withoutTitles.contains("<name>Zhang</name>"));
	}

	@Test
	public void pdfTableOfMaps() throws Exception {
		PDDocument pdf = PDDocument.load(write("pdf", new ArrayList(), rows(new HashMap())));
		try {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.contains("6222001") && text.contains("2024-01-05"));
		} finally {
			pdf.close();
		}
	}

	@Test
	public void csvWithTotalsLeadsWithTheTotals() throws Exception {
		File file = File.createTempFile("loaf", ".csv");
		file.deleteOnExit();
		CommonWithTotalParserFactory.createParser("csv").writeToFile(TITLES, rows(new HashMap()), FIELDS, FORMATS,
				Arrays.asList("合计", "1", "0.00"), file.getPath(), "UTF-8");
		// The totals, joined by bars, come first; the header and quoted rows follow as in plain
		// csv.
		assertTrue(text(file), text(file).startsWith("合计|1|0.00" + NL + "账号,户名,日期" + NL + "\"6222001\t\",\"Zhang\t\""));
	}

	@Test
	public void unknownTypeIsRefused() throws Exception {
		try {
			CommonParserFactory.createParser("doc");
			fail("created");
		} catch (TranFailException e) {
			// The type doc is refused with TranFailException code EBCB0501.
			assertEquals("EBCB0501", e.getErrorCode());
		}
	}
}
