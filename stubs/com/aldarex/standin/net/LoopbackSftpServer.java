/*
 * The SFTP servers the settings name, on this machine: sftpService of WEB-INF/settings.xml
 * (localhost:18134) and the backup server of actionBackupCtx in WEB-INF/flows/action.xml
 * (localhost:18114). Each is an Apache MINA SSHD with its SFTP subsystem on loopback, taking a
 * password logon of the one user the settings name and serving the given folder as "/". SftpService
 * checks host keys against known_hosts under user.home/.ssh, so the server keeps its host key beside
 * that folder (folder.hostkey) and writes it to that known_hosts as [localhost]:port, in place of an
 * older line for the port. main(user, password, root folder, port...) starts one a port, folder
 * root/port; scripts/standins.sh starts it for both ports with root target/standins/sftp.
 */
package com.aldarex.standin.net;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.sftp.SftpSubsystemFactory;

public class LoopbackSftpServer {

	private final SshServer server;

	private LoopbackSftpServer(int port, String user, String password, File root) throws Exception {
		root.mkdirs();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(root.getPath() + ".hostkey").toPath());
		keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		keys.setKeySize(256);
		server.setKeyPairProvider(keys);
		server.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		knownHost("[localhost]:" + port, PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()));
	}

	private static void knownHost(String host, String key) throws IOException {
		File known = new File(System.getProperty("user.home"), ".ssh/known_hosts");
		known.getParentFile().mkdirs();
		List<String> lines = new ArrayList<String>();
		if (known.isFile()) {
			for (String line : Files.readAllLines(known.toPath(), StandardCharsets.UTF_8)) {
				if (!line.startsWith(host + " ")) {
					lines.add(line);
				}
			}
		}
		lines.add(host + " " + key);
		Files.write(known.toPath(), lines, StandardCharsets.UTF_8);
	}

	public static LoopbackSftpServer start(int port, String user, String password, File root) throws Exception {
		return new LoopbackSftpServer(port, user, password, root);
	}

	public void stop() throws IOException {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		for (int i = 3; i < args.length; i++) {
			File root = new File(args[2], args[i]).getAbsoluteFile();
			start(Integer.parseInt(args[i]), args[0], args[1], root);
			System.out.println("SFTP on 127.0.0.1:" + args[i] + ", user " + args[0] + ", root " + root);
		}
		Thread.currentThread().join();
	}
}
