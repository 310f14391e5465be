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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.sftp.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The root service sftpService (localhost:18134, perbank/perbank; host keys checked against
 * ~/.ssh/known_hosts), here an Apache MINA SSHD server on loopback, with its key in the known_hosts
 * of a temporary home.
 */
public class SftpServiceTest {

	private static SshServer server;

	private static File root;

	private static File home;

	private static String userHome;

	@BeforeClass
	public static void startServer() throws Exception {
		root = Files.createTempDirectory("sftproot").toFile();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(18134);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		keys.setKeySize(256);
		server.setKeyPairProvider(keys);
		server.setPasswordAuthenticator((user, password, session) -> "perbank".equals(user) && "perbank".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();

		home = Files.createTempDirectory("home").toFile();
		new File(home, ".ssh").mkdir();
		String hostKey = PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic());
		Files.write(new File(home, ".ssh/known_hosts").toPath(), ("[localhost]:18134 " + hostKey + "\n").getBytes(StandardCharsets.UTF_8));
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		System.setProperty("user.home", userHome);
		server.stop();
	}

	@Test
	public void uploadsListsAndDownloads() throws Exception {
		SftpService service = (SftpService) WebTestSupport.factory().getService(null, "sftpService");
		File local = File.createTempFile("attach", ".txt");
		Files.write(local.toPath(), "备份".getBytes(StandardCharsets.UTF_8));
		File back = new File(home, "back.txt");

		Session session = service.getSftpSession();
		ChannelSftp sftp = service.getSftpClient(session);
		try {
			service.uploadFile(sftp, local.getPath(), "/backup/2024/a.txt");
			List<Map<String, String>> files = service.buildFiles(sftp.ls("/backup/2024"));
			service.downloadFile(sftp, "/backup/2024/a.txt", back.getPath());

			assertEquals(1, files.size());
			assertEquals("a.txt", files.get(0).get("name"));
			assertEquals("false", files.get(0).get("dir"));
			assertEquals("备份", new String(Files.readAllBytes(new File(root, "backup/2024/a.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("备份", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
		} finally {
			sftp.disconnect();
			session.disconnect();
		}
	}

	@Test
	public void anUnknownHostKeyIsRefused() throws Exception {
		SftpService service = (SftpService) WebTestSupport.factory().getService(null, "sftpService");
		File known = new File(home, ".ssh/known_hosts");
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
