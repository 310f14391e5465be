/*
 * Starts one loopback SFTP server for the whole class, with user.home pointed at a fresh temporary
 * directory so the host key is written there. Each test seeds files and dated rows, posts
 * actionBackUpAttach, and then reads the uploaded copies straight out of the server's root
 * directory. Folder names carry System.nanoTime(), so tests and repeated runs never share a
 * folder. The second test reads known_hosts under the temporary home, so that file must already
 * exist when it runs.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.standin.net.LoopbackSftpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * actionBackUpAttach.do: yesterday's attachments and notices to the backup SFTP server of
 * actionBackupCtx (localhost:18114, perbank/perbank), the LoopbackSftpServer that
 * scripts/standins.sh starts; its host key goes to the known_hosts of user.home, here a temporary one.
 */
public class BackUpAttachActionTest {

	/**
	 * Has no leading slash, so new File(root, REMOTE_ROOT) resolves inside the server's root
	 * directory.
	 */
	private static final String REMOTE_ROOT = "opt/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/upload/backup/";

	private static LoopbackSftpServer server;

	private static File root;

	private static String userHome;

	@BeforeClass
	public static void startServer() throws Exception {
		// Keeps the real user.home so stopServer can put it back.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// The served root is a subfolder named after the port inside a new temporary directory.
		root = new File(Files.createTempDirectory("sftp").toFile(), "18114");
		server = LoopbackSftpServer.start(18114, "perbank", "perbank", root);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		// Restores the saved user.home after the server has stopped.
		System.setProperty("user.home", userHome);
	}

	/**
	 * Creates any missing parent folders, writes the text as UTF-8 and returns the file.
	 */
	private static File file(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Commits before releasing the connection, so the action, which uses its own connection, sees
	 * the rows.
	 */
	private static void insert(String sql, String... values) throws Exception {
		WebTestSupport.servlet();
		Connection conn = LifeDBAccess.getConnection();
		try {
			LifeDBAccess.executeSQLUpdate(conn, sql, Arrays.asList(values));
			conn.commit();
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	/** An attachment row of fsp_gua_attach stored the given days ago under the folder path. */
	private static void attach(String flowNo, String path, String name, String daysAgo) throws Exception {
		// daysAgo is bound into the INTERVAL, so "1" dates the row yesterday and "2" the day
		// before.
		insert("INSERT INTO fsp_gua_attach (FGA_FLOWNO, FGA_ATTACH, FGA_ATTNAME, FGA_OPTIME) VALUES (?, ?, ?, NOW() - INTERVAL ? DAY)",
				flowNo, path, name, daysAgo);
	}

	@Test
	public void yesterdaysAttachmentsAndNoticesGoToTheBackup() throws Exception {
		String day = "d" + System.nanoTime();
		// The rows store the relative path upload/gua/<day>, while the files are written under
		// perbank/files in java.io.tmpdir, which is where this test expects the action to find
		// them.
		File uploads = new File(System.getProperty("java.io.tmpdir"), "perbank/files/upload/gua/" + day);
		file(uploads, "contract.pdf", "担保合同");
		file(uploads, "old.pdf", "前天的");
		// The notice row stores the file's absolute path.
		File notice = file(new File(Files.createTempDirectory("jrb").toFile(), "upload/notice/" + day), "notice.pdf", "放款通知书");
		attach(day + "1", "upload/gua/" + day, "contract.pdf", "1");
		// old.pdf is dated two days back and must not be copied.
		attach(day + "2", "upload/gua/" + day, "old.pdf", "2");
		insert("INSERT INTO fsp_loan_apply (FLA_FLOWNO, FLA_ZDTZSPATH, FLA_ZDTZSTIME, FLA_APPLYSTT) VALUES (?, ?, NOW() - INTERVAL 1 DAY, '1')",
				day, notice.getPath());

		String body = WebTestSupport.post("actionBackUpAttach").getContentAsString();

		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		File backup = new File(root, REMOTE_ROOT);
		assertEquals("担保合同", new String(Files.readAllBytes(new File(backup, "upload/gua/" + day + "/contract.pdf").toPath()), StandardCharsets.UTF_8));
		assertEquals("放款通知书", new String(Files.readAllBytes(new File(backup, "upload/notice/" + day + "/notice.pdf").toPath()), StandardCharsets.UTF_8));
		// Shows that only yesterday's rows are backed up.
		assertFalse(new File(backup, "upload/gua/" + day + "/old.pdf").exists());
	}

	@Test
	public void aServerWhoseHostKeyIsNotKnownGetsNothing() throws Exception {
		String day = "d" + System.nanoTime();
		File attachDir = new File(Files.createTempDirectory("jrb").toFile(), "upload/gua/" + day);
		file(attachDir, "contract.pdf", "担保合同");
		attach(day, attachDir.getPath(), "contract.pdf", "1");
		File known = new File(System.getProperty("user.home"), ".ssh/known_hosts");
		byte[] hosts = Files.readAllBytes(known.toPath());
		// Emptying known_hosts leaves the server's host key unknown.
		Files.write(known.toPath(), new byte[0]);
		try {
			String body = WebTestSupport.post("actionBackUpAttach").getContentAsString();

			// The action still answers ec 0, but the file never reaches the server.
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
			assertFalse(new File(root, REMOTE_ROOT + "upload/gua/" + day + "/contract.pdf").exists());
		} finally {
			// Puts the original bytes back, even when an assertion fails.
			Files.write(known.toPath(), hosts);
		}
	}
}
