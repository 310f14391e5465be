/*
 * Servlet filter that checks requests carrying both a non-empty appKey parameter and a non-empty
 * Referer header. It compares the host of the Referer with the host of the request URL. On a
 * mismatch it logs a warning and answers with a JSON error body instead of passing the request on;
 * requests lacking either value go down the chain unchecked.
 */
package com.aldarex.life.filter;

import com.aldarex.life.base.Trace;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 判断请求来源，防止网站遭受跨站脚本攻击
 */
public class DefeatCSRFFilter implements Filter {

	
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		// http请求来源
		String referer = request.getHeader("Referer");
		String appKey = request.getParameter("appKey");
		// 带有appKey参数时校验请求来源是否为本站
		if (appKey != null && appKey.length() > 0) {
			if (referer!=null && referer.length() > 0 ) {
				String refererDomain = getDomain(referer);
				String requestDomain = getDomain(request.getRequestURL().toString());
				if (!refererDomain.equals(requestDomain)) {
					Trace.logWarning("LifeSecurity", "EBLN:2002  用户遭遇跨站脚本攻击，攻击来源:" + referer + ",攻击链接:" + request.getRequestURL());
					res.setCharacterEncoding("UTF-8");
					StringBuffer writeStr = new StringBuffer("{");
					writeStr.append("\"ec\":\"" + "EBLN2002").append("\",");
					writeStr.append("\"em\":\"" + "您目前点击的链接非本站链接，可能遭受跨站脚本攻击，请退出网银并联系银行客服!").append("\"");
					writeStr.append("}");
					res.getOutputStream().write(writeStr.toString().getBytes("UTF-8"));
					return;
				}
			}
		}
		chain.doFilter(req, res);
	}

	public void destroy() {

	}

	private String getDomain(String url) {
		int pos = url.indexOf("//");
		String str = url.substring(pos + 2);
		pos = str.indexOf("/");
		if (pos > 0) {
			str = str.substring(0, pos);
		}
		pos = str.indexOf(":");
		if (pos > 0) {
			str = str.substring(0, pos);
		}
		return str;
	}
}
