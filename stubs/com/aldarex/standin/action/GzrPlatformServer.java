/*
 * Stand-in for the GZR credit-information platform that com.aldarex.life.action.SyncDataToGZRPlatform
 * posts to (BASE_URL in properties/gzrData.properties), on this machine. It takes a URL-encoded UTF-8
 * form signed the platform's way (sign_method md5: the other parameters sorted by name, each name
 * followed by its non-empty value, wrapped in the app's secret at both ends, MD5 as upper-case hex)
 * and answers JSON: {"code":"1","message":..} when taken, {"code":"0","errMsg":..} when refused.
 * Methods: api.zhengxin.customs.credit.apply records the credit result of a request (reqNo, state);
 * api.zhengxin.customs.post.apply opens a name list for a request whose credit it holds and answers
 * its "postId" (state 305 withdraws the request's list); api.zhengxin.customs.repay.apply records a
 * repayment on an open list (postId). An unknown app key, a wrong sign or an unknown method is refused.
 */
package com.aldarex.standin.action;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GzrPlatformServer {

	private final HttpServer server;

	private final String appKey;

	private final String secret;

	/** Credit state by request number, the open name list by request number, repayments by list. */
	private final Map<String, String> credits = new HashMap<String, String>();

	private final Map<String, String> posts = new HashMap<String, String>();

	public final Map<String, List<String>> repays = new HashMap<String, List<String>>();

	private GzrPlatformServer(int port, String appKey, String secret) throws IOException {
		this.appKey = appKey;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The platform on port, knowing the app of that key and secret. */
	public static GzrPlatformServer start(int port, String appKey, String secret) throws IOException {
		return new GzrPlatformServer(port, appKey, secret);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body = reply(form).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String reply(Map<String, String> form) {
		if (!appKey.equals(form.get("app_key"))) {
			return refuse("应用不存在");
		}
		if (!sign(form).equals(form.get("sign"))) {
			return refuse("签名错误");
		}
		String method = form.get("method");
		String reqNo = form.get("reqNo");
		if ("api.zhengxin.customs.credit.apply".equals(method)) {
			if (empty(reqNo) || empty(form.get("state"))) {
				return refuse("报文编号或授信状态为空");
			}
			credits.put(reqNo, form.get("state"));
			return "{\"code\":\"1\",\"message\":\"授信结果已接收\"}";
		} else if ("api.zhengxin.customs.post.apply".equals(method)) {
			if (!credits.containsKey(reqNo)) {
				return refuse("报文编号[" + reqNo + "]无授信记录");
			}
			if ("305".equals(form.get("state"))) {
				posts.remove(reqNo);
				return "{\"code\":\"1\",\"message\":\"名单已撤销\",\"postId\":\"\"}";
			}
			String postId = "GZR" + reqNo;
			posts.put(reqNo, postId);
			repays.put(postId, new ArrayList<String>());
			return "{\"code\":\"1\",\"message\":\"名单已生成\",\"postId\":\"" + postId + "\"}";
		} else if ("api.zhengxin.customs.repay.apply".equals(method)) {
			if (!posts.containsValue(form.get("postId"))) {
				return refuse("名单号[" + form.get("postId") + "]不存在");
			}
			repays.get(form.get("postId")).add(form.get("repayAmount"));
			return "{\"code\":\"1\",\"message\":\"还款信息已接收\"}";
		}
		return refuse("方法[" + method + "]不存在");
	}

	private String sign(Map<String, String> form) {
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (!"sign".equals(e.getKey()) && !empty(e.getValue())) {
				text.append(e.getKey()).append(e.getValue());
			}
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.append(secret).toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String refuse(String reason) {
		return "{\"code\":\"0\",\"errMsg\":\"" + reason + "\"}";
	}
}
