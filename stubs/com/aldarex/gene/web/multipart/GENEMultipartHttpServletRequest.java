/*
 * Stand-in for the GENE framework (com.aldarex.gene): wraps a multipart request; its parameters
 * are the parsed form fields (name -> String[]), then those of the wrapped request (query string).
 */
package com.aldarex.gene.web.multipart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class GENEMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

	private Map parameters;

	private Map files;

	public GENEMultipartHttpServletRequest(HttpServletRequest request, Map parameters, Map files) {
		super(request);
		this.parameters = parameters;
		this.files = files;
	}

	public Map getFiles() {
		return files;
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		String[] values = (String[]) parameters.get(name);
		return values != null ? values : super.getParameterValues(name);
	}

	public Map getParameterMap() {
		Map map = new HashMap(super.getParameterMap());
		map.putAll(parameters);
		return map;
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}
