/*
 * Stand-in for the mail server (an outside SMTP server) that com.aldarex.life.sujrb.action.SendMailNewAction
 * sends through, on this machine. The action names the host (a context field) but no port, so JavaMail
 * takes SMTP's port 25. It speaks SMTP: EHLO/HELO, AUTH LOGIN or PLAIN of the one account, MAIL FROM,
 * RCPT TO, DATA (dot-unstuffed), RSET, NOOP, QUIT; mail is taken only after a good AUTH, and each
 * message taken is kept with its sender and recipients, and logged to standard output (its log
 * target/standins/sujrbRZ.MailServer.log when scripts/standins.sh starts it): sender, recipients,
 * subject and attachment names.
 */
package com.aldarex.standin.sujrbRZ;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MailServer {

	/** The one account: the flows name the same (flows/sujrbRZ.xml, sendMailNew). */
	public static final String USER_NAME = "notice@bank.example";

	public static final String PASSWORD = "mail123";

	private final ServerSocket server;

	/** Messages taken: sender, recipients (comma-joined), the message text. */
	private final List<String[]> received = new ArrayList<String[]>();

	private MailServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static MailServer start(int port) throws IOException {
		return new MailServer(port);
	}

	public void stop() throws IOException {
		server.close();
	}

	public synchronized List<String[]> received() {
		return new ArrayList<String[]>(received);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 25);
		Thread.currentThread().join();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			reply(out, "220 localhost SMTP stand-in");
			boolean authed = false;
			String from = null;
			List<String> to = new ArrayList<String>();
			for (String line; (line = in.readLine()) != null;) {
				String cmd = line.toUpperCase();
				if (cmd.startsWith("EHLO")) {
					// EHLO here announces only AUTH LOGIN and PLAIN and no other SMTP extension
					// such as STARTTLS or SIZE, so a client cannot switch to TLS with this server.
					reply(out, "250-localhost\r\n250-AUTH LOGIN PLAIN\r\n250 OK");
				} else if (cmd.startsWith("HELO")) {
					reply(out, "250 localhost");
				} else if (cmd.startsWith("AUTH LOGIN")) {
					reply(out, "334 " + b64("Username:"));
					String user = unb64(in.readLine());
					reply(out, "334 " + b64("Password:"));
					authed = USER_NAME.equals(user) && PASSWORD.equals(unb64(in.readLine()));
					reply(out, authed ? "235 Authentication successful" : "535 Authentication failed");
				} else if (cmd.startsWith("AUTH PLAIN")) {
					String arg = line.length() > 10 ? line.substring(10).trim() : "";
					if (arg.isEmpty()) {
						reply(out, "334 ");
						arg = in.readLine();
					}
					String[] parts = unb64(arg).split("\0", -1);
					authed = parts.length == 3 && USER_NAME.equals(parts[1]) && PASSWORD.equals(parts[2]);
					reply(out, authed ? "235 Authentication successful" : "535 Authentication failed");
				} else if (cmd.startsWith("MAIL FROM:")) {
					if (!authed) {
						reply(out, "530 Authentication required");
						continue;
					}
					from = address(line);
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.startsWith("RCPT TO:")) {
					if (from == null) {
						reply(out, "503 MAIL first");
						continue;
					}
					String rcpt = address(line);
					if (!rcpt.matches("[^@\\s]+@[^@\\s]+")) {
						reply(out, "553 Bad recipient address");
						continue;
					}
					to.add(rcpt);
					reply(out, "250 OK");
				} else if (cmd.equals("DATA")) {
					if (to.isEmpty()) {
						reply(out, "503 RCPT first");
						continue;
					}
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder text = new StringBuilder();
					for (String data; (data = in.readLine()) != null && !data.equals(".");) {
						text.append(data.startsWith(".") ? data.substring(1) : data).append("\r\n");
					}
					synchronized (this) {
						// Each message taken is only kept in memory and printed; it is never
						// relayed or delivered to its recipients, as a real SMTP server does after
						// answering 250 to the end of DATA.
						received.add(new String[] { from, String.join(",", to), text.toString() });
					}
					System.out.println(log(from, to, text.toString()));
					from = null;
					to.clear();
					reply(out, "250 OK queued");
				} else if (cmd.equals("RSET")) {
					from = null;
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.equals("NOOP")) {
					reply(out, "250 OK");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 Bye");
					return;
				} else {
					reply(out, "500 Unknown command");
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The log line of a message taken: its sender, recipients, subject and attachments' file names. */
	private static String log(String from, List<String> to, String text) {
		String subject;
		List<String> attachments = new ArrayList<String>();
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			subject = message.getSubject();
			if (message.getContent() instanceof Multipart) {
				Multipart parts = (Multipart) message.getContent();
				for (int i = 0; i < parts.getCount(); i++) {
					if (parts.getBodyPart(i).getFileName() != null) {
						attachments.add(MimeUtility.decodeText(parts.getBodyPart(i).getFileName()));
					}
				}
			}
		} catch (Exception e) {
			subject = "(not a MIME message: " + e.getMessage() + ")";
		}
		return new Date() + " mail from " + from + " to " + String.join(",", to) + ", subject: " + subject
				+ ", attachments: " + String.join(", ", attachments);
	}

	private static String address(String line) {
		String a = line.substring(line.indexOf(':') + 1).trim();
		int sp = a.indexOf(' ');
		a = sp > 0 ? a.substring(0, sp) : a;
		return a.startsWith("<") && a.endsWith(">") ? a.substring(1, a.length() - 1) : a;
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String unb64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s == null ? "" : s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
