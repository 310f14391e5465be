package com.aldarex.life.net.ftp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ftpFileUpload.do and ftpFileDownload.do run FtpUploadAction and FtpDownloadAction against the root
 * service FtpService (localhost:18133, perbank/perbank), here an Apache FtpServer on loopback.
 */
public class FtpTransferTest {

	private static FtpServer server;

	private static File home;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("ftphome").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(18133);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts("18135-18136");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("perbank");
		user.setPassword("perbank");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void uploadsIntoTheFolderItMakes() throws Exception {
		File local = File.createTempFile("upload", ".txt");
		Files.write(local.toPath(), "upload 上传".getBytes(StandardCharsets.UTF_8));

		String body = WebTestSupport.post("ftpFileUpload", "localFile", local.getPath(), "ftpFilePath", "in/2024").getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		assertEquals("upload 上传", new String(Files.readAllBytes(new File(home, "in/2024/" + local.getName()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadsIntoTheFolderItMakes() throws Exception {
		new File(home, "out").mkdirs();
		Files.write(new File(home, "out/a.txt").toPath(), "download".getBytes(StandardCharsets.UTF_8));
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

		assertTrue(noFile, noFile.startsWith("{\"ec\":\"EBLN0000\""));
		assertFalse(new File(folder, "none.txt").exists());
		try {
			WebTestSupport.runFlow("ftpTransfer", "download", "ftpFilePath", "nowhere", "ftpFileName", "a.txt",
					"localFilePath", folder.getPath() + File.separator);
			fail();
		} catch (TranFailException e) {
			assertEquals("目录[ nowhere]进入失败", e.getMessage());
		}
	}
}
