package com.aldarex.life.sujrb.action;

import static com.aldarex.life.sujrb.action.ValueListJobsTest.data;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.failure;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.list;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.post;
import static com.aldarex.life.sujrb.action.ValueListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.mvc.upload.UploadControllersTest;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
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
		String file = data(post("publicDownloadForCorpor", "fileType", "csv", "corList.corNo", "C1", "corList.corName", "甲公司",
				"corList.creditAmt", "500000")).getString("downloadFile");
		String csv = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		assertTrue(csv, csv.startsWith("企业编号,企业名称,授信金额"));
		assertTrue(csv, csv.contains("\"C1\t\",\"甲公司\t\",\"500000\t\""));
	}

	@Test
	public void filingFormAndLetterAreNamedBySheet() throws Exception {
		Context form = WebTestSupport.runFlow("generateMultiplePDFs", "filingForm", "sheetNo", "17", "orgName", "示例机构", "pdfDataList", pdfData());
		String formFile = (String) form.get("pdfFile");
		assertTrue(formFile, formFile.endsWith("示例机构信保贷（" + new SimpleDateFormat("yyyy").format(new Date()) + "）第（000017）号.pdf"));
		assertTrue(text(formFile).contains("承保项目备案表"));
		Context letter = WebTestSupport.runFlow("generateMultiplePDFs", "letter", "confirmSheetPath", "信保贷（2023）第（25）号.pdf",
				"pdfDataList", pdfData());
		String letterFile = (String) letter.get("pdfFile");
		assertTrue(letterFile, letterFile.endsWith("信保贷（2023）第（25）号.pdf"));
		String letterText = text(letterFile);
		assertTrue(letterText, letterText.contains("信保额度确认函") && letterText.contains("示例科技有限公司"));
	}

	/** One row of the filing form and letter data. */
	private static Object pdfData() {
		return list("pdfDataList", row("financeName", "甲银行", "creGuaBranchId", "乙保险", "corName", "示例科技有限公司",
				"pciUsedAmt", "100", "pciUseAmt", "400", "groupCreditAmt", "50", "loaStartDate", "20240101", "loaEndDate", "20241231",
				"loaReditAmt", "50", "loaReceiptNo", "JJ001", "loaditNo", "HT001", "guaPolicynum", "BD001", "creDealUser", "王五"));
	}

	@Test
	public void approvalNoticeIsNumberedByProductAndRefusesPathNames() throws Exception {
		Object[] fields = { "fprProname", "苏科贷", "corName", "示例科技有限公司", "flaAmt", "300", "applyDate", "2024-03-05",
				"financeName", "甲银行", "fprProtype", "1", "confirmSheetNo", "000001", "pciTotalAmt", "500", "amt", "" };
		Context ctx = WebTestSupport.runFlow("generatePDFsDOC", "notice", fields);
		assertEquals("FKSKD12024000001", ctx.get("confirmSheetNo"));
		assertEquals("苏科贷_示例科技有限公司_300.pdf", ctx.get("path"));
		assertTrue(new File((String) ctx.get("noticeFile")).isFile());
		assertTrue(text((String) ctx.get("noticeFile")).contains("示例科技有限公司"));
		fields[3] = "甲/../../示例";
		assertEquals("invalid file name", failure("generatePDFsDOC", "notice", fields));
	}

	@Test
	public void attachmentsAreMergedBehindACoverUnderAFreeName() throws Exception {
		File dir = Files.createTempDirectory("gqmerge").toFile();
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(new File(dir, "apply.pdf")));
		doc.open();
		doc.add(new Paragraph("application form"));
		doc.close();
		Object[] fields = { "totalAmt", "300", "financeName", "甲银行", "corName", "合并公司" + System.nanoTime(), "fprProtype", "2",
				"attachList", list("attachList", row("filePath", dir.getPath(), "path", "apply.pdf", "type", "1"),
						row("filePath", dir.getPath(), "path", "skipped.pdf", "type", "23")) };
		Context first = WebTestSupport.runFlow("mergePDFs", "merge", fields);
		String name = (String) first.get("mergedName");
		assertEquals("科技贷_" + fields[5] + "_300.pdf", name);
		PdfReader merged = new PdfReader(first.get("mergedPath") + File.separator + name);
		assertTrue(merged.getNumberOfPages() >= 2);
		assertTrue(PdfTextExtractor.getTextFromPage(merged, merged.getNumberOfPages()).contains("application form"));
		merged.close();
		assertEquals("科技贷_" + fields[5] + "_300(1).pdf", WebTestSupport.runFlow("mergePDFs", "merge", fields).get("mergedName"));
	}

	/** The reply of a multipart POST (parts as UploadControllersTest.upload gives them) in the session of customer R9001. */
	static JSONObject uploadAsCustomer(String actionId, Object... parts) throws Exception {
		String appKey = data(post("pbUserLogon", "logonType", "0", "customerAlias", "rzuser")).getString("appKey");
		MockHttpServletRequest request = UploadControllersTest.upload(actionId, parts);
		request.addParameter("appKey", appKey);
		return new JSONObject(new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8"));
	}

	@Test
	public void avatarIsStoredAndServedResized() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(130, 138, BufferedImage.TYPE_INT_RGB), "png", png);
		data(uploadAsCustomer("iconUpload", "uploadFile@me.png", png.toByteArray()));

		BufferedImage served = ImageIO.read(new ByteArrayInputStream(servedFor("R9001")));
		assertEquals(65, served.getWidth());
		assertEquals(69, served.getHeight());
		assertEquals(0, servedFor("nobody").length);
		assertEquals("文件上传类型有误", uploadAsCustomer("iconUpload", "uploadFile@me.txt", "text").getString("em"));
	}

	private static byte[] servedFor(String customerId) throws Exception {
		IconDownloadAction servlet = new IconDownloadAction();
		servlet.init(new MockServletConfig(new MockServletContext(Files.createTempDirectory("gqweb").toString(), new FileSystemResourceLoader())));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/iconDownload.srv");
		request.addParameter("customerId", customerId);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsByteArray();
	}
}
