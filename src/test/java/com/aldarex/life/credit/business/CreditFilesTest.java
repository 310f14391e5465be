/*
 * Exercises the file actions through the request servlet. creditZipFiles packs the listed files
 * from under the upload root into 项目申报书.zip in that root, and creditEntityToJson answers with the
 * list it was given. creditDownloadReport writes a .doc named after the report's company into
 * tempDownloadDir, and the parts it includes depend on type and the flags. Zip entries are read
 * with the GBK charset.
 */
package com.aldarex.life.credit.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The file jobs through the request servlet: the zip of listed files under fileRootPath and the
 * report document under tempDownloadDir (settings.xml).
 */
public class CreditFilesTest {

	/**
	 * The upload root the zip tests write into and read the zip from.
	 */
	private static final String ROOT = System.getProperty("java.io.tmpdir") + "/perbank/files/upload/";

	/**
	 * One partner and one tax row, so a test can see which lists a document includes.
	 */
	private static final String REPORT = "{\"d2_corp_name\":\"苏州乙贸易有限公司\",\"d2_credit_code\":\"CC002\","
			+ "\"b2List\":[{\"b2_inv\":\"赵六\",\"b2_subconam\":\"500000\"}],\"hlist\":[{\"h_tax_type\":\"印花税\"}]}";

	private static String body(MockHttpServletRequest request) throws Exception {
		// Runs a prepared request through the servlet and decodes the body as UTF-8.
		return new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void zipTakesTheListedFiles() throws Exception {
		new File(ROOT + "creditZip").mkdirs();
		Files.write(new File(ROOT + "creditZip/a.txt").toPath(), "A".getBytes());
		Files.write(new File(ROOT + "creditZip/b.txt").toPath(), "B".getBytes());
		MockHttpServletRequest request = WebTestSupport.request("creditZipFiles");
		// Repeated parameters form the list: entry i pairs the i-th path with the i-th name, here
		// creditZip/a.txt and creditZip/b.txt.
		request.addParameter("fileList.outputFilePath", "creditZip", "creditZip");
		request.addParameter("fileList.outputFileName", "a.txt", "b.txt");
		assertTrue(body(request).startsWith("{\"ec\":\"0\""));
		List<String> names = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(ROOT, "项目申报书.zip").toPath()),
				java.nio.charset.Charset.forName("GBK"))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		// Entries come out in the order they were listed.
		assertEquals("[a.txt, b.txt]", names.toString());
	}

	@Test
	public void zipRefusesAPathOutsideTheRootAndAMissingFileLeavingAWholeZip() throws Exception {
		new File(ROOT + "creditZip").mkdirs();
		Files.write(new File(ROOT + "creditZip/a.txt").toPath(), "A".getBytes());
		// Both requests fail with the same message: the first names a directory climbing out of
		// the root, the second names passwd, which does not exist under creditZip.
		for (String dir : new String[] { "../..", "creditZip" }) {
			MockHttpServletRequest request = WebTestSupport.request("creditZipFiles");
			request.addParameter("fileList.outputFilePath", dir, dir);
			request.addParameter("fileList.outputFileName", "a.txt", "passwd");
			String body = body(request);
			assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"系统找不到指定文件\""));
		}
		// After the refusals the zip still opens and its first entry is a.txt, so a failed request
		// leaves a whole archive.
		try (ZipFile zip = new ZipFile(new File(ROOT, "项目申报书.zip"), java.nio.charset.Charset.forName("GBK"))) {
			assertEquals("a.txt", zip.entries().nextElement().getName());
		}
	}

	@Test
	public void entityToJsonLeavesTheList() throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("creditEntityToJson");
		request.addParameter("fileList.outputFileName", "x.txt");
		String body = body(request);
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("x.txt"));
	}

	@Test
	public void reportDocumentFollowsTypeAndFlags() throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("creditDownloadReport", "reportJson", REPORT, "type", "1", "reportNo", "R001");
		File doc = new File(LifeStandard.getSelfDefineSettingsValue("tempDownloadDir"), "苏州乙贸易有限公司.doc");
		// Deleted first so the read below sees only this request's output.
		doc.delete();
		String body = body(request);
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		String text = new String(Files.readAllBytes(doc.toPath()), "UTF-8");
		// Type 1 gives the 企业工商信息报告 title with report number, credit code and partner, but leaves
		// out the tax list.
		assertTrue(text, text.contains("企业工商信息报告") && text.contains("R001") && text.contains("CC002") && text.contains("赵六"));
		assertFalse(text.contains("印花税"));

		// With no type and both flags N, the same file is rewritten with the 企业信用报告 title and none
		// of credit code, partner or tax.
		body(WebTestSupport.request("creditDownloadReport", "reportJson", REPORT, "bFlag", "N", "nFlag", "N"));
		text = new String(Files.readAllBytes(doc.toPath()), "UTF-8");
		assertTrue(text, text.contains("企业信用报告"));
		assertFalse(text, text.contains("CC002") || text.contains("赵六") || text.contains("印花税"));
	}

	@Test
	public void reportWithoutDataFails() throws Exception {
		// Without reportJson the download fails with 400 下载失败.
		String body = body(WebTestSupport.request("creditDownloadReport", "type", "1"));
		assertTrue(body, body.startsWith("{\"ec\":\"400\",\"em\":\"下载失败\""));
	}
}
