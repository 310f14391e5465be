/* Stand-in for the GENE framework (com.aldarex.gene): forwards to a page, with the model in the request attributes. */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSPView extends AbstractView {

	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	/** A url not starting with "/" is taken relative to the JSP root path. */
	public void render(Map model, HttpServletRequest request, HttpServletResponse response, String jspRootPath) {
		String path = url.startsWith("/") || jspRootPath == null ? url : jspRootPath + url;
		setModelToRequest(model, request);
		try {
			request.getRequestDispatcher(path).forward(request, response);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to render to " + path, e);
		}
	}
}
