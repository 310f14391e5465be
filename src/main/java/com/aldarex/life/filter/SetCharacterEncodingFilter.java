package com.aldarex.life.filter;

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

public class SetCharacterEncodingFilter implements Filter {

	private static TranFailException tfe = new TranFailException("EBLN1111", "提交数据中存在非法数据");

	private static Pattern invalidInputPattern = null;
	static {
		PatternCompiler sysCompiler = new Perl5Compiler();
		try {
			invalidInputPattern = sysCompiler
					.compile("<[\\s\\x00]*SCRIPT|</SCRIPT|"
							+ "SELECT\\s|INSERT\\s|DELETE\\s|UPDATE\\s|DROP\\s|<!--|-->|"
							+ "<FRAME|<IFRAME|<FRAMESET|<NOFRAME|<PLAINTEXT|<A\\s|<LINK|"
							+ "<MAP|<BGSOUND|<IMG|<FORM|<INPUT|<SELECT|<OPTION|<TEXTAREA|"
							+ "<APPLET|<OBJECT|<EMBED|<NOSCRIPT|<STYLE|ALERT"
							+ "\\((.)*\\)|ALERT[\\s\\x00]*\\>");
		} catch (Exception e) {
			invalidInputPattern = null;
		}
	}


  /**
   * 
   * The default character encoding to set for requests that pass through
   * this filter.
   * 
   */
  protected String encoding = null;


  /**
   * 
   * The filter configuration object we are associated with.  If this value
   * is null, this filter instance is not currently configured.
   * 
   */
  protected FilterConfig filterConfig = null;


  /**
   * 
   * Should a character encoding specified by the client be ignored?
   * 
   */
  protected boolean ignore = true;


  // --------------------------------------------------------- Public Methods


  /**
   * 
   * Take this filter out of service.
   * 
   */
  public void destroy() {

    this.encoding = null;
    this.filterConfig = null;

  }


  /**
   * 
   * Select and set (if specified) the character encoding to be used to
   * interpret request parameters for this request.
   * 
   * @param request The servlet request we are processing
   * @param response The servlet response we are creating
   * @param chain The filter chain we are processing
   * 
   * @exception IOException if an input/output error occurs
   * @exception ServletException if a servlet error occurs
   */
  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain)
    throws IOException, ServletException {
	  boolean invalidFlag = false;
	  // Select and set the specified encoding
	  if (ignore || (request.getCharacterEncoding() == null)) {
		  
		  String encoding = selectEncoding(request);
		  if (encoding != null){
			  String charSet = request.getCharacterEncoding();
			  
			  if (charSet != null) {
				  if(charSet.toUpperCase().indexOf("UTF-8")!=-1){
					  request.setCharacterEncoding("UTF-8");
				  }else{
					  request.setCharacterEncoding(encoding);
				  }
			  }else{
				  request.setCharacterEncoding(encoding);
			  }
		  }
	  }
	  //非法数据校验
	  PatternMatcher match = new Perl5Matcher();
	  if (invalidInputPattern != null) {
		  Enumeration<?> allParam = request.getParameterNames();
		  while (allParam.hasMoreElements()) {
			  String pName = (String)allParam.nextElement();
			  String pValue = request.getParameter(pName);
			  if (org.apache.commons.lang.StringUtils.isNotEmpty(pValue)) {
				  pValue = org.apache.commons.lang.StringUtils.upperCase(pValue);
				  if (match.contains(pValue, invalidInputPattern)) {
					  request.setAttribute("dse_exception", tfe);
					  invalidFlag = true;
					  break;
				  }
			  }
		  }
	  }

	if(invalidFlag){
		response.setCharacterEncoding("UTF-8");
		StringBuffer writeStr = new StringBuffer("{");
		writeStr.append("\"ec\":\"" + "EBLN1111").append("\",");
		writeStr.append("\"em\":\"" + "提交数据中存在非法数据!").append("\"");
		writeStr.append("}");
		response.getOutputStream().write(writeStr.toString().getBytes("UTF-8"));
		return;
	}else{
		
	    // Pass control on to the next filter
	    chain.doFilter(request, response);
	}    

  }


  /**
   * 
   * Place this filter into service.
   * 
   * @param filterConfig The filter configuration object
   */
  public void init(FilterConfig filterConfig) throws ServletException {

    this.filterConfig = filterConfig;
    this.encoding = filterConfig.getInitParameter("encoding");
    String value = filterConfig.getInitParameter("ignore");
    if (value == null)
      this.ignore = true;
    else if (value.equalsIgnoreCase("true"))
      this.ignore = true;
    else if (value.equalsIgnoreCase("yes"))
      this.ignore = true;
    else
      this.ignore = false;

  }


  // ------------------------------------------------------ Protected Methods


  /**
   * 
   * Select an appropriate character encoding to be used, based on the
   * characteristics of the current request and/or filter initialization
   * parameters. If no character encoding should be set, return
   * <code>null</code>.
   * <p>
   * The default implementation unconditionally returns the value configured
   * by the <strong>encoding</strong> initialization parameter for this
   * filter.
   * 
   * @param request The servlet request we are processing
   */
  protected String selectEncoding(ServletRequest request) {

    return (this.encoding);

  }


}
