/*
 * Stand-in for the bank's auto-task server (LifeSettings autoTaskServerAddress), which
 * ExeAutoTask posts a transaction's business code and parameters to as an HTML form. It takes a
 * form with a business code "bsn", an account "accountNo" and an amount "amt" as a task, keeps it
 * in the order received, logs it and answers "000000" with the task it keeps (its number and form)
 * in the header Task; a form without "bsn" it refuses with "000001", one without the account or the
 * amount with "000002". Runs on this machine only.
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
		if (!filled(form.get("bsn"))) {
			System.out.println("refused, no business code: " + form);
		} else if (!filled(form.get("accountNo")) || !filled(form.get("amt"))) {
			answer = "000002";
			System.out.println("refused, no account or amount: " + form);
		} else {
			tasks.add(form);
			answer = "000000";
			exchange.getResponseHeaders().add("Task", tasks.size() + " " + body);
			System.out.println("task " + tasks.size() + " kept: " + form);
		}
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static boolean filled(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18111);
	}
}
