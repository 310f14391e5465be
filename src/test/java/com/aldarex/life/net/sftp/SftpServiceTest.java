package com.aldarex.life.net.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The root service sftpService (localhost:18134, perbank/perbank; host keys checked against
 * ~/.ssh/known_hosts), here a LoopbackSftpServer.
 */
public class SftpServiceTest {

	private static LoopbackSftpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LoopbackSftpServer.start(18134);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void uploadsListsAndDownloads() throws Exception {
		SftpService service = (SftpService) WebTestSupport.factory().getService(null, "sftpService");
		File local = File.createTempFile("attach", ".txt");
		Files.write(local.toPath(), "备份".getBytes(StandardCharsets.UTF_8));
		File back = new File(server.home(), "back.txt");

		Session session = service.getSftpSession();
		ChannelSftp sftp = service.getSftpClient(session);
		try {
			service.uploadFile(sftp, local.getPath(), "/backup/2024/a.txt");
			List<Map<String, String>> files = service.buildFiles(sftp.ls("/backup/2024"));
			service.downloadFile(sftp, "/backup/2024/a.txt", back.getPath());

			assertEquals(1, files.size());
			assertEquals("a.txt", files.get(0).get("name"));
			assertEquals("false", files.get(0).get("dir"));
			assertEquals("备份", new String(Files.readAllBytes(new File(server.root(), "backup/2024/a.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("备份", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
		} finally {
			sftp.disconnect();
			session.disconnect();
		}
	}

	@Test
	public void anUnknownHostKeyIsRefused() throws Exception {
		SftpService service = (SftpService) WebTestSupport.factory().getService(null, "sftpService");
		File known = new File(server.home(), ".ssh/known_hosts");
		byte[] hosts = Files.readAllBytes(known.toPath());
		Files.write(known.toPath(), new byte[0]);
		try {
			service.getSftpSession();
			fail();
		} catch (TranFailException e) {
			assertEquals("EBLN0000", e.getErrorCode());
		} finally {
			Files.write(known.toPath(), hosts);
		}
	}
}
