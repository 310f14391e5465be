/*
 * Stand-in for the GENE framework (com.aldarex.gene): an HTTP peer offered as a context service.
 * sendAndWait posts the message to the configured url and returns the reply body.
 */
package com.aldarex.gene.comm.http;

import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.service.GENEService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpResource extends GENEService {

	private String url;

	private String encoding = "UTF-8";

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getId() {
		return getName();
	}

	public String sendAndWait(String message, int timeout) throws GENEException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=" + encoding);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(message.getBytes(encoding));
			}
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new GENEException("HTTP " + status + " from " + url);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					reply.write(buffer, 0, n);
				}
			}
			return reply.toString(encoding);
		} catch (java.io.IOException e) {
			throw new GENEException("HTTP exchange with " + url + " failed: " + e.getMessage(), e);
		}
	}
}
