/*
 * Stand-in for the bank's HTTP gateway, which com.aldarex.life.action.HttpCommAction and
 * HttpCommActionNew (flow actionGateway) and com.aldarex.life.sujrb.action.SendShortMsgAction (flow
 * sendShortMsg) post to through the root context's HttpResource service bankGateway (reached by bank id
 * in properties/gateWay.properties), on this machine.
 *
 * Request: an 8-digit length (bytes of what follows, UTF-8), then the XML <root><head>..</head>body</root>
 * whose head_bsncode names the trade. Reply: an 8-digit length (characters of what follows), the
 * gateway head of fixed width (package type 2, trade code 8, message type 1, time 14, flow number 8,
 * channel 2, teller 8, result code 6, reserved 32, result flag 1 = Y or N), then
 * <root><Return_Code>..</Return_Code><Return_String>..</Return_String>answer</root>. A message the
 * gateway cannot take (length, XML, unknown trade) is answered with trade code "gwERROR" and flag N,
 * followed by the reason. The trades (the first two on the gateway's own account table):
 * ACTBAL01 (<AcctNo>) answers <AcctName> and <Balance>; ACTTRF01 (<PayAcc>, <RecvAcc>, <Amount>)
 * moves the amount and answers <PayBalance> and <HostFlowNo>; PBSMS001 (<smsPhoneNo>, <smsContent>,
 * <smsFlowNo>) takes a short message, keeps it with its number, text and flow number and answers
 * <smsFlowNo>. Refusals, with flag N: GW0001 unknown account, GW0002 amount not positive or with more
 * than 2 decimals, GW0003 same account, GW0004 balance too low, GW0005 number not 11 digits starting
 * with 1, GW0006 text empty or over 350 characters, GW0007 flow number empty or sent before.
 */
package com.aldarex.standin.action;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BankGatewayServer {

	private final HttpServer server;

	private final Map<String, String> names = new HashMap<String, String>();

	private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();

	private long flow;

	/** Short messages taken: number, text, flow number. */
	private final List<String[]> sent = new ArrayList<String[]>();

	private BankGatewayServer(int port) throws IOException {
		open("6222000011112222", "张三", "15000.00");
		open("6222000033334444", "李四", "320.50");
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static BankGatewayServer start(int port) throws IOException {
		return new BankGatewayServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized BigDecimal balance(String account) {
		return balances.get(account);
	}

	public synchronized List<String[]> sent() {
		return new ArrayList<String[]>(sent);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18112);
	}

	private void open(String account, String name, String balance) {
		names.put(account, name);
		balances.put(account, new BigDecimal(balance));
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
		if ("ACTBAL01".equals(trade)) {
			String account = text(root, "AcctNo");
			if (!names.containsKey(account)) {
				return refuse(trade, "GW0001", "账户不存在");
			}
			return message(trade, "Y", result("0000", "交易成功") + "<AcctName>" + names.get(account) + "</AcctName><Balance>"
					+ balances.get(account) + "</Balance></root>");
		}
		if ("PBSMS001".equals(trade)) {
			String mobile = text(root, "smsPhoneNo");
			String content = text(root, "smsContent");
			String flowNo = text(root, "smsFlowNo");
			if (!mobile.matches("1\\d{10}")) {
				return refuse(trade, "GW0005", "手机号码格式错误");
			} else if (content.isEmpty() || content.length() > 350) {
				return refuse(trade, "GW0006", "短信内容为空或超长");
			} else if (flowNo.isEmpty() || sent.stream().anyMatch(taken -> flowNo.equals(taken[2]))) {
				return refuse(trade, "GW0007", "短信流水号为空或重复");
			}
			sent.add(new String[] { mobile, content, flowNo });
			return message(trade, "Y", result("0000", "发送成功") + "<smsFlowNo>" + flowNo + "</smsFlowNo></root>");
		}
		if (!"ACTTRF01".equals(trade)) {
			return message("gwERROR", "N", "交易码[" + trade + "]未开通");
		}
		String pay = text(root, "PayAcc");
		String recv = text(root, "RecvAcc");
		BigDecimal amount;
		try {
			amount = new BigDecimal(text(root, "Amount"));
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (!names.containsKey(pay) || !names.containsKey(recv)) {
			return refuse(trade, "GW0001", "账户不存在");
		} else if (amount.signum() <= 0 || amount.scale() > 2) {
			return refuse(trade, "GW0002", "转账金额无效");
		} else if (pay.equals(recv)) {
			return refuse(trade, "GW0003", "付款账户与收款账户相同");
		} else if (balances.get(pay).compareTo(amount) < 0) {
			return refuse(trade, "GW0004", "余额不足");
		}
		balances.put(pay, balances.get(pay).subtract(amount));
		balances.put(recv, balances.get(recv).add(amount));
		return message(trade, "Y", result("0000", "交易成功") + "<PayBalance>" + balances.get(pay) + "</PayBalance><HostFlowNo>"
				+ String.format("GW%08d", flow + 1) + "</HostFlowNo></root>");
	}

	private String refuse(String trade, String code, String reason) {
		return message(trade, "N", result(code, reason) + "</root>");
	}

	private static String result(String code, String message) {
		return "<root><Return_Code>" + code + "</Return_Code><Return_String>" + message + "</Return_String>";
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
