/*
 * Drives the file actions either as multipart uploads through UploadControllersTest or as plain
 * posts through ReportListActionsTest.post, then checks reply codes and the files written. Inputs
 * are built in memory: temp writes a temporary file deleted when the JVM exits, enterpriseSheet
 * writes an xlsx with one row per string, and PNGs come from ImageIO. The FTP test starts a
 * loopback FTP server on port 18160 and stops it in finally. It uploads with
 * DocumentJobsTest.uploadAsCustomer, so the file is filed under customer R9001.
 */
package com.aldarex.life.sujrb.action;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.sujrb.action.ReportListActionsTest.list;
import static com.aldarex.life.sujrb.action.ReportListActionsTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.mvc.upload.UploadControllersTest;
import com.aldarex.life.sujrb.SujrbLogon;
import com.aldarex.standin.net.LoopbackFtpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The file jobs of the sujrb actions A to F: batch and enterprise files, reports, images, PDF, FTP. */
public class FileActionsTest {

	/**
	 * createTempFile makes an empty file with the prefix sujrbAF and the given suffix. The content
	 * is then written over it.
	 */
	private static File temp(String suffix, byte[] content) throws Exception {
		File file = File.createTempFile("sujrbAF", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), content);
		return file;
	}

	/** The reply of the upload job posted as multipart with the parts given as name, value...; "field@file" is a file part. */
	static JSONObject upload(String actionId, Object... parts) throws Exception {
		// UploadControllersTest.upload builds the multipart request, and reply serves it and
		// returns the body, which is parsed here as JSON.
		return new JSONObject(UploadControllersTest.reply(UploadControllersTest.upload(actionId, parts)));
	}

	@Test
	public void batchPayFileIsParsedIntoTheList() throws Exception {
		// The header's first field is the record count checked against the rows that follow. Each
		// record has 14 comma-separated fields.
		byte[] csv = ("2,0.00\n6222001,张三,6222002,李四,本行,,1,01,0.00,0,0,1,工资,一月\n"
				+ "6222001,张三,6222003,王五,本行,,1,01,0.00,0,0,1,工资,一月\n").getBytes(StandardCharsets.UTF_8);
		JSONObject cd = upload("batchFileParse", "batchType", "1", "uploadFile@pay.csv", csv).getJSONObject("cd");
		assertEquals("2", cd.getString("totalNumber"));
		assertEquals("6222003", cd.getJSONArray("payList").getJSONObject(1).getString("recAccount"));
	}

	@Test
	public void batchPayFileWithWrongCountOrTypeOrNoFileIsRefused() throws Exception {
		byte[] csv = "3,0.00\n6222001,张三,6222002,李四,本行,,1,01,0.00,0,0,1,工资,一月\n".getBytes(StandardCharsets.UTF_8);
		// A header claiming 3 records over one row gives EBCB0502. A .doc part gives EBCB0501, and
		// no file part at all gives EBLN0000.
		assertEquals("EBCB0502", upload("batchFileParse", "batchType", "1", "uploadFile@pay.csv", csv).getString("ec"));
		assertEquals("EBCB0501", upload("batchFileParse", "batchType", "1", "uploadFile@pay.doc", new byte[1]).getString("ec"));
		assertEquals("EBLN0000", upload("batchFileParse", "batchType", "1").getString("ec"));
	}

	@Test
	public void batchTransferDownloadRefusesAWrongTotalOrType() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// totalAmount 4.00 disagrees with the single 1.00 row, so the answer is EBFV0002. The doc
		// type gives EBCB0501 even when the totals agree.
		assertEquals("EBFV0002", new JSONObject(logon.post("batchTransferFileDownload", "fileType", "csv", "totalAmount", "4.00",
				"payList.payAccount", "6222001", "payList.payAmount", "1.00")).getString("ec"));
		assertEquals("EBCB0501", new JSONObject(logon.post("batchTransferFileDownload", "fileType", "doc", "totalAmount", "1.00",
				"payList.payAmount", "1.00")).getString("ec"));
	}

	private static byte[] enterpriseSheet(String... rows) throws Exception {
		XSSFWorkbook book = new XSSFWorkbook();
		XSSFSheet sheet = book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			// A null entry leaves row i uncreated, which leaves a gap in the sheet at that index.
			if (rows[i] == null) {
				continue;
			}
			XSSFRow row = sheet.createRow(i);
			// Cells are split on commas, so a row with fewer values simply has fewer cells.
			String[] cells = rows[i].split(",");
			for (int j = 0; j < cells.length; j++) {
				row.createCell(j).setCellValue(cells[j]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		return out.toByteArray();
	}

	@Test
	public void enterpriseSheetIsReadToItsLastRowAndCheckedAgainstTheDictionary() throws Exception {
		byte[] sheet = enterpriseSheet("企业名称,新兴产业分类,上市板块", "甲公司,新一代信息技术,主板", "乙公司,生物,科创板",
				"丙公司,高端装备制造,未上市");
		// With opFlag 2 the rows are checked: two rows are listed, the last data row among them,
		// and the counts are 2 successes and 1 failure.
		JSONObject checked = upload("corSyncFileParse", "opFlag", "2", "uploadFile@cor.xlsx", sheet).getJSONObject("cd");
		JSONArray rows = checked.getJSONArray("corImportList");
		assertEquals(2, rows.length());
		assertEquals("丙公司", rows.getJSONObject(1).getString("corName"));
		assertEquals("2|1", checked.get("successCount") + "|" + checked.get("failCount"));
		// With opFlag 1 all three rows count as successes.
		JSONObject copied = upload("corSyncFileParse", "opFlag", "1", "uploadFile@cor.xlsx", sheet).getJSONObject("cd");
		assertEquals("3|0", copied.get("successCount") + "|" + copied.get("failCount"));
		assertEquals("EBLN0000", upload("corSyncFileParse", "opFlag", "1").getString("ec"));
		// a file that is no workbook
		assertEquals("excelError", upload("corSyncFileParse", "opFlag", "1", "uploadFile@cor.xlsx", new byte[1]).getString("ec"));
	}

	@Test
	public void enterpriseSheetWithAMissingCellOrABlankRowIsReadToItsEnd() throws Exception {
		JSONObject cd = upload("corSyncFileParse", "opFlag", "1", "uploadFile@cor.xlsx",
				enterpriseSheet("企业名称,新兴产业分类,上市板块", "甲公司,新一代信息技术", null, "乙公司,生物,科创板")).getJSONObject("cd");
		// The missing third cell reads as an empty board, and reading carries on past the blank
		// row to the last one.
		assertEquals("2|1", cd.get("successCount") + "|" + cd.get("failCount"));
		JSONArray rows = cd.getJSONArray("corImportList");
		assertEquals("|乙公司", rows.getJSONObject(0).getString("board") + "|" + rows.getJSONObject(1).getString("corName"));
	}

	@Test
	public void textFileIsReadIntoTheContext() throws Exception {
		File text = temp(".txt", "协议正文\n第二行".getBytes(StandardCharsets.UTF_8));
		// The line break is kept in the text read. With no filePathName the context is empty.
		assertEquals("协议正文\n第二行", post("fileRead", "filePathName", text.getPath()).getJSONObject("cd").getString("context"));
		assertEquals("", post("fileRead").getJSONObject("cd").getString("context"));
	}

	@Test
	public void filesAreDeletedOnlyInsideTheTempFolder() throws Exception {
		File folder = new File(LifeStandard.getSelfDefineSettingsValue("fileRootPath") + "temp/af1");
		folder.mkdirs();
		File inside = new File(folder, "a.txt");
		Files.write(inside.toPath(), new byte[] { 1 });
		File outside = new File(LifeStandard.getSelfDefineSettingsValue("fileRootPath") + "keep-af.txt");
		Files.write(outside.toPath(), new byte[] { 1 });
		// A name climbing out with ../ still answers "0", but the outside file remains. af1 under
		// temp loses its file.
		assertEquals("0", post("deleteFile", "tempFolderName", "../keep-af.txt").getString("ec"));
		assertTrue(outside.exists());
		assertEquals("0", post("deleteFile", "tempFolderName", "af1").getString("ec"));
		assertFalse(inside.exists());
		outside.delete();
	}

	@Test
	public void chartDataIsUnzippedIntoABillImage() throws Exception {
		byte[] image = "JFIF-bytes-of-the-chart".getBytes();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// try-with-resources closes the gzip stream, which writes its trailer before the bytes are
		// encoded.
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(image);
		}
		// The data is gzip, then Base64. The action reverses both and writes the original bytes
		// unchanged, as the array comparison shows.
		String data = Base64.getEncoder().encodeToString(zipped.toByteArray());
		JSONObject reply = post("dataConvertToImageBill", "month", "202401", "chartId", "c7", "chartData", data);
		String file = reply.getJSONObject("cd").getString("downloadFile");
		// The file name is "_", month, "_", chartId and ".jpg", inside a bill folder.
		assertTrue(file, file.endsWith("bill" + File.separator + "_202401_c7.jpg"));
		assertArrayEquals(image, Files.readAllBytes(new File(file).toPath()));
		// A chartId containing ../ is refused with GRZD02.
		assertEquals("GRZD02", post("dataConvertToImageBill", "month", "202401", "chartId", "../../x", "chartData", data).getString("ec"));
	}

	@Test
	public void uploadedImageIsResizedInPlace() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 130×100 source is stored as 65×69, as is the 130×138 avatar, so the height comes out
		// as 69 for both source heights.
		ImageIO.write(new BufferedImage(130, 100, BufferedImage.TYPE_INT_ARGB), "png", png);
		JSONObject reply = new JSONObject(text(WebTestSupport.serve(UploadControllersTest.upload("changImg", "uploadFile@me.png", png.toByteArray()))));
		// The stored file is read from the multipart upload root joined with the relative filePath
		// the reply returns.
		BufferedImage resized = ImageIO.read(new File("/tmp/perbank/files/multipart/upload/" + reply.getJSONObject("cd").getString("filePath")));
		assertEquals(65, resized.getWidth());
		assertEquals(69, resized.getHeight());
	}

	@Test
	public void unreadableImageAnswersAnError() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(130, 100, BufferedImage.TYPE_INT_ARGB), "png", png);
		// Keeping only the first 40 bytes leaves a PNG that cannot be decoded, so ec must not be
		// "0".
		byte[] cut = Arrays.copyOf(png.toByteArray(), 40);
		JSONObject reply = new JSONObject(text(WebTestSupport.serve(UploadControllersTest.upload("changImg", "uploadFile@me.png", cut))));
		assertFalse(reply.toString(), "0".equals(reply.getString("ec")));
	}

	@Test
	public void changeRequestPdfIsBuilt() throws Exception {
		JSONObject cd = post("changeNumPDFsDOC", "financeName", "甲银行", "reqNo", "Q1", "corName", "甲公司", "revisionInfoList.modField",
				"注册资本", "revisionInfoList.modFieldBefore", "100", "revisionInfoList.modFieldAfter", "200",
				"revisionInfoList.modField", "经营范围", "revisionInfoList.modFieldBefore", "a", "revisionInfoList.modFieldAfter", "b").getJSONObject("cd");
		File pdf = new File(cd.getString("downloadFile"));
		// downloadFile must equal filePath joined with path, and the file must start with the
		// four-byte PDF signature.
		assertEquals(new File(cd.getString("filePath"), cd.getString("path")), pdf);
		assertEquals("%PDF", new String(Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 4)));
	}

	@Test
	public void creditLoanReportIsWrittenAsXls() throws Exception {
		// Two month rows are posted, each with date, loan count and amount.
		JSONObject reply = post("creditLoanDownload", "classReportList.date", "20160131", "classReportList.loaCount", "10",
				"classReportList.loaAmt", "1000000", "classReportList.date", "20160229", "classReportList.loaCount", "14",
				"classReportList.loaAmt", "2000000");
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		File xls = new File(reply.getJSONObject("cd").getString("downloadFile"));
		assertTrue(xls.getName().endsWith("creditLoanReport.xls") && xls.length() > 0);
	}

	@Test
	public void fileGoesToTheFtpServerAndComesBack() throws Exception {
		File home = Files.createTempDirectory("sujrbAFftp").toFile();
		// The server listens on 18160 with user and password perbank, serving the temporary home
		// folder.
		LoopbackFtpServer server = LoopbackFtpServer.start(18160, "perbank", "perbank", home);
		try {
			JSONObject reply = DocumentJobsTest.uploadAsCustomer("ftpUpload", "uploadFile@a.txt", "回单内容");
			String ftpFile = reply.getJSONObject("cd").getString("ftpFile");
			// The remote path is expected as eight digits, six digits, the customer id, then a
			// numeric name with the original extension.
			assertTrue(ftpFile, ftpFile.matches("\\d{8}/\\d{6}/R9001/\\d+\\.txt"));
			assertTrue(new File(home, ftpFile).isFile());

			// ftpDownload fetches the file back into a local file with the same content. A ../
			// path is not answered with "0".
			String downloadFile = post("ftpDownload", "ftpFile", ftpFile).getJSONObject("cd").getString("downloadFile");
			assertEquals("回单内容", new String(Files.readAllBytes(new File(downloadFile).toPath()), StandardCharsets.UTF_8));
			assertEquals(false, "0".equals(post("ftpDownload", "ftpFile", "../../etc/passwd").getString("ec")));
		} finally {
			server.stop();
		}
	}
}
