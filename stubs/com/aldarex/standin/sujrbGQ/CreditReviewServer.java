/*
 * Stand-in for the credit-review API (an outside server) that
 * com.aldarex.life.sujrb.action.GetCorCreditCheckingAction calls, on this machine. A JSON POST to
 * /ccc/check names the enterprises (info: uscc, adm_counterpart) and the review window
 * (apply_date_start, apply_date_end); the headers carry appId, userName, password, timestamp, nonce
 * and sign = MD5 of the fields as the caller joins them (apply_date_end="..."&...&info=<array>)
 * followed by timestamp and nonce. It keeps the findings it knows of each enterprise by list (from
 * its record files, JSON arrays of {uscc, list, id, item_name, item_content, item_date}, as
 * CreditReviewServer.json beside it) and answers, URL-encoded as the caller decodes it, per
 * enterprise the findings dated in the window and the result "通过" (none) or "关注".
 */
package com.aldarex.standin.sujrbGQ;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditReviewServer {

	/** The one caller: the settings (properties/corCreditCheckingPath.properties) name the same. */
	public static final String APP_ID = "CCC1001";

	public static final String USER_NAME = "perbank";

	public static final String PASSWORD = "perbank123";

	private final HttpServer server;

	/** Findings: uscc, list, id, item name, content, date (yyyy-MM-dd). */
	private final List<String[]> findings = new ArrayList<String[]>();

	private int applications;

	private CreditReviewServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ccc/check", exchange -> answer(exchange));
		server.start();
	}

	/** Listens on port, knowing the findings of the record files. */
	public static CreditReviewServer start(int port, String... recordFiles) throws IOException {
		CreditReviewServer server = new CreditReviewServer(port);
		for (String file : recordFiles) {
			JSONArray records = JSONArray.parseArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
			for (int i = 0; i < records.size(); i++) {
				JSONObject f = records.getJSONObject(i);
				server.record(f.getString("uscc"), f.getString("list"), f.getString("id"), f.getString("item_name"),
						f.getString("item_content"), f.getString("item_date"));
			}
		}
		return server;
	}

	public void stop() {
		server.stop(0);
	}

	/** Port (default 18170), then record files of findings. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18170, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}

	/** A finding the platform holds on the enterprise of that credit code, in the named list. */
	private synchronized void record(String uscc, String list, String id, String name, String content, String date) {
		findings.add(new String[] { uscc, list, id, name, content, date });
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String json;
		try {
			json = reply(exchange, body);
		} catch (RuntimeException e) {
			json = failed("1003", "请求格式错误");
		}
		byte[] bytes = URLEncoder.encode(json, "UTF-8").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String reply(HttpExchange exchange, String body) {
		JSONObject request = JSONObject.parseObject(body);
		String start = request.getString("apply_date_start");
		String end = request.getString("apply_date_end");
		String signSource = "apply_date_end=\"" + end + "\"&apply_date_start=\"" + start + "\"&apply_matter=\""
				+ request.getString("apply_matter") + "\"&apply_unit=\"" + request.getString("apply_unit") + "\"&apply_username=\""
				+ request.getString("apply_username") + "\"&info=" + rawArray(body, "\"info\":") + header(exchange, "timestamp")
				+ header(exchange, "nonce");
		if (!APP_ID.equals(header(exchange, "appId")) || !USER_NAME.equals(header(exchange, "userName"))
				|| !PASSWORD.equals(header(exchange, "password")) || !md5(signSource).equals(header(exchange, "sign"))) {
			return failed("1001", "鉴权失败");
		}
		JSONArray info = request.getJSONArray("info");
		if (info == null || info.isEmpty()) {
			return failed("1002", "企业信息为空");
		}
		JSONArray companies = new JSONArray();
		for (int i = 0; i < info.size(); i++) {
			JSONObject company = info.getJSONObject(i);
			JSONObject answer = new JSONObject(true);
			answer.put("uscc", company.getString("uscc"));
			answer.put("adm_counterpart", company.getString("adm_counterpart"));
			for (String[] f : findings) {
				if (f[0].equals(company.getString("uscc")) && f[5].compareTo(start) >= 0 && f[5].compareTo(end) <= 0) {
					JSONArray list = answer.getJSONArray(f[1]);
					if (list == null) {
						list = new JSONArray();
						answer.put(f[1], list);
					}
					JSONObject item = new JSONObject(true);
					item.put("id", f[2]);
					item.put("item_name", f[3]);
					item.put("item_content", f[4]);
					item.put("item_date", f[5]);
					list.add(item);
				}
			}
			answer.put("result", answer.size() > 2 ? "关注" : "通过");
			companies.add(answer);
		}
		JSONObject data = new JSONObject(true);
		data.put("apply_num", "SQ" + (++applications));
		data.put("companies", companies);
		JSONObject reply = new JSONObject(true);
		reply.put("code", "0");
		reply.put("message", "成功");
		reply.put("data", data);
		return reply.toJSONString();
	}

	private static String header(HttpExchange exchange, String name) {
		return String.valueOf(exchange.getRequestHeaders().getFirst(name));
	}

	/** The array after the key in the body, as sent (the caller signs its text). */
	private static String rawArray(String body, String key) {
		int from = body.indexOf(key) + key.length();
		int depth = 0;
		boolean quoted = false;
		for (int i = from; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c == '"' && body.charAt(i - 1) != '\\') {
				quoted = !quoted;
			} else if (!quoted && c == '[') {
				depth++;
			} else if (!quoted && c == ']' && --depth == 0) {
				return body.substring(from, i + 1);
			}
		}
		throw new IllegalArgumentException("no array " + key);
	}

	private static String failed(String code, String message) {
		return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"data\":\"\"}";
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
