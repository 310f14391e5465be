package com.aldarex.life.sujrb.filter;

import com.aldarex.life.exception.TranFailException;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 主要作用
 * <li>设定请求数据编码格式。</li>
 * <li>校验界面提交参数是否包括非法数据</li>
 * 
 */
public class SetCharacterEncodingFilter implements Filter {

	/**
	 * This one shared instance is stored on every rejected request.
	 */
	private static TranFailException tfe = new TranFailException("EBLN1111", "提交数据中存在非法数据");

	/**
	 * Take this filter out of service.
	 */
	public void destroy() {

		this.encoding = null;
		this.filterConfig = null;
	}

	/**
	 * Select and set (if specified) the character encoding to be used to
	 * interpret request and response parameters for this request.
	 * 
	 * @param request
	 *            The servlet request we are processing
	 * @param response
	 *            The servlet response we are processing
	 * @param chain
	 *            The filter chain we are processing
	 * 
	 * @exception IOException
	 *                if an input/output error occurs
	 * @exception ServletException
	 *                if a servlet error occurs
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {

		// Encode的设定
		if (ignore || (request.getCharacterEncoding() == null)) {
			// With ignore on, the configured encoding is applied even when the client declared
			// one. With it off, only requests with no declared encoding are changed.
			String encoding = selectEncoding(request);
			if (encoding != null) {
				String tempEnc = request.getCharacterEncoding();
				// A client-declared UTF-8, in any spelling case, is kept over the configured
				// value.
				if (tempEnc != null) {
					// 如果是UTF-8编码，则处理成UTF-8，否则使用配置值
					if (tempEnc.toUpperCase().indexOf("UTF-8") != -1) {
						request.setCharacterEncoding("UTF-8");
					} else {
						request.setCharacterEncoding(encoding);
					}
				} else {
					request.setCharacterEncoding(encoding);
				}

			}
		}

		// 检查提交参数中的非法数据
		boolean invalidFlag = false;
		PatternMatcher match = new Perl5Matcher();

		if (invalidInputPattern != null) {
			// The encoding must already be set here, since the container decodes parameters on the
			// first getParameter call and cannot redecode them later.
			Enumeration allParam = request.getParameterNames();
			while (allParam.hasMoreElements()) {
				String pName = (String) allParam.nextElement();
				String pValue = null;
				pValue = request.getParameter(pName);
				if (StringUtils.isNotEmpty(pValue)) {
					// Upper-casing lets the all-upper-case pattern catch any letter case. Empty
					// values are never checked.
					pValue = StringUtils.upperCase(pValue);
					if (match.contains(pValue, invalidInputPattern)) {
						// Scanning stops at the first matching parameter.
						request.setAttribute("dse_exception", tfe);
						invalidFlag = true;
						break;
					}
				}
			}
		}

		// 对于非法数据的处理
		if (invalidFlag) {
			// A rejected request gets a JSON body carrying the same code as tfe, and the rest of
			// the chain never runs.
			response.setCharacterEncoding("UTF-8");

			StringBuffer sb = new StringBuffer("{");
			sb.append("\"ec\":\"").append("EBLN1111").append("\",");
			sb.append("\"em\":\"").append("提交数据中存在非法数据!").append("\"");
			sb.append("}");
			response.getOutputStream().write(sb.toString().getBytes("UTF-8"));
			return;
		}

		// 对于正常处理过程
		chain.doFilter(request, response);
	}

	// ----------------------------------------------------- Public Methods
	/**
	 * Place this filter into service.
	 * 
	 * @param filterConfig
	 *            The filter configuration object
	 */
	public void init(FilterConfig filterConfig) throws ServletException {

		this.filterConfig = filterConfig;
		this.encoding = filterConfig.getInitParameter("encoding");
		// A missing ignore parameter counts as true. Otherwise only "true" or "yes", in any case,
		// turn it on.
		String value = filterConfig.getInitParameter("ignore");
		if (value == null) {
			this.ignore = true;
		} else if (value.equalsIgnoreCase("true")) {
			this.ignore = true;
		} else if (value.equalsIgnoreCase("yes")) {
			this.ignore = true;
		} else {
			this.ignore = false;
		}
	}

	/**
	 * Select an appropriate character encoding to be used, based on the
	 * characteristics of the current request and/or filter initialization
	 * parameters. If no character encoding should be set, return
	 * <code>null</code>.
	 * <p>
	 * The default implementation unconditionally returns the value configured
	 * by the <strong>encoding</strong> initialization parameter for this
	 * filter.
	 * 
	 * @param request
	 *            The servlet request we are processing
	 */
	protected String selectEncoding(ServletRequest request) {

		// Returning null skips encoding setup entirely. Subclasses can override this to choose per
		// request.
		return (this.encoding);

	}

	// ----------------------------------------------------- Instance Variables

	/**
	 * The default character encoding to set for requests that pass through this
	 * filter.
	 */
	protected String encoding = null;

	/**
	 * The filter configuration object we are associated with. If this value is
	 * null, this filter instance is not currently configured.
	 */
	protected FilterConfig filterConfig = null;

	/**
	 * Should a character encoding specified by the client be ignored?
	 */
	protected boolean ignore = true;

	// 常见非法字符汇总
	private static Pattern invalidInputPattern = null;
	static {
		// contains() matches anywhere inside a value, so ordinary text such as "select " also
		// triggers rejection. If compiling fails, the pattern stays null and no parameter is
		// checked on any request.
		PatternCompiler sysCompiler = new Perl5Compiler();
		try {
			// 非法数据正则表达式
			String allInvalidPattern = "<[\\s\\x00]*SCRIPT|</SCRIPT|SELECT\\s|INSERT\\s|DELETE\\s|UPDATE\\s|DROP\\s|<!--|-->|<FRAME|<IFRAME|<FRAMESET|<NOFRAME|<PLAINTEXT|<A\\s|<LINK|<MAP|<BGSOUND|ONCLICK|ONSUBMIT|ONLOAD|ONUNLOAD|ONCHANGE|ONRESET|ONSELECT|ONBLUR|ONFOCUS|ONKEYDOWN|ONKEYPRESS|ONKEYUP|ONDBLCLICK|ONMOUSEDOWN|ONMOUSEOVER|ONMOUSEOUT|ONMOUSEOVER|ONMOUSEUP|ONRESIZE|ONABORT|ONERROR|EVAL|<FORM|<INPUT|<SELECT|<OPTION|<TEXTAREA|<APPLET|<OBJECT|<EMBED|<NOSCRIPT|<STYLE|ALERT\\((.)*\\)|ALERT[\\s\\x00]*\\>";
			// 效验非法数据正则表达式
			invalidInputPattern = sysCompiler.compile(allInvalidPattern);
		} catch (Exception e) {
			invalidInputPattern = null;
		}

	}

}
