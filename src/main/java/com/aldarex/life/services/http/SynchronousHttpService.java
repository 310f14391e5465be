/*
 * Sends a POST with no body to a fixed URL and turns the reply into a status. It returns 200 when
 * the first seven bytes of the response body read as "success" and 400 otherwise, including after
 * any exception during connect or read, which is logged. The stream and the connection are closed
 * in finally on every path. main runs a single request against a local address and prints the
 * result.
 */
package com.aldarex.life.services.http;

import com.aldarex.life.base.Trace;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP服务
 *
 */
public class SynchronousHttpService {

	private String requestURL;

	public SynchronousHttpService(String requestURL) {
		this.requestURL = requestURL;
	}
	
	/**
	 * 发送HTTP POST请求,请求成功返回200,失败返回400
	 */
	public int sendRequest() {
		HttpURLConnection urlConnection = null;
		InputStream input = null;
		
		try {
			URL url = new URL(requestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("User-Agent", "MSIE");
			urlConnection.connect();
			// This call makes the request go out; its value is ignored, and an error status makes
			// getInputStream throw, which ends in the catch and the final return of 400.
			urlConnection.getResponseCode();
			input = urlConnection.getInputStream();
			byte[] b = new byte[7];// 当成功时，字节长度为7
			int n = 0;
			// read may return fewer bytes than asked for, so the loop keeps filling until seven
			// bytes arrive or the stream ends; a shorter body leaves zero bytes at the end, and
			// the comparison fails.
			while (n < b.length) {
				int r = input.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			// Decoded with the platform default charset.
			String str = new String(b);
			if (str.equals("success")) {
				return 200;
			} else {
				return 400;
			}
		} catch (Exception e) {
			Trace.logError("LifeHTTP", "HTTP通信异常", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Trace.logWarning("LifeHTTP", "input对象关闭异常", e);
				}
			}
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					Trace.logWarning("LifeHTTP", "URLConnection对象关闭异常", e);
				}
			}
		}
		
		return 400;
	}
	
	public static void main(String[] args) {
		SynchronousHttpService service = new SynchronousHttpService("http://localhost:8080/perbank/monitorDownReq.do?orderFlowNo=PB100000002847&verifyCode=tDwX67WdshEpOKykSnCX&");
		int retCode = service.sendRequest();
		System.out.println(retCode);
	}

}
