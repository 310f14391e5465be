package com.aldarex.life.net.sftp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.sftp.SftpSubsystemFactory;

/**
 * For the SFTP tests: an Apache MINA SSHD server on loopback (perbank/perbank) serving a temporary root,
 * with its host key in the known_hosts of a temporary home that user.home names until stop().
 */
public class LoopbackSftpServer {

	private final SshServer server;

	private final File root;

	private final File home;

	private final String userHome;

	private LoopbackSftpServer(int port) throws Exception {
		root = Files.createTempDirectory("sftproot").toFile();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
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
		Files.write(new File(home, ".ssh/known_hosts").toPath(), ("[localhost]:" + port + " " + hostKey + "\n").getBytes(StandardCharsets.UTF_8));
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
	}

	public static LoopbackSftpServer start(int port) throws Exception {
		return new LoopbackSftpServer(port);
	}

	public File root() {
		return root;
	}

	public File home() {
		return home;
	}

	public void stop() throws Exception {
		System.setProperty("user.home", userHome);
		server.stop();
	}
}
