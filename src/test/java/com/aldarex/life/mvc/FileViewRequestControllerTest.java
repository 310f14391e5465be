/*
 * Starts a ThirdAppServer once for the class, on port 18115, and stops it after all tests. Each
 * download logs on through webLogon in a fresh HTTP session, then asks webFileView for a file of
 * the given type, built from the platform's reply for the keyword. A csv is written in GBK with a
 * title line; a doc is refused; no session or no keyword gives an error reply.
 */
package com.aldarex.life.mvc;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.webLogon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.action.ThirdAppServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** webFileView: the third-party platform's JSON reply to the flow (platReturnMes) as a download file. */
public class FileViewRequestControllerTest {

	/**
	 * Shared by every test in the class, from startPlatform to stopPlatform.
	 */
	private static ThirdAppServer thirdApp;

	@BeforeClass
	public static void startPlatform() throws Exception {
		thirdApp = ThirdAppServer.start(18115);
	}

	@AfterClass
	public static void stopPlatform() {
		thirdApp.stop();
	}

	/** The file of webFileView for the keyword 账户, in the session of a web logon (webLogon.do). */
	private static MockHttpServletResponse download(String fileType) throws Exception {
		MockHttpSession http = new MockHttpSession();
		// The appKey of the web logon ties the request to its session.
		MockHttpServletRequest request = WebTestSupport.request("webFileView", "appKey", webLogon(http).getId(), "fileType", fileType, "keyword", "账户");
		request.setSession(http);
		return WebTestSupport.serve(request);
	}

	@Test
	public void replyRowsBecomeACsvFileUnderTheirTitles() throws Exception {
		MockHttpServletResponse response = download("csv");
		// The file name is taken from the attachment header.
		String name = response.getHeader("Content-Disposition").replace("attachment;filename=", "");
		// The name is 10 to 12 digits plus ".csv".
		assertTrue(name, name.matches("\\d{10,12}\\.csv"));
		// The file is not left in the working directory once served.
		assertFalse(new File(name).exists());
		assertEquals("application/vnd.ms-excel;charset=GBK", response.getContentType());
		// Rows end with the system line separator, so the expected text is built with it.
		String nl = System.getProperty("line.separator");
		// the platform's menu entries whose name holds the keyword
		assertEquals("编号,名称" + nl + "accountQuery\t,账户查询\t" + nl + "accountDetail\t,账户明细查询\t" + nl,
				new String(response.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void otherFileTypesMissingKeywordsAndRequestsWithoutSessionAreRefused() throws Exception {
		MockHttpServletResponse response = download("doc");
		// The header still names a file; it is deleted so the refused run leaves nothing behind.
		new File(response.getHeader("Content-Disposition").replace("attachment;filename=", "")).delete();
		assertTrue(text(response), text(response).startsWith("{\"ec\":\"EBCB0501\""));
		// An unknown appKey fails the session check with EBLN1000.
		assertTrue(text(WebTestSupport.post("webFileView", "appKey", "none", "fileType", "csv")).startsWith("{\"ec\":\"EBLN1000\""));
		// the flow's own error for a missing keyword
		MockHttpSession http = new MockHttpSession();
		MockHttpServletRequest request = WebTestSupport.request("webFileView", "appKey", webLogon(http).getId(), "fileType", "csv");
		request.setSession(http);
		// With no keyword, the flow's own "Invalid input data" comes back under EBLN0000.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"Invalid input data\",\"cd\":\"\"}", text(WebTestSupport.serve(request)));
	}
}
