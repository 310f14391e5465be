/*
 * Stand-in for the bank's auto-task server (LifeSettings autoTaskServerAddress), which
 * ExeAutoTask posts a transaction's business code and parameters to as an HTML form. It takes a
 * form with a business code "bsn" as a task, keeps it in the order received and answers
 * "000000"; a form without "bsn" it refuses with "000001". Runs on this machine only.
 */
package com.aldarex.standin.action;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutoTaskServer {

	private final HttpServer server;

	/** The tasks taken, each the form's fields by name. */
	public final List<Map<String, String>> tasks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private AutoTaskServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/autoTask", this::handle);
		server.start();
	}

	public static AutoTaskServer start(int port) throws IOException {
		return new AutoTaskServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer = "000001";
		if (form.get("bsn") != null && form.get("bsn").length() > 0) {
			tasks.add(form);
			answer = "000000";
		}
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18111);
	}
}
