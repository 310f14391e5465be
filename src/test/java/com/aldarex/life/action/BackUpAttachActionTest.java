package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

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
 * BackUpAttachAction (flow actionBackup) to the backup SFTP server its context offers as sftpService
 * (localhost:18114, perbank/perbank), here an Apache MINA SSHD server on loopback with its key in the
 * known_hosts of a temporary home.
 */
public class BackUpAttachActionTest {

	private static final String REMOTE_ROOT = "opt/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/upload/backup/";

	private static SshServer server;

	private static File root;

	private static String userHome;

	@BeforeClass
	public static void startServer() throws Exception {
		root = Files.createTempDirectory("backuproot").toFile();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(18114);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		keys.setKeySize(256);
		server.setKeyPairProvider(keys);
		server.setPasswordAuthenticator((user, password, session) -> "perbank".equals(user) && "perbank".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		File home = Files.createTempDirectory("home").toFile();
		new File(home, ".ssh").mkdir();
		String hostKey = PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic());
		Files.write(new File(home, ".ssh/known_hosts").toPath(), ("[localhost]:18114 " + hostKey + "\n").getBytes(StandardCharsets.UTF_8));
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		System.setProperty("user.home", userHome);
		server.stop();
	}

	private static File file(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void yesterdaysAttachmentsAndNoticesGoToTheBackup() throws Exception {
		String day = "d" + System.nanoTime();
		File local = Files.createTempDirectory("jrb").toFile();
		File attachDir = new File(local, "upload/gua/" + day);
		file(attachDir, "contract.pdf", "担保合同");
		file(attachDir, "old.pdf", "前天的");
		File notice = file(new File(local, "upload/notice/" + day), "notice.pdf", "放款通知书");
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			String attach = "INSERT INTO fsp_gua_attach (FGA_FLOWNO, FGA_ATTACH, FGA_ATTNAME, FGA_OPTIME) VALUES (?, ?, ?, NOW() - INTERVAL ? DAY)";
			LifeDBAccess.executeSQLUpdate(conn, attach, Arrays.asList(day + "1", attachDir.getPath(), "contract.pdf", "1"));
			LifeDBAccess.executeSQLUpdate(conn, attach, Arrays.asList(day + "2", attachDir.getPath(), "old.pdf", "2"));
			LifeDBAccess.executeSQLUpdate(conn, "INSERT INTO fsp_loan_apply (FLA_FLOWNO, FLA_ZDTZSPATH, FLA_ZDTZSTIME, FLA_APPLYSTT)"
					+ " VALUES (?, ?, NOW() - INTERVAL 1 DAY, '1')", Arrays.asList(day, notice.getPath()));
			conn.commit();
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}

		WebTestSupport.runFlow("actionBackup", "backUpAttach");
		File backup = new File(root, REMOTE_ROOT);
		assertEquals("担保合同", new String(Files.readAllBytes(new File(backup, "upload/gua/" + day + "/contract.pdf").toPath()), StandardCharsets.UTF_8));
		assertEquals("放款通知书", new String(Files.readAllBytes(new File(backup, "upload/notice/" + day + "/notice.pdf").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(backup, "upload/gua/" + day + "/old.pdf").exists());
	}
}
