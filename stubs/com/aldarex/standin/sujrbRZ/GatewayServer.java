/*
 * Stand-in for the bank's gateway (an outside server) that com.aldarex.life.action.HttpCommAction posts
 * to through the HttpResource service bankGateway (properties/gateWay.properties), on this machine; it
 * carries the short messages of com.aldarex.life.sujrb.action.SendShortMsgAction (trade PBSMS001).
 *
 * Request: an 8-digit length (bytes of what follows, UTF-8), then the XML <root><head>..</head>body</root>
 * with head_bsncode naming the trade. Reply: an 8-digit length (characters of what follows), the gateway
 * head of fixed width (package type 2, trade code 8, message type 1, time 14, flow number 8, channel 2,
 * teller 8, result code 6, reserved 32, result flag 1 = Y or N), then <root><retCode>..</retCode>
 * <retMsg>..</retMsg>..</root>. A message the gateway cannot take (length, XML, unknown trade) is
 * answered with trade code "gwERROR" and flag N, followed by the reason. An SMS is taken when its number
 * is 11 digits starting with 1, its text is 1 to 350 characters and its flow number was not sent before;
 * it is kept with its number, text and flow number.
 */
package com.aldarex.standin.sujrbRZ;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GatewayServer {

	public static final String SMS_TRADE = "PBSMS001";

	private final HttpServer server;

	private long flow;

	/** SMS taken: number, text, flow number. */
	private final List<String[]> sent = new ArrayList<String[]>();

	private GatewayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public static GatewayServer start(int port) throws IOException {
		return new GatewayServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String[]> sent() {
		return new ArrayList<String[]>(sent);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18181);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] body = reply(request).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String reply(String request) {
		if (request.length() < 8 || !request.substring(0, 8).matches("\\d{8}")
				|| Integer.parseInt(request.substring(0, 8)) != request.substring(8).getBytes(StandardCharsets.UTF_8).length) {
			return message("gwERROR", "N", "报文长度错误");
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.substring(8).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return message("gwERROR", "N", "报文格式错误");
		}
		String trade = text(root, "head_bsncode");
		if (!SMS_TRADE.equals(trade)) {
			return message("gwERROR", "N", "交易码[" + trade + "]未开通");
		}
		String mobile = text(root, "smsPhoneNo");
		String content = text(root, "smsContent");
		String flowNo = text(root, "smsFlowNo");
		String error = null;
		if (!mobile.matches("1\\d{10}")) {
			error = "手机号码格式错误";
		} else if (content.isEmpty() || content.length() > 350) {
			error = "短信内容为空或超长";
		} else if (flowNo.isEmpty()) {
			error = "短信流水号为空";
		}
		for (int i = 0; error == null && i < sent.size(); i++) {
			if (flowNo.equals(sent.get(i)[2])) {
				error = "短信流水号重复";
			}
		}
		if (error != null) {
			return message(trade, "N", "<root><retCode>SMS001</retCode><retMsg>" + error + "</retMsg></root>");
		}
		sent.add(new String[] { mobile, content, flowNo });
		return message(trade, "Y", "<root><retCode>0000</retCode><retMsg>发送成功</retMsg><smsFlowNo>" + flowNo + "</smsFlowNo></root>");
	}

	private String message(String trade, String flag, String body) {
		String head = pad("02", 2) + pad(trade, 8) + "1" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%08d", ++flow) + "03" + pad("", 8) + pad("Y".equals(flag) ? "000000" : "999999", 6) + pad("", 32) + flag;
		String text = head + body;
		return String.format("%08d", text.length()) + text;
	}

	private static String pad(String s, int width) {
		StringBuilder sb = new StringBuilder(s.length() > width ? s.substring(0, width) : s);
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static String text(Element root, String tag) {
		NodeList found = root.getElementsByTagName(tag);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}
}
