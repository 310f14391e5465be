/*
 * The FTP servers the settings name, on this machine: FtpService of WEB-INF/settings.xml
 * (localhost:18133) and that of ftpCtx in WEB-INF/flows/sujrbAF.xml (localhost:18160). Each is an
 * Apache FtpServer on loopback with the one user the settings name (write permission), whose home
 * is the given folder. main(user, password, root folder, port...) starts one a port, home
 * root/port; scripts/standins.sh starts it for both ports with root target/standins/ftp.
 */
package com.aldarex.standin.net;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class LoopbackFtpServer {

	private final FtpServer server;

	private LoopbackFtpServer(int port, String user, String password, File home) throws FtpException {
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getPath());
		account.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(account);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	public static LoopbackFtpServer start(int port, String user, String password, File home) throws FtpException {
		return new LoopbackFtpServer(port, user, password, home);
	}

	public void stop() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		for (int i = 3; i < args.length; i++) {
			File home = new File(args[2], args[i]).getAbsoluteFile();
			start(Integer.parseInt(args[i]), args[0], args[1], home);
			System.out.println("FTP on 127.0.0.1:" + args[i] + ", user " + args[0] + ", home " + home);
		}
		Thread.currentThread().join();
	}
}
