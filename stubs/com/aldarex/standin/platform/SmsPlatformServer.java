/*
 * Stand-in for the SMS platform (an outside server) that com.aldarex.life.platform.action.YQSendMsgUtils
 * calls, on this machine. Form posts to /sms (action=send, overage) and /sms/state (action=query),
 * each with userid, timestamp and sign = MD5(userName + password + timestamp); the answer is JSON,
 * URL-encoded as the caller decodes it. It keeps the account's balance, what was sent and a
 * delivery report per number, each report fetched once.
 */
package com.aldarex.standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsPlatformServer {

	/** The one account: the settings (properties/YQSendMessagePath.properties) name the same. */
	public static final String APP_ID = "1001";

	public static final String USER_NAME = "platform";

	public static final String PASSWORD = "platform123";

	private final HttpServer server;

	private int balance = 1000;

	private int sendTotal;

	private long lastTaskId = 5000;

	/** Delivery reports not fetched yet: mobile, task id. */
	private final List<String[]> reports = new ArrayList<String[]>();

	private SmsPlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sms", exchange -> answer(exchange));
		server.start();
	}

	public static SmsPlatformServer start(int port) throws IOException {
		return new SmsPlatformServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18150);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String json = reply(exchange.getRequestURI().getPath(), form);
		byte[] body = URLEncoder.encode(json, "UTF-8").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String reply(String path, Map<String, String> form) {
		String timestamp = String.valueOf(form.get("timestamp"));
		if (!APP_ID.equals(form.get("userid")) || !md5(USER_NAME + PASSWORD + timestamp).equals(form.get("sign"))) {
			return failed("鉴权失败");
		}
		String action = form.get("action");
		if (path.endsWith("/state") && "query".equals(action)) {
			int count = form.containsKey("statusNum") ? Integer.parseInt(form.get("statusNum")) : reports.size();
			StringBuilder tasks = new StringBuilder();
			for (int i = 0; i < count && !reports.isEmpty(); i++) {
				String[] report = reports.remove(0);
				tasks.append(i > 0 ? "," : "").append("{\"Mobile\":\"").append(report[0]).append("\",\"TaskID\":\"")
						.append(report[1]).append("\",\"Status\":\"10\",\"ErrorCode\":\"DELIVRD\"}");
			}
			return "{\"ReturnStatus\":\"Success\",\"Message\":\"ok\",\"Task\":[" + tasks + "]}";
		}
		if ("overage".equals(action)) {
			return "{\"ReturnStatus\":\"Success\",\"Message\":\"ok\",\"Payinfo\":\"预付费\",\"Overage\":\"" + balance
					+ "\",\"SendTotal\":\"" + sendTotal + "\"}";
		}
		if (!"send".equals(action) || path.endsWith("/state")) {
			return failed("未知操作" + action);
		}
		String content = form.get("content");
		String mobile = form.get("mobile");
		if (content == null || content.isEmpty() || mobile == null || mobile.isEmpty()) {
			return failed("号码或内容为空");
		}
		String[] mobiles = mobile.split(",");
		if (mobiles.length > balance) {
			return failed("余额不足");
		}
		balance -= mobiles.length;
		sendTotal += mobiles.length;
		String taskId = String.valueOf(++lastTaskId);
		for (String m : mobiles) {
			reports.add(new String[] { m, taskId });
		}
		return "{\"ReturnStatus\":\"Success\",\"Message\":\"ok\",\"RemainPoint\":\"" + balance + "\",\"TaskID\":\"" + taskId
				+ "\",\"SuccessCounts\":\"" + mobiles.length + "\"}";
	}

	private static String failed(String message) {
		return "{\"ReturnStatus\":\"Faild\",\"Message\":\"" + message + "\",\"RemainPoint\":\"0\",\"TaskID\":\"0\",\"SuccessCounts\":\"0\"}";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
