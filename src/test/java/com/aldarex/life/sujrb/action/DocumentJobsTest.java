/*
 * Exercises the document-producing actions by posting their parameters through post and data from
 * ValueListJobsTest, then opening what they write to disk: CSV downloads, PDFs read back with
 * iText, merged PDFs, and avatar images decoded with ImageIO. The PDF tests share pdfData, which
 * appends two rows of list parameters after the caller's own fields, and text, which reads page
 * one of a written PDF. The avatar test needs a session, so uploadAsCustomer logs on as rzuser
 * before each multipart post. servedFor then reads the stored image back through a freshly
 * initialised IconDownloadAction servlet. FileActionsTest reuses uploadAsCustomer for its FTP
 * upload.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.data;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.mvc.upload.UploadControllersTest;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** The file jobs of the sujrb actions G to Q: a list's download file, the PDFs built and merged, the avatar. */
public class DocumentJobsTest {

	/**
	 * Opens the PDF at the given path and returns the text iText extracts from the first page
	 * only. The reader is closed in finally, so the file is released even when extraction throws.
	 */
	private static String text(String pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		try {
			return PdfTextExtractor.getTextFromPage(reader, 1);
		} finally {
			reader.close();
		}
	}

	@Test
	public void listIsWrittenAsADownloadFile() throws Exception {
		// The list fields are posted flat under the corList prefix. data unwraps the success
		// reply, whose downloadFile is a local path that is read back as UTF-8.
		String file = data(post("publicDownloadForCorpor", "fileType", "csv", "corList.corNo", "C1", "corList.corName", "甲公司",
				"corList.creditAmt", "500000")).getString("downloadFile");
		String csv = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		// The header must be the very first line. Each cell is quoted and ends in a tab, as the
		// contains check spells out.
		assertTrue(csv, csv.startsWith("企业编号,企业名称,授信金额"));
		assertTrue(csv, csv.contains("\"C1\t\",\"甲公司\t\",\"500000\t\""));
		// The unsupported fileType "doc" yields EBCB0501 instead of a file.
		assertEquals("EBCB0501", post("publicDownloadForCorpor", "fileType", "doc", "corList.corNo", "C1").getString("ec"));
	}

	@Test
	public void filingFormAndLetterAreNamedBySheet() throws Exception {
		// sheetNo 17 appears zero-padded to six digits, 000017, with the current year in the
		// brackets. The year is taken from new Date(), so the expected name follows the clock.
		String formFile = data(post("generateMultiplePDFs", pdfData("sheetNo", "17", "orgName", "示例机构"))).getString("pdfFile");
		assertTrue(formFile, formFile.endsWith("示例机构信保贷（" + new SimpleDateFormat("yyyy").format(new Date()) + "）第（000017）号.pdf"));
		assertTrue(text(formFile).contains("承保项目备案表"));
		// The letter takes its file name from confirmSheetPath as given. Its text carries the
		// company of the first pdfData row.
		String letterFile = data(post("generateMultiplePDFsLetter", pdfData("confirmSheetPath", "信保贷（2023）第（25）号.pdf")))
				.getString("pdfFile");
		assertTrue(letterFile, letterFile.endsWith("信保贷（2023）第（25）号.pdf"));
		String letterText = text(letterFile);
		assertTrue(letterText, letterText.contains("信保额度确认函") && letterText.contains("示例科技有限公司"));
	}

	@Test
	public void pdfsThatCannotBeBuiltAnswerAnError() throws Exception {
		// Without the pdfDataList rows the form cannot be built, so ec is anything but "0".
		assertEquals(false, "0".equals(post("generateMultiplePDFs", "sheetNo", "17", "orgName", "示例机构").getString("ec")));
		// flaAmt given as non-numeric text makes the notice fail with "pdf build failed".
		assertEquals("pdf build failed", post("generatePDFsDOC", "fprProname", "苏科贷", "corName", "示例科技有限公司", "flaAmt", "三百",
				"applyDate", "2024-03-05", "fprProtype", "1").getString("ec"));
	}

	/** The fields given, then two rows of the filing form and letter data (the documents are made from the first). */
	private static String[] pdfData(String... fields) {
		// The list is copied into an ArrayList because the list from Arrays.asList is fixed-size
		// and cannot take the added rows.
		java.util.List<String> params = new java.util.ArrayList<String>(java.util.Arrays.asList(fields));
		for (String corName : new String[] { "示例科技有限公司", "示例二号有限公司" }) {
			String[] row = { "financeName", "甲银行", "creGuaBranchId", "乙保险", "corName", corName, "pciUsedAmt", "100", "pciUseAmt", "400",
					"groupCreditAmt", "50", "loaStartDate", "20240101", "loaEndDate", "20241231", "loaReditAmt", "50", "loaReceiptNo", "JJ001",
					"loaditNo", "HT001", "guaPolicynum", "BD001", "creDealUser", "王五" };
			// Each pair row[i], row[i+1] becomes the key "pdfDataList.<field>" followed by its
			// value. The row holds 26 entries, so it gives 13 pairs.
			for (int i = 0; i + 1 < row.length; i += 2) {
				params.add("pdfDataList." + row[i]);
				params.add(row[i + 1]);
			}
		}
		return params.toArray(new String[0]);
	}

