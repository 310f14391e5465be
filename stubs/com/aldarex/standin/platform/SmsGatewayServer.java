/*
 * Stand-in for the SMS gateway (an outside server) that com.aldarex.life.platform.action.HttpCommToMsgAction
 * and HttpCreditTransAction post to through the HttpResource service HttpConnectionPool, on this
 * machine. The body is userId=..&password=..&pszMobis=..&pszMsg=..&iMobiCount=.. (pszMsg URL-encoded);
 * the answer is <string xmlns="http://tempuri.org/">code</string>: a message id of 19 digits when
 * accepted, else a short error code: -1 wrong account, -2 a number not of 11 digits, -3 iMobiCount
 * not the count of numbers, -4 message empty or over 350 characters.
 */
package com.aldarex.standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SmsGatewayServer {

	/** The one account: BankSettings smsUserId/smsPasword in settings.xml name the same. */
	public static final String USER_ID = "smsgw";

	public static final String PASSWORD = "smsgw123";

	private final HttpServer server;

	private long sequence;

	private SmsGatewayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public static SmsGatewayServer start(int port) throws IOException {
		return new SmsGatewayServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18151);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + code(form)
				+ "</string>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String code(Map<String, String> form) {
		if (!USER_ID.equals(form.get("userId")) || !PASSWORD.equals(form.get("password"))) {
			return "-1";
		}
		String[] mobiles = String.valueOf(form.get("pszMobis")).split(",");
		for (String mobile : mobiles) {
			if (!mobile.matches("\\d{11}")) {
				return "-2";
			}
		}
		if (!String.valueOf(mobiles.length).equals(form.get("iMobiCount"))) {
			return "-3";
		}
		String message = form.get("pszMsg");
		if (message == null || message.isEmpty() || message.length() > 350) {
			return "-4";
		}
		return String.valueOf(System.currentTimeMillis() * 1000000L + ++sequence % 1000000L);
	}
}
