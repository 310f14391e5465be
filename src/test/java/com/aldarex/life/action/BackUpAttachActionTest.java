package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.net.sftp.LoopbackSftpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BackUpAttachAction (flow actionBackup) to the backup SFTP server its context offers as sftpService
 * (localhost:18114, perbank/perbank), here a LoopbackSftpServer.
 */
public class BackUpAttachActionTest {

	private static final String REMOTE_ROOT = "opt/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/upload/backup/";

	private static LoopbackSftpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LoopbackSftpServer.start(18114);
	}

	@AfterClass
	public static void stopServer() throws Exception {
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
		File backup = new File(server.root(), REMOTE_ROOT);
		assertEquals("担保合同", new String(Files.readAllBytes(new File(backup, "upload/gua/" + day + "/contract.pdf").toPath()), StandardCharsets.UTF_8));
		assertEquals("放款通知书", new String(Files.readAllBytes(new File(backup, "upload/notice/" + day + "/notice.pdf").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(backup, "upload/gua/" + day + "/old.pdf").exists());
	}
}
