/*
 * Reads caller details from a servlet request: the address from a header or the connection, the
 * MAC from a request parameter, and the browser from User-Agent.
 */
package com.aldarex.life.controller;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端请求信息：IP地址、MAC地址、浏览器标识
 */
public class LifeClientRequest {

	private LifeClientRequest() {
	}

	/**
	 * 客户端IP：经代理转发时取X-Forwarded-For中的第一个地址，否则取连接地址
	 */
	public static String getClientIP(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			// A header of "unknown" or of blanks only falls back to getRemoteAddr; otherwise the
			// text before the first comma, trimmed, is returned.
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 客户端MAC：HTTP请求不带MAC地址，由客户端在参数clientMac中上送
	 */
	public static String getClientMAC(HttpServletRequest request) {
		// Returns null when the parameter is absent.
		return request.getParameter("clientMac");
	}

	/**
	 * 客户端浏览器标识(User-Agent)
	 */
	public static String getRequestAgent(HttpServletRequest request) {
		return request.getHeader("User-Agent");
	}
}
