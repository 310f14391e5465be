/*
 * Sends a form POST to the platform by splitting a GET-style URL at its first "?". The part before
 * it is the address, and the rest becomes the request body, sent without re-encoding, so it must
 * already be URL-encoded. The reply is read whole and decoded with the response charset.
 */
package com.aldarex.life.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向平台发送请求
 */
public class MVCRequestLifePlatUtil {

	private MVCRequestLifePlatUtil() {
	}

	/**
	 * 把url中"?"之后的参数串按reqCharset编码作为表单POST到"?"之前的地址，
	 * 应答按respCharset解码后返回
	 */
	public static String getReqToPlat(String url, String reqCharset, String respCharset) throws IOException {
		int pos = url.indexOf('?');
		String address = pos < 0 ? url : url.substring(0, pos);
		// A URL without "?" means an empty body is posted to the full URL.
		String params = pos < 0 ? "" : url.substring(pos + 1);
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + reqCharset);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(params.getBytes(reqCharset));
		}
		// A status of 400 or above throws before the body is read, naming the status and the
		// address.
		if (connection.getResponseCode() >= 400) {
			throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
		}
		return reply.toString(respCharset);
	}
}
