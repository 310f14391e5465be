/*
 * Stand-in for the bank's core host, which com.aldarex.life.action.TCPIPAccessActionSJB reaches
 * through the framework's TCPIPService (service actionHost of flow actionHost), on this machine.
 *
 * Request, UTF-8: a 10-digit length (the bytes that follow, plus 8, as the action counts them), the
 * 14-digit request time, the flag "1", then the XML body with <TradeCode> and the trade's fields.
 * Reply: <root><Return_Code>..</Return_Code><Return_String>..</Return_String>answer</root>, code
 * "0" when done. Trade ACTQ0001 (balance inquiry): <AcctNo> gives <AcctName>, <Currency> and
 * <Balance> from the host's own account table. A message of the wrong length or not XML is answered
 * with HC0009, an unknown trade with HC0002, an unknown account with HC0001.
 */
package com.aldarex.standin.action;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostServer {

	/** The host's accounts: number, name, currency, balance. */
	private static final String[][] ACCOUNTS = {
		{ "6222000011112222", "张三", "CNY", "15000.00" },
		{ "6222000033334444", "李四", "CNY", "320.50" },
		{ "6222000055556666", "王五", "USD", "8800.00" } };

	private final Map<String, String[]> accounts = new HashMap<String, String[]>();

	private final ServerSocket socket;

	private final Thread acceptor;

	private HostServer(int port) throws IOException {
		for (String[] account : ACCOUNTS) {
			accounts.put(account[0], account);
		}
		socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		acceptor = new Thread(this::serve, "HostServer-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static HostServer start(int port) throws IOException {
		return new HostServer(port);
	}

	/** Stops listening: returns once the port no longer takes connections. */
	public void stop() throws IOException {
		socket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18113);
		Thread.currentThread().join();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				byte[] request = client.getInputStream().readAllBytes();
				OutputStream out = client.getOutputStream();
				out.write(reply(request).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// closed by stop(), or a peer gone
			}
		}
	}

	private String reply(byte[] request) {
		String text = new String(request, StandardCharsets.UTF_8);
		if (text.length() < 25 || !text.substring(0, 10).matches("\\d{10}")
				|| Integer.parseInt(text.substring(0, 10)) != request.length - 10 + 8 || text.charAt(24) != '1') {
			return answer("HC0009", "报文长度或报文头错误", "");
		}
		Element body;
		try {
			body = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.substring(25).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return answer("HC0009", "报文格式错误", "");
		}
		String trade = text(body, "TradeCode");
		if (!"ACTQ0001".equals(trade)) {
			return answer("HC0002", "交易码[" + trade + "]不存在", "");
		}
		String[] account = accounts.get(text(body, "AcctNo"));
		if (account == null) {
			return answer("HC0001", "账户不存在", "");
		}
		return answer("0", "交易成功", "<AcctName>" + account[1] + "</AcctName><Currency>" + account[2]
				+ "</Currency><Balance>" + account[3] + "</Balance>");
	}

	private static String answer(String code, String message, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><Return_Code>" + code + "</Return_Code><Return_String>"
				+ message + "</Return_String>" + data + "</root>";
	}

	private static String text(Element root, String tag) {
		NodeList found = root.getElementsByTagName(tag);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}
}
