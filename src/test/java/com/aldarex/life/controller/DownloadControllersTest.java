/*
 * Exercises webDownload, which sends a file from the folder set as fileDownloadPath, and
 * webIconDownload, which sends the content of a column of a table row. Both refusals of
 * webDownload answer EBLN0000, but with different bodies. The icon download needs the appKey of a
 * logged-on session.
 */
package com.aldarex.life.controller;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Downloads: a file of the download folder named by the flow, and a column of a table row. */
public class DownloadControllersTest {

	@Test
	public void fileOfTheDownloadFolderIsSentAsAttachment() throws Exception {
		WebTestSupport.servlet();
		// A unique name under fileDownloadPath; mkdirs creates the folder if it does not exist
		// yet.
		File file = new File(LifeStandard.getSelfDefineSettingsValue("fileDownloadPath"), "web" + System.nanoTime() + ".txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "report".getBytes());
		MockHttpServletResponse response = WebTestSupport.post("webDownload", "downloadFile", file.getPath());
		// The header carries only the file name, not its folder.
		assertEquals("attachment; filename=" + file.getName(), response.getHeader("Content-disposition"));
		assertEquals("report", response.getContentAsString());
	}

	@Test
	public void downloadRefusesMissingFilesAndFilesOutsideTheFolder() throws Exception {
		String missing = text(WebTestSupport.post("webDownload", "downloadFile", LifeStandard.getSelfDefineSettingsValue("fileDownloadPath") + "none.txt"));
		assertTrue(missing, missing.startsWith("{\"ec\":\"EBLN0000\""));
		// A path outside the download folder is refused even though the file may exist.
		MockHttpServletResponse outside = WebTestSupport.post("webDownload", "downloadFile", "/etc/hostname");
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"file access denied\",\"cd\":\"\"}", text(outside));
		// The two refusals share the code EBLN0000 but not the text, so each reason can be told
		// apart; the refused file is not sent as an attachment.
		assertTrue(missing, !missing.equals(text(outside)));
		assertNull(outside.getHeader("Content-disposition"));
	}

	@Test
	public void iconIsReadFromItsRow() throws Exception {
		// appKey is the id of a session made by the jrbuser logon.
		String appKey = logon("jrbuser", "111111", new MockHttpSession()).getId();
		// pkFileNo picks the row and fileText the column whose bytes are sent.
		MockHttpServletResponse response = WebTestSupport.post("webIconDownload", "appKey", appKey, "pkFileNo", "WEB001", "fileText", "CIP_ICON", "download", "true");
		assertEquals("attachment; filename=WEB001", response.getHeader("Content-disposition"));
		assertEquals("GIF89a-icon", response.getContentAsString());
		// With no row for NONE, the body is empty rather than an error reply.
		assertEquals("", WebTestSupport.post("webIconDownload", "appKey", appKey, "pkFileNo", "NONE", "fileText", "CIP_ICON").getContentAsString());
		// An appKey with no session behind it is answered EBLN1000.
		assertTrue(text(WebTestSupport.post("webIconDownload", "appKey", "none", "pkFileNo", "WEB001")).startsWith("{\"ec\":\"EBLN1000\""));
	}
}