	@Test
	public void approvalNoticeIsNumberedByProductSealedAndRefusesPathNames() throws Exception {
		// The fields are name/value pairs, so index 3 holds the corName value, which is replaced
		// later to test path rejection.
		String[] fields = { "fprProname", "苏科贷", "corName", "示例科技有限公司", "flaAmt", "300", "applyDate", "2024-03-05",
				"financeName", "甲银行", "fprProtype", "1", "confirmSheetNo", "000001", "pciTotalAmt", "500", "amt", "" };
		JSONObject notice = data(post("generatePDFsDOC", fields));
		// The expected number contains the year 2024 from applyDate, followed by the six-digit
		// confirmSheetNo 000001.
		assertEquals("FKSKD12024000001", notice.getString("confirmSheetNo"));
		// The returned path joins product name, company and flaAmt with underscores.
		assertEquals("苏科贷_示例科技有限公司_300.pdf", notice.getString("path"));
		assertTrue(text(notice.getString("noticeFile")).contains("示例科技有限公司"));
		PdfReader reader = new PdfReader(notice.getString("noticeFile"));
		// the seal (images/gongzhang.png under the web application's root) on the last page
		assertTrue(reader.getPageN(reader.getNumberOfPages()).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT) != null);
		reader.close();
		// A company name with ../ would climb out of the target folder through the file name, so
		// the action answers "invalid file name".
		fields[3] = "甲/../../示例";
		assertEquals("invalid file name", post("generatePDFsDOC", fields).getString("ec"));
	}

	@Test
	public void anUploadTheCheckAcceptsIsMergedBehindACoverUnderAFreeName() throws Exception {
		// nanoTime makes the folder unique per run, so the first merge finds no earlier file with
		// its name. corName reuses the folder name.
		String folder = "gqmerge" + System.nanoTime();
		File dir = new File(LifeFile.getFileRootPath(), folder);
		dir.mkdirs();
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(new File(dir, "apply.pdf")));
		doc.open();
		doc.add(new Paragraph("application form"));
		doc.close();
		// The check runs in a logged-on session and must answer "0" for the very file that
		// mergePDFs then merges.
		String appKey = PersonalLogonJobsTest.logon("0", "rzuser");
		assertEquals("0", PersonalLogonJobsTest.post("judgeFileNormal", "appKey", appKey, "filePath", "upload/" + folder, "fileName", "apply.pdf")
				.getString("ec"));
		// Two attachment rows are posted. The first names the apply.pdf written above; the second
		// names a file that was never written, and the merge still succeeds.
		String[] fields = { "totalAmt", "300", "financeName", "甲银行", "corName", folder, "fprProtype", "2",
				"attachList.filePath", "upload/" + folder, "attachList.path", "apply.pdf", "attachList.type", "1",
				"attachList.filePath", "upload/" + folder, "attachList.path", "skipped.pdf", "attachList.type", "23" };
		JSONObject first = data(post("mergePDFs", fields));
		String name = first.getString("mergedName");
		// The expected name is the product prefix for fprProtype 2, then the company (the folder
		// name) and totalAmt 300, joined by underscores.
		assertEquals("科技贷_" + folder + "_300.pdf", name);
		PdfReader merged = new PdfReader(first.getString("mergedPath") + File.separator + name);
		// At least two pages are expected: a cover, then the application page. The application
		// text is found on the last page.
		assertTrue(merged.getNumberOfPages() >= 2);
		assertTrue(PdfTextExtractor.getTextFromPage(merged, merged.getNumberOfPages()).contains("application form"));
		merged.close();
		// Posting the same fields again finds the first file already present and gets "(1)" before
		// the extension rather than the same name.
		assertEquals("科技贷_" + folder + "_300(1).pdf", data(post("mergePDFs", fields)).getString("mergedName"));
	}

	/** The reply of a multipart POST (parts as UploadControllersTest.upload gives them) in the session of customer R9001. */
	static JSONObject uploadAsCustomer(String actionId, Object... parts) throws Exception {
		// Logs on with logonType 0 as alias rzuser to get an appKey. The key is added to the
		// multipart request so the upload runs in that customer's session. The reply body is
		// parsed as UTF-8 JSON.
		String appKey = data(post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser")).getString("appKey");
		MockHttpServletRequest request = UploadControllersTest.upload(actionId, parts);
		request.addParameter("appKey", appKey);
		return new JSONObject(new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8"));
	}

	@Test
	public void avatarIsStoredAndServedResized() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 130×138 image is expected to be served at half size, 65×69.
		ImageIO.write(new BufferedImage(130, 138, BufferedImage.TYPE_INT_RGB), "png", png);
		data(uploadAsCustomer("iconUpload", "uploadFile@me.png", png.toByteArray()));

		// R9001 is the customer of the session that uploadAsCustomer opens.
		BufferedImage served = ImageIO.read(new ByteArrayInputStream(servedFor("R9001")));
		assertEquals(65, served.getWidth());
		assertEquals(69, served.getHeight());
		// An unknown customer gets an empty body.
		assertEquals(0, servedFor("nobody").length);
		// A .txt part is refused by its type, and the reason comes back in em.
		assertEquals("文件上传类型有误", uploadAsCustomer("iconUpload", "uploadFile@me.txt", "text").getString("em"));
		// a cut image is not stored as the avatar
		assertEquals("EBLN0000", uploadAsCustomer("iconUpload", "uploadFile@me.png", Arrays.copyOf(png.toByteArray(), 60)).getString("ec"));
	}

	private static byte[] servedFor(String customerId) throws Exception {
		IconDownloadAction servlet = new IconDownloadAction();
		// Each call builds and initialises a fresh servlet over an empty temporary web root with a
		// file-system resource loader. It then serves one GET carrying customerId and returns the
		// raw response bytes.
		servlet.init(new MockServletConfig(new MockServletContext(Files.createTempDirectory("gqweb").toString(), new FileSystemResourceLoader())));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/iconDownload.srv");
		request.addParameter("customerId", customerId);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsByteArray();
	}
}
