/*
 * One configured HTTP endpoint that posts a UTF-8 text message, optionally with query parameters
 * appended, and returns the reply. curConnection counts calls in progress: HttpMerResource raises
 * it on selection, and sendAndWait lowers it in a finally block. Each selection must therefore be
 * followed by exactly one sendAndWait, or the count drifts.
 */
package com.aldarex.life.services.http;

import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.service.GENEService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一个HTTP通讯地址，由HttpMerResource按最大连接数轮流选用。
 * 配置项：httpURL(地址)、maxConnection(最大并发数)
 */
public class HttpMerCommService extends GENEService {

	/** 当前连接数，HttpMerResource选用时加1，sendAndWait结束时减1 */
	public int curConnection = 0;

	private String httpURL;

	private int maxConnection = 1;

	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	/**
	 * 以UTF-8 POST报文msg并返回应答。地址为merURL，merURL为空时用httpURL；
	 * msgData中的各项作为URL参数附加；timeOut为毫秒
	 */
	public String sendAndWait(String msg, int timeOut, String merURL, HashMap msgData) throws GENEException {
		String address = merURL == null || merURL.length() == 0 ? httpURL : merURL;
		try {
			StringBuilder url = new StringBuilder(address);
			if (msgData != null) {
				char separator = address.indexOf('?') < 0 ? '?' : '&';
				for (Iterator it = msgData.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					url.append(separator).append(URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8));
					url.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
					separator = '&';
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			// The same timeOut bounds the connect and each read; 0 means waiting without limit.
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(msg.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			// An error status becomes a GENEException before the body is read.
			if (status >= 400) {
				throw new GENEException("HTTP " + status + " from " + address);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					reply.write(buffer, 0, n);
				}
			}
			return reply.toString("UTF-8");
		} catch (IOException e) {
			// Wraps connection and stream failures, including a malformed URL, with the address in
			// the message.
			throw new GENEException("HTTP通讯失败[" + address + "]: " + e.getMessage(), e);
		} finally {
			// Runs on every path, success or failure, locking this service object while it lowers
			// the count.
			synchronized (this) {
				curConnection--;
			}
		}
	}
}
