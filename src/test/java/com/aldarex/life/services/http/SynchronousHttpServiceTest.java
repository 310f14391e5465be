package com.aldarex.life.services.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The notice the logon managers send to another server (AsynchronousHttpService): 200 when the
 * answer starts with "success", else 400, also when nothing answers.
 */
public class SynchronousHttpServiceTest {

	@Test
	public void answerDecidesTheCode() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18137), 0);
		server.createContext("/", exchange -> {
			// A query such as state=ok gets success; state=no gets failure.
			byte[] body = (exchange.getRequestURI().getQuery().contains("ok") ? "success" : "failure").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			assertEquals(200, new SynchronousHttpService("http://127.0.0.1:18137/notice.do?state=ok").sendRequest());
			assertEquals(400, new SynchronousHttpService("http://127.0.0.1:18137/notice.do?state=no").sendRequest());
		} finally {
			server.stop(0);
		}
		// With the server stopped, the connection is refused, and sendRequest is still expected to
		// return 400 rather than throw.
		assertEquals(400, new SynchronousHttpService("http://127.0.0.1:18137/notice.do?state=ok").sendRequest());
	}
}
