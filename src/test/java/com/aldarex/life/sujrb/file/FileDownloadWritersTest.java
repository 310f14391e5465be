/*
 * Drives the download writers end to end through a logged-on session, comparing what they write
 * with what parsers read back. The first test posts a two-row pay list to
 * batchTransferFileDownload once per format (csv, xml, xls). It expects the file inside a dated
 * folder under the tempDownloadDir setting. It then uploads the file's bytes to batchFileParse and
 * checks the rows that come back. The second test sends jrbFileDownload requests that carry the
 * session and appKey, and reads each format with its own parser. The header row comes first, so
 * record n sits at row n.
 */
package com.aldarex.life.sujrb.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.mvc.upload.UploadControllersTest;
import com.aldarex.life.sujrb.SujrbLogon;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The file writers of the downloads: batchTransferFileDownload.do writes a pay file that batchFileParse.do
 * reads back; jrbFileDownload.do writes the session's list numbered (序号) and serves it.
 */
public class FileDownloadWritersTest {

	@Test
	public void payListIsWrittenAsAPayFileThatReadsBack() throws Exception {
		// One logon is reused for all three formats.
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// The expected folder is the setting's value with today's date appended as yyyyMMdd, for
		// example "20240105".
		String folder = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir") + new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (String type : new String[] { "csv", "xml", "xls" }) {
			// Repeated parameter names are paired by position. Row 1 takes the first payAccount,
			// recAccount, name and amount plus payRem "jan"; row 2 takes the second set plus
			// "feb". totalAmount 30.50 equals 10.25 + 20.25.
			JSONObject reply = new JSONObject(logon.post("batchTransferFileDownload", "fileType", type, "totalAmount", "30.50",
					"payList.payAccount", "6222001", "payList.recAccount", "6222002", "payList.recAccountName", "李四", "payList.payAmount", "10.25",
					"payList.payAccount", "6222001", "payList.recAccount", "6222003", "payList.recAccountName", "王五", "payList.payAmount", "20.25",
					"payList.payRem", "jan", "payList.payRem", "feb"));
			// ec "0" means success, and the whole reply is printed as the message if it fails.
			assertEquals(reply.toString(), "0", reply.getString("ec"));
			File file = new File(reply.getJSONObject("cd").getString("downloadFile"));
			// new File(folder).getPath() normalises the expected path the same way File does for
			// getParent, so the two strings can be compared.
			assertTrue(type, file.isFile() && file.getParent().equals(new File(folder).getPath()));

			// posted back as the user uploads it; the parse checks the header's count and total
			JSONObject read = new JSONObject(UploadControllersTest.reply(UploadControllersTest.upload("batchFileParse", "batchType", "1",
					"uploadFile@pay." + type, Files.readAllBytes(file.toPath()))));
			// totalNumber "2" shows that both posted rows were read back.
			assertEquals(type + read, "2", read.getJSONObject("cd").getString("totalNumber"));
			JSONObject second = read.getJSONObject("cd").getJSONArray("payList").getJSONObject(1);
			// The four fields are joined so that one assertion reports them all at once.
			assertEquals(type, "6222003|王五|20.25|feb", second.getString("recAccount") + "|" + second.getString("recAccountName") + "|"
					+ second.getString("payAmount") + "|" + second.getString("payRem"));
		}
	}

	/**
	 * Builds a jrbFileDownload request with two jrbList rows. It attaches the logon's appKey and
	 * HTTP session so that the handler serves that user.
	 */
	private static byte[] download(SujrbLogon logon, String fileType) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("jrbFileDownload", "fileType", fileType, "jrbList.accountNo", "6222001",
				"jrbList.amount", "10.00", "jrbList.accountNo", "6222002", "jrbList.amount", "20.50");
		request.addParameter("appKey", logon.appKey);
		request.setSession(logon.http);
		request.addHeader("User-Agent", "Mozilla/5.0 Firefox/115.0");
		return WebTestSupport.serve(request).getContentAsByteArray();
	}

	@Test
	public void sessionListIsServedNumberedInEachFormat() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");

		// Lines are split on CRLF. Index 0 is the header, and index 2 is the second record, whose
		// 序号 is 2 because numbering starts at 1.
		String[] txt = new String(download(logon, "txt"), StandardCharsets.UTF_8).split("\r\n");
		assertEquals("序号|账号|金额", txt[0]);
		assertEquals("2|6222002|20.50", txt[2]);

		// Row 0 of the first sheet is the header, so row 2 holds record 2.
		HSSFSheet xls = new HSSFWorkbook(new ByteArrayInputStream(download(logon, "xls"))).getSheetAt(0);
		assertEquals("序号|账号", xls.getRow(0).getCell(0).getStringCellValue() + "|" + xls.getRow(0).getCell(1).getStringCellValue());
		assertEquals("2|6222002", xls.getRow(2).getCell(0).getStringCellValue() + "|" + xls.getRow(2).getCell(1).getStringCellValue());

		Document xml = new SAXReader().read(new ByteArrayInputStream(download(logon, "xml")));
		List records = xml.selectNodes("/GZFile/RecordList/Record");
		assertEquals(2, records.size());
		// XPath positions count from 1, so Record[2] is the second record.
		assertEquals("2", xml.valueOf("/GZFile/RecordList/Record[2]/序号"));
		assertEquals("6222002", xml.valueOf("/GZFile/RecordList/Record[2]/账号"));

		// Only the text of page 1 is read, and only the presence of the values is checked, not
		// their layout.
		String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(download(logon, "pdf")), 1);
		assertTrue(pdf, pdf.contains("6222001") && pdf.contains("6222002") && pdf.contains("20.50"));
	}
}
