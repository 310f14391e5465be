/*
 * Checks the FTP upload and download actions against a local FTP server started for the class on
 * port 18133, with a new temporary folder as its home. Each test posts an action through
 * WebTestSupport, then reads the server home or the local target folder directly to see what was
 * written. The remote upload folder and the local download folder do not exist beforehand, so the
 * actions have to create them.
 */
package com.aldarex.life.net.ftp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.net.LoopbackFtpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ftpFileUpload.do and ftpFileDownload.do run FtpUploadAction and FtpDownloadAction against the root
 * service FtpService (localhost:18133, perbank/perbank), the LoopbackFtpServer that
 * scripts/standins.sh starts.
 */
public class FtpTransferTest {

	/**
	 * Server root; tests write and read files here directly to check what passed over FTP.
	 */
	private static File home;

	private static LoopbackFtpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("ftphome").toFile();
		server = LoopbackFtpServer.start(18133, "perbank", "perbank", home);
	}

	@AfterClass
	public static void stopServer() {
		// Stopped once after all tests; the temporary folders stay on disk.
		server.stop();
	}

	@Test
	public void uploadsIntoTheFolderItMakes() throws Exception {
		File local = File.createTempFile("upload", ".txt");
		// Non-ASCII text shows that the bytes arrive unchanged.
		Files.write(local.toPath(), "upload 上传".getBytes(StandardCharsets.UTF_8));

		// in/2024 does not exist under the home yet, and the stored file keeps the local file's
		// name.
		String body = WebTestSupport.post("ftpFileUpload", "localFile", local.getPath(), "ftpFilePath", "in/2024").getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("upload 上传", new String(Files.readAllBytes(new File(home, "in/2024/" + local.getName()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadsIntoTheFolderItMakes() throws Exception {
		new File(home, "out").mkdirs();
		Files.write(new File(home, "out/a.txt").toPath(), "download".getBytes(StandardCharsets.UTF_8));
		// day is not created here, so the download has to make it; localFilePath ends with a
		// separator.
		File folder = new File(Files.createTempDirectory("down").toFile(), "day");

		String body = WebTestSupport.post("ftpFileDownload", "ftpFilePath", "out", "ftpFileName", "a.txt",
				"localFilePath", folder.getPath() + File.separator).getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("download", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aMissingFileOrFolderFailsAndLeavesNoFile() throws Exception {
		new File(home, "out").mkdirs();
		File folder = Files.createTempDirectory("down").toFile();

		String noFile = WebTestSupport.post("ftpFileDownload", "ftpFilePath", "out", "ftpFileName", "none.txt",
				"localFilePath", folder.getPath() + File.separator).getContentAsString();
		// Decoded from bytes as UTF-8 so the Chinese error text can be matched.
		String noFolder = new String(WebTestSupport.post("ftpFileDownload", "ftpFilePath", "nowhere", "ftpFileName", "a.txt",
				"localFilePath", folder.getPath() + File.separator).getContentAsByteArray(), StandardCharsets.UTF_8);

		assertTrue(noFile, noFile.startsWith("{\"ec\":\"EBLN0000\""));
		assertTrue(noFolder, noFolder.startsWith("{\"ec\":\"EBLN0000\"") && noFolder.contains("目录[ nowhere]进入失败"));
		// Neither failed download leaves an empty or partial file behind.
		assertFalse(new File(folder, "none.txt").exists());
		assertFalse(new File(folder, "a.txt").exists());
	}
}
